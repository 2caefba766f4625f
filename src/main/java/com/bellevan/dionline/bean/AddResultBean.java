package com.bellevan.dionline.bean;

/**
 * Result of a write request: code 0 on success, otherwise msg says why.
 */
public class AddResultBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
