/*
 * Stand-in for the Baidu Map SDK's PolygonOptions (not the real SDK). The points are
 * copied when the polygon is added. Default fill: black.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {

    private List<LatLng> points;
    private int fillColor = 0xFF000000;
    private Stroke stroke;

    public PolygonOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (points == null) {
            throw new IllegalArgumentException("PolygonOptions: no points set");
        }
        Polygon polygon = new Polygon();
        polygon.points = Collections.unmodifiableList(new ArrayList<LatLng>(points));
        polygon.fillColor = fillColor;
        polygon.stroke = stroke;
        return polygon;
    }
}
