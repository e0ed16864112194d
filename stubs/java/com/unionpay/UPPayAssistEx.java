// Stand-in for the UnionPay SDK's UPPayAssistEx (com.unionpay): takes the request and pays nothing.
package com.unionpay;

import android.content.Context;
import android.util.Log;

/**
 * Takes a payment request (the server's transaction number) and pays nothing: no payment control
 * is opened, so no result comes back.
 */
public class UPPayAssistEx {
    private static final String TAG = "UPPayAssistEx";

    /**
     * @return 0, as the real control does once it has taken the request
     */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Log.d(TAG, "startPay: tn=" + tn + ", mode=" + mode + " (not paid)");
        return 0;
    }
}
