/*
 * Stand-in for the Baidu Map SDK's Marker (not the real SDK): an icon at a point,
 * turned by rotate degrees (counter-clockwise), placed by its anchor.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    LatLng position;
    BitmapDescriptor icon;
    float rotate;
    float anchorX;
    float anchorY;
    boolean draggable;
    boolean flat;

    Marker() {
    }

    public LatLng getPosition() {
        return position;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
        changed();
    }
}
