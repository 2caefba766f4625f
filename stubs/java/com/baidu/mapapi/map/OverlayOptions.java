/*
 * Stand-in for the Baidu Map SDK's OverlayOptions (not the real SDK): the settings an
 * overlay is made from. BaiduMap.addOverlay makes the overlay from a copy of them, so
 * the same options object can be changed and added again.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
