/*
 * Stand-in for the Baidu map SDK (not served by any registry): only the members the app calls,
 * written plainly. No map tiles, no geocoding service.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * A plain view of the overlays: markers as their icons (or dots), texts on their background, laid
 * out around the map centre at the zoom of the status. A tap near a marker goes to the marker
 * click listener.
 */
public class MapView extends FrameLayout {
    private static final float TOUCH_RADIUS = 24f;
    private static final float DOT_RADIUS = 6f;

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(242, 239, 233));
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Screen position of a point on the map.
     */
    public PointF toScreen(LatLng point) {
        LatLng target = map.getMapStatus().target;
        double ppd = map.getPixelsPerDegree();
        // Latitude maps linearly to screen y here, whereas the Baidu map uses a Mercator
        // projection, so points far from the centre sit elsewhere than on the real map.
        return new PointF((float) (getWidth() / 2.0 + (point.longitude - target.longitude) * ppd),
                (float) (getHeight() / 2.0 - (point.latitude - target.latitude) * ppd));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Overlays are drawn in the order they were added, and the zIndex given to TextOptions
        // never reaches this loop, whereas the Baidu map orders overlays by zIndex.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                drawMarker(canvas, (Marker) overlay);
            } else if (overlay instanceof Text) {
                drawText(canvas, (Text) overlay);
            }
        }
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        PointF p = toScreen(marker.getPosition());
        Bitmap icon = marker.getIcon() == null ? null : BitmapFactory.decodeResource(getResources(), marker.getIcon().getResourceId());
        if (icon != null) {
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), paint);
        } else {
            paint.setColor(Color.RED);
            canvas.drawCircle(p.x, p.y, DOT_RADIUS, paint);
        }
    }

    private void drawText(Canvas canvas, Text text) {
        PointF p = toScreen(text.getPosition());
        paint.setTextSize(text.fontSize);
        float width = paint.measureText(text.getText());
        paint.setColor(text.bgColor);
        canvas.drawRect(p.x - width / 2, p.y, p.x + width / 2, p.y + text.fontSize * 1.2f, paint);
        paint.setColor(text.fontColor);
        canvas.drawText(text.getText(), p.x - width / 2, p.y + text.fontSize, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a tap is handled: drags and pinches neither pan nor zoom this stub, unlike the
        // Baidu MapView.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        BaiduMap.OnMarkerClickListener listener = map.getMarkerClickListener();
        Marker nearest = null;
        double best = TOUCH_RADIUS * getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkersInBounds(null)) {
            PointF p = toScreen(marker.getPosition());
            double distance = Math.hypot(p.x - event.getX(), p.y - event.getY());
            if (distance <= best) {
                best = distance;
                nearest = marker;
            }
        }
        if (nearest != null && listener != null) {
            return listener.onMarkerClick(nearest);
        }
        return true;
    }

    void showInfoWindow(InfoWindow window) {
        if (window.view == null) {
            return;
        }
        if (window.view.getParent() == null) {
            addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        PointF p = toScreen(window.position);
        // The view's top-left corner is set at the point once and is not moved when the map status
        // changes, whereas the Baidu map keeps an info window on its point as the map moves.
        window.view.setTranslationX(p.x);
        window.view.setTranslationY(p.y + window.yOffset);
    }

    void hideInfoWindow(InfoWindow window) {
        if (window.view != null && window.view.getParent() == this) {
            removeView(window.view);
        }
    }
}
