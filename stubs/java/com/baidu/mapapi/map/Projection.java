/*
 * Stand-in for the Baidu Map SDK's Projection (not the real SDK): converts between points
 * and map view pixels with a spherical Mercator projection, 256 * 2^zoom pixels around the
 * world, the map's centre (target) at the middle of the view.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final LatLng center;
    private final double worldSize;
    private final int halfWidth;
    private final int halfHeight;

    Projection(MapStatus status, int viewWidth, int viewHeight) {
        this.center = status.target;
        this.worldSize = 256 * Math.pow(2, status.zoom);
        this.halfWidth = viewWidth / 2;
        this.halfHeight = viewHeight / 2;
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = halfWidth + (mercatorX(latLng.longitude) - mercatorX(center.longitude)) * worldSize;
        double y = halfHeight + (mercatorY(latLng.latitude) - mercatorY(center.latitude)) * worldSize;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double mx = mercatorX(center.longitude) + (point.x - halfWidth) / worldSize;
        double my = mercatorY(center.latitude) + (point.y - halfHeight) / worldSize;
        double longitude = mx * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, longitude);
    }

    /** Longitude as a fraction of the world's width, 0 at 180 degrees west. */
    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
