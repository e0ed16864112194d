// Stand-in for the fenvalio map SDK's GeoPoint (com.fenvalio.android.maps): a point in microdegrees.
package com.fenvalio.android.maps;

/**
 * An immutable point given in microdegrees (degrees * 1E6).
 */
public class GeoPoint {

    private final int latitudeE6;

    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    @Override
    public String toString() {
        return latitudeE6 + "," + longitudeE6;
    }
}
