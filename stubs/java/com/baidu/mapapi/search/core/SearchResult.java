/*
 * Stand-in for the Baidu Map SDK's SearchResult (not the real SDK): the base of the
 * geocoder results, carrying the error code.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
