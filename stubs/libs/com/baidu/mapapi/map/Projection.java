package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Projection: a flat projection around the map centre, with
 * 360 / (256 * 2^zoom) degrees per pixel. Null while the map has no centre.
 */
public class Projection {

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        if (status.target == null) {
            return null;
        }
        // Linear in latitude; the real projection is Mercator.
        double degreesPerPixel = 360 / (256 * Math.pow(2, status.zoom));
        return new LatLng(status.target.latitude - (point.y - height / 2) * degreesPerPixel,
                status.target.longitude + (point.x - width / 2) * degreesPerPixel);
    }
}
