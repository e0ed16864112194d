// Stand-in for the fenvalio map SDK's TGeoAddress (com.fenvalio.android.maps): a reverse-geocoding result.
package com.fenvalio.android.maps;

import java.util.Locale;

/**
 * The address of a point. Without map data the address is the point itself, e.g.
 * "北纬35.4123 东经116.5871"; city, road, POI name and POI direction are empty.
 */
public class TGeoAddress {

    private final String address;

    private final String fullName;

    private final String city = "";

    private final String roadName = "";

    private final String poiName = "";

    private final String poiDirection = "";

    TGeoAddress(GeoPoint point) {
        double lat = point.getLatitudeE6() / 1E6;
        double lon = point.getLongitudeE6() / 1E6;
        address = String.format(Locale.US, "%s%.4f %s%.4f",
                lat < 0 ? "南纬" : "北纬", Math.abs(lat),
                lon < 0 ? "西经" : "东经", Math.abs(lon));
        fullName = address;
    }

    public String getAddress() {
        return address;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCity() {
        return city;
    }

    public String getRoadName() {
        return roadName;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getPoiDirection() {
        return poiDirection;
    }
}
