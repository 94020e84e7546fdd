// Stand-in for Baidu Map SDK (not served): the map shown by a MapView. It keeps the overlays and the map status,
// tells the status listener about every change (on the main thread) and passes marker taps to the click listener.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChangeStart(MapStatus mapStatus, int reason);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus mapStatus = new MapStatus(12f, new LatLng(39.915, 116.404), 0, 0);
    private MapStatusUpdate pending;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<Overlay>();
        for (OverlayOptions option : options) {
            added.add(addOverlay(option));
        }
        return added;
    }

    public void clear() {
        overlays.clear();
        mapView.invalidate();
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Projection getProjection() {
        return new Projection(mapStatus, mapView.getWidth(), mapView.getHeight());
    }

    /** Markers whose position lies in the bounds. */
    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && bounds.contains(((Marker) overlay).getPosition())) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /** Applies the update once the map has a size; the listener hears of it after the current message. */
    public void setMapStatus(MapStatusUpdate update) {
        if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
            pending = update;
            return;
        }
        final MapStatus status = update.apply(mapStatus, mapView.getWidth(), mapView.getHeight());
        handler.post(new Runnable() {
            @Override
            public void run() {
                changeStatus(status, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
            }
        });
    }

    void onSizeChanged(int width, int height) {
        mapStatus = new MapStatus(mapStatus.zoom, mapStatus.target, width, height);
        if (pending != null) {
            MapStatusUpdate update = pending;
            pending = null;
            setMapStatus(update);
        }
    }

    /** A whole change: start, change, finish. */
    void changeStatus(MapStatus status, int reason) {
        startChange(reason);
        moveTo(status.zoom, status.target);
        finishChange();
    }

    void startChange(int reason) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(mapStatus, reason);
        }
    }

    void moveTo(float zoom, LatLng target) {
        zoom = Math.max(Mercator.MIN_ZOOM, Math.min(Mercator.MAX_ZOOM, zoom));
        mapStatus = new MapStatus(zoom, target, mapView.getWidth(), mapView.getHeight());
        mapView.invalidate();
        if (statusListener != null) {
            statusListener.onMapStatusChange(mapStatus);
        }
    }

    void finishChange() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    List<Overlay> getOverlays() {
        return overlays;
    }

    /** The topmost marker under the screen point gets the tap. */
    boolean tap(float x, float y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (!(overlay instanceof Marker) || overlay.position == null) {
                continue;
            }
            float[] point = Mercator.toScreen(overlay.position, mapStatus, mapView.getWidth(), mapView.getHeight());
            if (((Marker) overlay).hit(mapView.getContext(), point[0], point[1], x, y)) {
                return markerListener != null && markerListener.onMarkerClick((Marker) overlay);
            }
        }
        return false;
    }
}
