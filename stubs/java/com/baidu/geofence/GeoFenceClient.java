/*
 * Stand-in for the Baidu location SDK's GeoFenceClient (not the real SDK). WeiLanActivity
 * only declares a field of this type (never set), so the stand-in has no members; the
 * fence check is done by the app's server call.
 */
package com.baidu.geofence;

public class GeoFenceClient {
}
