/*
 * Handles callbacks from the push SDK's intent service. Only the client ID and transparent message
 * data are acted on; every other callback has an empty body. A transparent message's payload is
 * turned into text and rebroadcast within this app under the fingerprint service action. The text
 * goes in the "userNameAndId" extra. A null payload is only logged and nothing is broadcast.
 */
package com.bellevan.dionline.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class DIOnlineIntentService extends GTIntentService {
    public DIOnlineIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The client ID is only written to the log; nothing here stores it or passes it on.
        Log.e("GTIntentService", "clientid = " + clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        Log.e("GTIntentService", "onReceiveMessageData -> Message = " + msg);
        if (payload == null) {
            Log.e("DI_tag_push", "receiver payload = null");
        } else {
            // The String constructor decodes with the platform default charset; no encoding is
            // taken from the message.
            String data = new String(payload);
            Log.e("DI_tag_push", "receiver payload = " + data);
            // Forward the payload to listeners of the fingerprint service action within this app
            Intent intent = new Intent();
            intent.putExtra("userNameAndId", data);
            intent.setAction("cn.com.fingerprint.action.service");
            // Setting the package limits delivery to receivers inside this app. Other apps
            // listening on the same action do not receive the payload.
            intent.setPackage(context.getPackageName());
            sendBroadcast(intent);
            try {
                Log.e("DI_tag_push", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }


    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }


    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }


    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

}
