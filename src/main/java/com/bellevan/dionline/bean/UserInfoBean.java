package com.bellevan.dionline.bean;

/**
 * Login answer of the old platform and of the personal-user logins. code 0 means accepted;
 * otherwise msg says why.
 */
public class UserInfoBean {

    private int code;
    private String msg;
    private String token;
    private String groupName;
    private int userId;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getUserId() {
        return userId;
    }
}
