// Stand-in for Baidu Map SDK (not served): a change of the map status, computed against the map's size when applied.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final LatLngBounds bounds;

    MapStatusUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /** The status showing the whole bounds, with a margin, in a map of width x height pixels. */
    MapStatus apply(MapStatus current, int width, int height) {
        if (bounds == null) {
            return current;
        }
        double dx = Math.abs(Mercator.worldX(bounds.northeast.longitude, 0) - Mercator.worldX(bounds.southwest.longitude, 0));
        double dy = Math.abs(Mercator.worldY(bounds.northeast.latitude, 0) - Mercator.worldY(bounds.southwest.latitude, 0));
        double usableW = Math.max(1, width * 0.8);
        double usableH = Math.max(1, height * 0.8);
        double zoom = Mercator.MAX_ZOOM;
        if (dx > 0 || dy > 0) {
            double scale = Math.min(dx > 0 ? usableW / dx : Double.MAX_VALUE, dy > 0 ? usableH / dy : Double.MAX_VALUE);
            zoom = Math.log(scale) / Math.log(2);
        }
        zoom = Math.max(Mercator.MIN_ZOOM, Math.min(Mercator.MAX_ZOOM, zoom));
        return new MapStatus((float) zoom, bounds.getCenter(), width, height);
    }
}
