// Stand-in for Baidu Map SDK (not served): spherical Mercator maths, 256 pixels for the world at zoom 0.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

final class Mercator {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private Mercator() {
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    static double worldY(double latitude, double zoom) {
        double phi = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * 256 * Math.pow(2, zoom);
    }

    static double longitude(double worldX, double zoom) {
        return worldX / (256 * Math.pow(2, zoom)) * 360 - 180;
    }

    static double latitude(double worldY, double zoom) {
        double n = Math.PI * (1 - 2 * worldY / (256 * Math.pow(2, zoom)));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /** Screen position of a point in a map of width x height showing status. */
    static float[] toScreen(LatLng point, MapStatus status, int width, int height) {
        float x = (float) (worldX(point.longitude, status.zoom) - worldX(status.target.longitude, status.zoom) + width / 2.0);
        float y = (float) (worldY(point.latitude, status.zoom) - worldY(status.target.latitude, status.zoom) + height / 2.0);
        return new float[]{x, y};
    }

    /** The point shown at screen offset (dx, dy) pixels from the centre. */
    static LatLng moved(MapStatus status, float dx, float dy) {
        double x = worldX(status.target.longitude, status.zoom) + dx;
        double y = worldY(status.target.latitude, status.zoom) + dy;
        return new LatLng(latitude(y, status.zoom), longitude(x, status.zoom));
    }
}
