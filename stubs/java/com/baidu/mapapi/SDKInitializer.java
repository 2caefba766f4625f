/*
 * Stand-in for the Baidu Map SDK's SDKInitializer (not the real SDK).
 * initialize(Context) keeps the application context; the map stand-ins use it to load
 * icons from resources (BitmapDescriptorFactory.fromResource).
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to initialize(), or null before it. */
    public static Context getContext() {
        return sContext;
    }
}
