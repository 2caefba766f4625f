/*
 * Stand-in for the Baidu Map SDK's PolylineOptions (not the real SDK). The points are
 * copied when the line is added. Defaults: width 5, black.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> points;
    private int width = 5;
    private int color = 0xFF000000;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (points == null) {
            throw new IllegalArgumentException("PolylineOptions: no points set");
        }
        Polyline polyline = new Polyline();
        polyline.points = Collections.unmodifiableList(new ArrayList<LatLng>(points));
        polyline.width = width;
        polyline.color = color;
        return polyline;
    }
}
