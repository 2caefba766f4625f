/*
 * Stand-in for the Getui push SDK's PushService (not the real SDK): the service the app
 * subclasses (DIOnlinePushService) and names in PushManager.initialize. The stand-in keeps
 * no connection; the service only stays started. Messages reach the app through
 * PushManager.deliverPayload.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
