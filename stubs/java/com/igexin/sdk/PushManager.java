/*
 * Stand-in for the Getui push SDK's PushManager (not the real SDK); there is no push
 * server connection.
 * - getClientid(Context): a client id made once per install (a random UUID without dashes,
 *   kept in the SharedPreferences file "igexin_stub", key "clientid").
 * - initialize(Context, Class) starts the given PushService subclass;
 *   registerPushIntentService(Context, Class) names the app's GTIntentService subclass.
 *   When both are done, that service gets onReceiveServicePid, onReceiveClientId and
 *   onReceiveOnlineState(true) on the main thread.
 * Run-facing addition (not in the SDK):
 *   PushManager.getInstance().deliverPayload(Context, byte[] payload)
 *   delivers a pass-through message as the push service would: on the main thread, the
 *   registered GTIntentService subclass (one instance per application, made here and given
 *   the application context) gets onReceiveMessageData(context, GTTransmitMessage) whose
 *   getPayload() is the given bytes. Returns false when no service is registered.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context appContext;
    private boolean initialized;
    private Class<? extends GTIntentService> intentServiceClass;
    private GTIntentService intentService;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<? extends PushService> serviceClass) {
        appContext = context.getApplicationContext();
        boolean first = !initialized;
        initialized = true;
        try {
            appContext.startService(new Intent(appContext, serviceClass));
        } catch (RuntimeException e) {
            // Not allowed to start now (background limits); the stand-in works without it.
        }
        if (first) {
            connect();
        }
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        appContext = context.getApplicationContext();
        intentServiceClass = serviceClass;
        connect();
    }

    public synchronized String getClientid(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("igexin_stub", Context.MODE_PRIVATE);
        String cid = prefs.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", cid).commit();
        }
        return cid;
    }

    public String getVersion(Context context) {
        return "stand-in";
    }

    public synchronized boolean deliverPayload(Context context, final byte[] payload) {
        if (intentServiceClass == null) {
            return false;
        }
        final Context app = context.getApplicationContext();
        final GTIntentService service = serviceFor(app);
        final GTTransmitMessage msg = new GTTransmitMessage(appId(app), UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), payload, app.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveMessageData(app, msg);
            }
        });
        return true;
    }

    private void connect() {
        if (!initialized || intentServiceClass == null) {
            return;
        }
        final Context app = appContext;
        final GTIntentService service = serviceFor(app);
        final String cid = getClientid(app);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveServicePid(app, Process.myPid());
                service.onReceiveClientId(app, cid);
                service.onReceiveOnlineState(app, true);
            }
        });
    }

    private GTIntentService serviceFor(Context app) {
        if (intentService == null || intentService.getClass() != intentServiceClass
                || intentService.getBaseContext() != app) {
            try {
                intentService = intentServiceClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + intentServiceClass.getName(), e);
            }
            intentService.attach(app);
            intentService.onCreate();
        }
        return intentService;
    }

    private static String appId(Context app) {
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.getString("PUSH_APPID", "") : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
