// Stand-in for the fenvalio map SDK's Overlay base class (com.fenvalio.android.maps): something a MapView draws over the map.
package com.fenvalio.android.maps;

import android.graphics.Canvas;

/**
 * Base of everything a MapView keeps and draws over its background.
 */
public abstract class Overlay {

    /**
     * Draws this overlay; called by the MapView on every redraw.
     */
    public abstract void draw(Canvas canvas, MapView mapView);
}
