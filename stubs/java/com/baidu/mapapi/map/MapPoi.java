/*
 * Stand-in for the Baidu Map SDK's MapPoi (not the real SDK). The stand-in map has no
 * points of interest, so no MapPoi is ever made; the type exists for the
 * OnMapClickListener.onMapPoiClick(MapPoi) signature the code implements.
 */
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
