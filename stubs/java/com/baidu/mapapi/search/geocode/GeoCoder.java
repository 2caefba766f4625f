/*
 * Stand-in for the Baidu Map SDK's GeoCoder (not the real SDK). It looks nothing up: the
 * reverse search answers, on the main thread, with a plain text of the point it was given,
 * getAddress() = "纬度31.86130, 经度117.28340" and getSematicDescription() = " 附近"
 * (error RESULT_NOT_FOUND and empty texts when no point was given).
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        final ReverseGeoCodeResult result;
        if (point == null) {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, "", "");
        } else {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
                    String.format(Locale.US, "纬度%.5f, 经度%.5f", point.latitude, point.longitude), " 附近");
        }
        final OnGetGeoCoderResultListener target = listener;
        if (target == null) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    /** Releases the search: later requests are answered no more. */
    public void destroy() {
        listener = null;
    }
}
