/*
 * Stand-in for the Getui push SDK's GTTransmitMessage (not the real SDK): a pass-through
 * message with its payload bytes, as PushManager.deliverPayload hands it to the app's
 * GTIntentService.
 */
package com.igexin.sdk.message;

import java.util.Arrays;

public class GTTransmitMessage {

    private final String appid;
    private final String taskId;
    private final String messageId;
    private final byte[] payload;
    private final String pkgName;

    public GTTransmitMessage(String appid, String taskId, String messageId, byte[] payload, String pkgName) {
        this.appid = appid;
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
        this.pkgName = pkgName;
    }

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPkgName() {
        return pkgName;
    }

    @Override
    public String toString() {
        return "GTTransmitMessage{appid=" + appid + ", taskId=" + taskId + ", messageId=" + messageId
                + ", pkgName=" + pkgName + ", payload=" + (payload == null ? "null" : payload.length + " bytes") + "}";
    }
}
