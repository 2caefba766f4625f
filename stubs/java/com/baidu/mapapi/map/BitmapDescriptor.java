/*
 * Stand-in for the Baidu Map SDK's BitmapDescriptor (not the real SDK): holds the image
 * of a marker, location icon or info window (null when it could not be made).
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
