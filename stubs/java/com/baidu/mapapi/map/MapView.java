// Stand-in for Baidu Map SDK (not served): a plain view in place of the tiled map. It paints a flat background and
// the overlays of its BaiduMap at their projected points; a tap goes to the marker under it, a double tap or the
// zoom buttons zoom in or out, a drag pans and a pinch zooms, each ending in a map status change.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class MapView extends FrameLayout {
    private static final int LAND = Color.rgb(0xEE, 0xEA, 0xDF);

    private BaiduMap map;
    private ZoomControls zoomControls;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        map = new BaiduMap(this);
        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomBy(1, getWidth() / 2f, getHeight() / 2f);
            }
        });
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomBy(-1, getWidth() / 2f, getHeight() / 2f);
            }
        });
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return map.tap(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy(1, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                if (!dragging) {
                    dragging = true;
                    map.startChange(BaiduMap.OnMapStatusChangeListener.REASON_GESTURE);
                }
                MapStatus status = map.getMapStatus();
                map.moveTo(status.zoom, Mercator.moved(status, distanceX, distanceY));
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (!dragging) {
                    dragging = true;
                    map.startChange(BaiduMap.OnMapStatusChangeListener.REASON_GESTURE);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                MapStatus status = map.getMapStatus();
                float zoom = (float) (status.zoom + Math.log(detector.getScaleFactor()) / Math.log(2));
                map.moveTo(zoom, targetKeeping(status, zoom, detector.getFocusX(), detector.getFocusY()));
                return true;
            }
        });
    }

    /** The host screen's lifecycle: this stand-in has no tile loader or GL surface to pause, resume or release. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public final BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    /** Zooms by some levels, the point under (x, y) staying where it is. */
    private void zoomBy(float levels, float x, float y) {
        MapStatus status = map.getMapStatus();
        float zoom = Math.max(Mercator.MIN_ZOOM, Math.min(Mercator.MAX_ZOOM, status.zoom + levels));
        map.changeStatus(new MapStatus(zoom, targetKeeping(status, zoom, x, y), 0, 0), BaiduMap.OnMapStatusChangeListener.REASON_GESTURE);
    }

    /** The centre that, at the new zoom, keeps the point now under (x, y) under it. */
    private LatLng targetKeeping(MapStatus status, float zoom, float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        LatLng focus = Mercator.moved(status, dx, dy);
        return Mercator.moved(new MapStatus(zoom, focus, 0, 0), -dx, -dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            map.finishChange();
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onSizeChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(LAND);
        MapStatus status = map.getMapStatus();
        for (Overlay overlay : new ArrayList<Overlay>(map.getOverlays())) {
            if (overlay.position == null) {
                continue;
            }
            float[] point = Mercator.toScreen(overlay.position, status, getWidth(), getHeight());
            overlay.draw(getContext(), canvas, point[0], point[1]);
        }
    }
}
