// Stand-in for Baidu Map SDK (not served): where the map looks (centre point), how close (zoom level 3..21)
// and the area on screen.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    public final float zoom;
    public final LatLng target;
    /** The area shown, or null while the map has no size yet. */
    public final LatLngBounds bound;

    MapStatus(float zoom, LatLng target, int width, int height) {
        this.zoom = zoom;
        this.target = target;
        if (width > 0 && height > 0) {
            bound = new LatLngBounds.Builder().include(Mercator.moved(this, -width / 2f, -height / 2f))
                    .include(Mercator.moved(this, width / 2f, height / 2f)).build();
        } else {
            bound = null;
        }
    }
}
