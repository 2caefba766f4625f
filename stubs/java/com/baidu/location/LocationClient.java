/*
 * Stand-in for the Baidu location SDK's LocationClient (not the real SDK); there is no
 * device. start() and requestLocation() (while started) each deliver, on the main thread,
 * one location to the registered listeners, read at that moment from the system properties
 *   stub.location.lat   (default 31.8206)
 *   stub.location.lon   (default 117.2272)
 * with an accuracy radius of 0 m. No further fixes follow on their own (the scan span is
 * kept only).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    public static final String PROPERTY_LATITUDE = "stub.location.lat";
    public static final String PROPERTY_LONGITUDE = "stub.location.lon";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            deliver();
        }
    }

    public void stop() {
        started = false;
    }

    /** Returns 0 when a fix was asked for, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliver();
        return 0;
    }

    private void deliver() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation(
                        Double.parseDouble(System.getProperty(PROPERTY_LATITUDE, "31.8206")),
                        Double.parseDouble(System.getProperty(PROPERTY_LONGITUDE, "117.2272")), 0f);
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
