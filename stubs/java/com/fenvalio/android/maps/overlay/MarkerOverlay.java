// Stand-in for the fenvalio map SDK's MarkerOverlay (com.fenvalio.android.maps.overlay): one marker on the map.
package com.fenvalio.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;

/**
 * A marker at one point: its icon (bottom centre on the point), or a red circle when it has no
 * icon, with its title above.
 */
public class MarkerOverlay extends Overlay {

    private GeoPoint position;

    private Drawable icon;

    private String title;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MarkerOverlay() {
        circlePaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView) {
        if (position == null) {
            return;
        }
        float density = mapView.getResources().getDisplayMetrics().density;
        Point p = mapView.getProjection().toPixels(position, null);
        int top;
        if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
            int w = icon.getIntrinsicWidth();
            int h = icon.getIntrinsicHeight();
            icon.setBounds(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
            icon.draw(canvas);
            top = p.y - h;
        } else {
            float radius = 8 * density;
            canvas.drawCircle(p.x, p.y, radius, circlePaint);
            top = (int) (p.y - radius);
        }
        if (title != null && title.length() > 0) {
            textPaint.setTextSize(14 * density);
            canvas.drawText(title, p.x, top - 4 * density, textPaint);
        }
    }
}
