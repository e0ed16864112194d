// Stand-in for the fenvalio map SDK's DrawableOption (com.fenvalio.android.maps.renderoption): drawing options of a marker icon.
package com.fenvalio.android.maps.renderoption;

/**
 * Drawing options of an icon; only the anchor is kept.
 */
public class DrawableOption {

    private float anchorX = 0.5f;

    private float anchorY = 1.0f;

    /**
     * The icon's anchor as fractions of its width and height.
     */
    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }
}
