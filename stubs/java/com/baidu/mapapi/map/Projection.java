// Stand-in for Baidu Map SDK (not served): turns map points into screen points of the MapView for its current status.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        float[] xy = Mercator.toScreen(point, status, width, height);
        return new Point(Math.round(xy[0]), Math.round(xy[1]));
    }
}
