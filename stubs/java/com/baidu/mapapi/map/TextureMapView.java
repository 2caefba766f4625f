/*
 * Stand-in for the Baidu Map SDK's TextureMapView (not the real SDK): a view holding a
 * BaiduMap, inflatable from XML, with switches for the scale bar and zoom buttons (kept
 * only; the stand-in draws neither). See MapViewBase and BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapViewBase {

    public TextureMapView(Context context) {
        super(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }
}
