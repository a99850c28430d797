// Plain stand-in for the Baidu map SDK's MapView (a renderer, not rebuilt): a light panel that draws the circles,
// marker dots and location dot of its BaiduMap around the centre, labels the centre, zoom and marker count, pans
// on a drag and reports a tap on a marker dot to the map's marker click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final TextView label;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private float downX, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
        label = new TextView(context);
        label.setTextSize(11);
        label.setTextColor(Color.DKGRAY);
        label.setPadding((int) (4 * dp), (int) (2 * dp), 0, 0);
        addView(label);
        refresh();
    }

    public BaiduMap getMap() { return map; }

    /** The plain map draws no logo, scale or zoom controls. */
    public void setLogoPosition(LogoPosition position) { }

    public void showScaleControl(boolean show) { }

    public void showZoomControls(boolean show) { }

    /**
     * Empty here, while the SDK's MapView needs onResume and onPause to resume and pause its map
     * rendering.
     */
    public void onResume() { }

    public void onPause() { }

    /**
     * Only removes the overlays and the view stays usable afterwards, whereas the SDK's MapView
     * releases its map on onDestroy and must not be used after it.
     */
    public void onDestroy() {
        map.clear();
    }

    void refresh() {
        int markers = 0;
        for (Overlay o : map.overlays) if (o instanceof Marker) markers++;
        LatLng c = map.status.target;
        label.setText(String.format(Locale.US, "地图中心 %.5f,%.5f 缩放 %.0f 标记 %d",
                c.latitude, c.longitude, map.status.zoom, markers));
        invalidate();
    }

    /** Pixels per degree of longitude: at zoom 16 a 1 km radius spans about 130 dp. */
    private double scale() {
        return Math.pow(2, map.status.zoom) * 64 / 360 * dp;
    }

    private double cos() {
        return Math.cos(Math.toRadians(map.status.target.latitude));
    }

    private PointF toScreen(double lat, double lng) {
        LatLng c = map.status.target;
        return new PointF((float) (getWidth() / 2 + (lng - c.longitude) * scale()),
                (float) (getHeight() / 2 - (lat - c.latitude) * scale() / cos()));
    }

    private float metres(double m) {
        return (float) (m / (111320 * cos()) * scale());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay o : map.overlays) {
            if (o.options instanceof CircleOptions) {
                CircleOptions c = (CircleOptions) o.options;
                PointF p = toScreen(c.center.latitude, c.center.longitude);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(c.fillColor);
                canvas.drawCircle(p.x, p.y, metres(c.radius), paint);
                if (c.stroke != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(c.stroke.width);
                    paint.setColor(c.stroke.color);
                    canvas.drawCircle(p.x, p.y, metres(c.radius), paint);
                }
            } else if (o instanceof Marker) {
                dot(canvas, ((Marker) o).position(), 0xFFE53935);
            }
        }
        MyLocationData me = map.shownLocation();
        if (me != null) {
            PointF p = toScreen(me.latitude, me.longitude);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x332196F3);
            canvas.drawCircle(p.x, p.y, metres(me.accuracy), paint);
            dot(canvas, new LatLng(me.latitude, me.longitude), 0xFF2196F3);
        }
    }

    private void dot(Canvas canvas, LatLng at, int color) {
        PointF p = toScreen(at.latitude, at.longitude);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(p.x, p.y, 7 * dp, paint);
        paint.setColor(color);
        canvas.drawCircle(p.x, p.y, 5 * dp, paint);
    }

    /**
     * Moves the map only when the finger lifts, by the whole drag, and has no pinch zoom,
     * double-tap zoom or fling, unlike the SDK's map, which follows the finger and zooms on a
     * pinch or double tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            float dx = e.getX() - downX, dy = e.getY() - downY;
            if (Math.hypot(dx, dy) > 8 * dp) {
                LatLng c = map.status.target;
                LatLng target = new LatLng(c.latitude + dy * cos() / scale(), c.longitude - dx / scale());
                map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(target).build()));
            } else {
                for (int i = map.overlays.size() - 1; i >= 0; i--) {
                    Overlay o = map.overlays.get(i);
                    if (o instanceof Marker) {
                        PointF p = toScreen(((Marker) o).position().latitude, ((Marker) o).position().longitude);
                        if (Math.hypot(p.x - e.getX(), p.y - e.getY()) <= 16 * dp) {
                            map.clickMarker((Marker) o);
                            break;
                        }
                    }
                }
            }
        }
        return true;
    }
}
