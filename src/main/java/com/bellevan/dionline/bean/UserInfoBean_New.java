package com.bellevan.dionline.bean;

/**
 * Login answer of the 3.0-style fleet platforms. isPush is 1 when alarm pushes are switched on,
 * 0 when off.
 */
public class UserInfoBean_New {

    private int code;
    private String msg;
    private String token;
    private int groupId;
    private String groupName;
    private int userId;
    private int isPush;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getUserId() {
        return userId;
    }

    public int getIsPush() {
        return isPush;
    }
}
