// Stand-in for the fenvalio map SDK's Projection (com.fenvalio.android.maps): converts points to screen pixels.
package com.fenvalio.android.maps;

import android.graphics.Point;

/**
 * A plain equirectangular projection of one MapView state (centre, zoom, size): at zoom z the
 * whole world is 256 * 2^z pixels wide.
 */
public class Projection {

    private final GeoPoint center;

    private final int width;

    private final int height;

    /**
     * Pixels per microdegree.
     */
    private final double scale;

    Projection(GeoPoint center, int zoom, int width, int height) {
        this.center = center;
        this.width = width;
        this.height = height;
        this.scale = 256.0 * Math.pow(2, zoom) / 360.0 / 1E6;
    }

    /**
     * Screen pixel of a point; fills and returns {@code out}, or a new Point when it is null.
     */
    public Point toPixels(GeoPoint point, Point out) {
        if (out == null) {
            out = new Point();
        }
        out.x = (int) Math.round(width / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) * scale);
        out.y = (int) Math.round(height / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) * scale);
        return out;
    }

    /**
     * The point shown at a screen pixel.
     */
    public GeoPoint fromPixels(int x, int y) {
        double lat = center.getLatitudeE6() - (y - height / 2.0) / scale;
        double lon = center.getLongitudeE6() + (x - width / 2.0) / scale;
        return new GeoPoint(clampLatitude(lat), wrapLongitude(lon));
    }

    static int clampLatitude(double latE6) {
        return (int) Math.max(-85E6, Math.min(85E6, latE6));
    }

    static int wrapLongitude(double lonE6) {
        while (lonE6 > 180E6) {
            lonE6 -= 360E6;
        }
        while (lonE6 < -180E6) {
            lonE6 += 360E6;
        }
        return (int) lonE6;
    }
}
