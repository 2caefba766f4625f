/*
 * Stand-in for the Baidu Map SDK's ReverseGeoCodeResult (not the real SDK): the text the
 * stand-in GeoCoder made for a point (see GeoCoder).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    private final String address;
    private final String sematicDescription;

    ReverseGeoCodeResult(ERRORNO error, String address, String sematicDescription) {
        this.error = error;
        this.address = address;
        this.sematicDescription = sematicDescription;
    }

    public String getAddress() {
        return address;
    }

    public String getSematicDescription() {
        return sematicDescription;
    }
}
