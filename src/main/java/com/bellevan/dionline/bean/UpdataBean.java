package com.bellevan.dionline.bean;

/**
 * Latest published app version and where to download it.
 */
public class UpdataBean {
    public int code;
    public String version;
    public String downloadUrl;
}
