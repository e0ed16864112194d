// Stand-in for the chinaums UnifyPay SDK's UnifyPayPlugin (com.chinaums.pppay.unify): takes the request and pays nothing.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

/**
 * Takes a payment request and pays nothing: no wallet app is opened, and the order stays as the
 * server has it.
 */
public class UnifyPayPlugin {
    private static final String TAG = "UnifyPayPlugin";
    private static UnifyPayPlugin instance;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.d(TAG, "sendPayRequest: channel=" + request.payChannel + ", data=" + request.payData + " (not paid)");
    }
}
