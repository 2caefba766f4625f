/*
 * Stand-in for the Baidu Map SDK's Overlay (not the real SDK): something added to a
 * BaiduMap with addOverlay (Marker, Polyline, Polygon). It keeps its map so that remove()
 * takes it off again, and an extra-info Bundle.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

    BaiduMap map;
    int zIndex;
    private Bundle extraInfo;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    void changed() {
        if (map != null) {
            map.redraw();
        }
    }
}
