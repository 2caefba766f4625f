/*
 * Stand-in for the Baidu location SDK's geofence DPoint (not the real SDK): a fence
 * corner, latitude and longitude in degrees.
 */
package com.baidu.geofence.model;

public class DPoint {

    private final double latitude;
    private final double longitude;

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
