// Stand-in for the fenvalio map SDK's MyLocationOverlay (com.fenvalio.android.maps): the device position from LocationManager.
package com.fenvalio.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

/**
 * Knows the device's last known position once enabled, and draws it as a blue dot.
 */
public class MyLocationOverlay extends Overlay {

    private final Context context;

    private final MapView mapView;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean enabled = false;

    private GeoPoint myLocation;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    /**
     * Reads the last known GPS or network position; true when one was found. Without the location
     * permission no position is known.
     */
    public boolean enableMyLocation() {
        enabled = true;
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            best = null;
        }
        if (best != null) {
            myLocation = new GeoPoint((int) (best.getLatitude() * 1E6), (int) (best.getLongitude() * 1E6));
            mapView.invalidate();
        }
        return myLocation != null;
    }

    /**
     * Stops showing the position.
     */
    public void disableMyLocation() {
        enabled = false;
        mapView.invalidate();
    }

    /**
     * The known position, or null when there is none.
     */
    public GeoPoint getMyLocation() {
        return myLocation;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView) {
        if (!enabled || myLocation == null) {
            return;
        }
        Point p = mapView.getProjection().toPixels(myLocation, null);
        float radius = 8 * mapView.getResources().getDisplayMetrics().density;
        canvas.drawCircle(p.x, p.y, radius, paint);
    }
}
