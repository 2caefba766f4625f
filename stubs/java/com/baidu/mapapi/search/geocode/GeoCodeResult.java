/*
 * Stand-in for the Baidu Map SDK's GeoCodeResult (not the real SDK): the result type of
 * an address search; the stand-in geocoder only does reverse searches.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
