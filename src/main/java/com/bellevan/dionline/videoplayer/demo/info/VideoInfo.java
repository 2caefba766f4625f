/*
 * Holds one video source and moves it between screens as a Parcelable and into storage through
 * Gson. The persistent fields come from the constructor and setters; the transient session fields
 * are left out of the Gson JSON but still travel in the Parcel. getUrl builds the stream address
 * from address, title and mch.
 */
package com.bellevan.dionline.videoplayer.demo.info;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一路视频：车牌号（title）、视频网关地址（http://ip:port）、网关账号密码和通道号。
 * authCode、clientId、subId 由播放页登录、订阅网关后写入，不存入主视频列表。
 */
public class VideoInfo implements Parcelable {
    private String title;
    private String address;
    private String user;
    private String pwd;
    private String mch;
    /**
     * Gson skips transient fields, so these three are not written to the stored list and read back
     * as null and 0.
     */
    private transient String authCode;
    private transient int clientId;
    private transient int subId;

    public VideoInfo(String title, String address) {
        this.title = title;
        this.address = address;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    protected VideoInfo(Parcel in) {
        title = in.readString();
        address = in.readString();
        user = in.readString();
        pwd = in.readString();
        mch = in.readString();
        authCode = in.readString();
        clientId = in.readInt();
        subId = in.readInt();
    }

    /**
     * 网关按车牌号和通道号切出的HLS直播流：地址/hls/车牌号_通道号.m3u8（车牌号做URL编码）。
     */
    public String getUrl() {
        return address + "/hls/" + Uri.encode(title) + "_" + mch + ".m3u8";
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getMch() {
        return mch;
    }

    public void setMch(String mch) {
        this.mch = mch;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(address);
        dest.writeString(user);
        dest.writeString(pwd);
        dest.writeString(mch);
        dest.writeString(authCode);
        dest.writeInt(clientId);
        dest.writeInt(subId);
    }

    /**
     * Android uses this to rebuild instances from a Parcel. It delegates to the protected
     * constructor.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
