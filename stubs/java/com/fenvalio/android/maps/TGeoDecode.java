// Stand-in for the fenvalio map SDK's TGeoDecode (com.fenvalio.android.maps): reverse geocoding, answered locally.
package com.fenvalio.android.maps;

import android.os.Handler;
import android.os.Looper;

/**
 * Reverse geocoder. The answer is made from the point itself (see TGeoAddress) and is delivered
 * on the main thread after search returns.
 */
public class TGeoDecode {

    /**
     * Error code given with a null point.
     */
    private static final int ERROR_NO_POINT = 1;

    private final OnGeoResultListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public TGeoDecode(OnGeoResultListener listener) {
        this.listener = listener;
    }

    public void search(final GeoPoint point) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (point == null) {
                    listener.onGeoDecodeResult(null, ERROR_NO_POINT);
                } else {
                    listener.onGeoDecodeResult(new TGeoAddress(point), 0);
                }
            }
        });
    }

    /**
     * Receives the result; errCode 0 means success.
     */
    public interface OnGeoResultListener {
        void onGeoDecodeResult(TGeoAddress address, int errCode);
    }
}
