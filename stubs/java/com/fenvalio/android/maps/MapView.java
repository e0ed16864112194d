// Stand-in for the fenvalio map SDK's MapView (com.fenvalio.android.maps): a plain View keeping centre, zoom and overlays; no tiles.
package com.fenvalio.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without map data: it keeps its centre, zoom level and overlays, draws a plain background
 * with the overlays on it, and pans when dragged.
 */
public class MapView extends View {

    private static final int MIN_ZOOM = 1;

    private static final int MAX_ZOOM = 18;

    private GeoPoint center = new GeoPoint(0, 0);

    private int zoom = 10;

    private final List<Overlay> overlays = new ArrayList<>();

    private final MapController controller = new MapController(this);

    private boolean satellite = false;

    private boolean placeName = true;

    private boolean builtInZoomControls = false;

    private int logoPos = 0;

    private float lastX;

    private float lastY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public Projection getProjection() {
        return new Projection(center, zoom, getWidth(), getHeight());
    }

    public void addOverlay(Overlay overlay) {
        if (overlay != null) {
            overlays.add(overlay);
            invalidate();
        }
    }

    /**
     * Kept only; this view draws no zoom buttons.
     */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    /**
     * Kept only; this view draws no logo.
     */
    public void setLogoPos(int pos) {
        logoPos = pos;
    }

    /**
     * Switches the background between the plain map colour and a darker "image" colour.
     */
    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    /**
     * Kept only; this view draws no place names.
     */
    public void setPlaceName(boolean on) {
        placeName = on;
    }

    void setCenter(GeoPoint point) {
        center = point;
        invalidate();
    }

    void setZoom(int level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(satellite ? Color.rgb(0x4A, 0x5D, 0x3F) : Color.rgb(0xF2, 0xEF, 0xE9));
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this);
        }
    }

    /**
     * Dragging moves the centre the opposite way, as on a real map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                Projection projection = getProjection();
                int x = Math.round(getWidth() / 2f - (event.getX() - lastX));
                int y = Math.round(getHeight() / 2f - (event.getY() - lastY));
                setCenter(projection.fromPixels(x, y));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
