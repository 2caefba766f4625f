/*
 * Stand-in for the Baidu Map SDK's MapView (not the real SDK): a view holding a BaiduMap,
 * inflatable from XML. See MapViewBase and BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class MapView extends MapViewBase {

    public MapView(Context context) {
        super(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
