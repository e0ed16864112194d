// Stand-in for the fenvalio map SDK's MapController (com.fenvalio.android.maps): moves and zooms a MapView.
package com.fenvalio.android.maps;

/**
 * Moves and zooms the MapView it belongs to.
 */
public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Centres the map on a point; a null point leaves the centre as it is.
     */
    public void setCenter(GeoPoint point) {
        if (point != null) {
            mapView.setCenter(point);
        }
    }

    public void setZoom(int zoom) {
        mapView.setZoom(zoom);
    }
}
