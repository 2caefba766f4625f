package com.bellevan.dionline.bean;

/**
 * Video gateway of one vehicle: its address, login and number of camera channels.
 */
public class VideoPlayerConfig {

    private String ip;
    private int port;
    private String userName;
    private String password;
    private int videoCount;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public int getVideoCount() {
        return videoCount;
    }
}
