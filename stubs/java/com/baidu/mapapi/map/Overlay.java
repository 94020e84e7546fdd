// Stand-in for Baidu Map SDK (not served): something drawn on the map at a point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;

public abstract class Overlay {
    final LatLng position;

    Overlay(LatLng position) {
        this.position = position;
    }

    /** Draws itself with its anchor at screen point (x, y). */
    abstract void draw(Context context, Canvas canvas, float x, float y);
}
