/*
 * Stand-in for the Getui push SDK's GTIntentService (not the real SDK): the service base
 * whose callbacks the app overrides (DIOnlineIntentService). PushManager makes one instance
 * of the registered subclass, attaches the application context to it and calls the
 * callbacks on the main thread: onReceiveServicePid, onReceiveClientId and
 * onReceiveOnlineState(true) once after registration, onReceiveMessageData for each
 * PushManager.deliverPayload. No command or notification callbacks are ever made.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Gives an instance made by PushManager its context, as the framework would. */
    final void attach(Context context) {
        attachBaseContext(context);
    }
}
