/*
 * Stand-in for Google Maps' Projection: Web Mercator pixels of a 256-pixel world at zoom 0,
 * with the camera target at the centre of the map view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Converts between LatLng and view pixels as flat Web Mercator around the camera target.
 * fromScreenLocation leaves longitude unwrapped, whereas the real LatLng wraps it into -180 to
 * 180.
 */
public final class Projection {
    private final double scale;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        scale = 256 * Math.pow(2, camera.zoom);
        centerX = worldX(camera.target);
        centerY = worldY(camera.target);
        this.width = width;
        this.height = height;
    }

    static double worldX(LatLng point) {
        return point.longitude / 360 + 0.5;
    }

    static double worldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round((worldX(point) - centerX) * scale + width / 2.0),
                (int) Math.round((worldY(point) - centerY) * scale + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - width / 2.0) / scale + centerX;
        double y = (point.y - height / 2.0) / scale + centerY;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, (x - 0.5) * 360);
    }
}
