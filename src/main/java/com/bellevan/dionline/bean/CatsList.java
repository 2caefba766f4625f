package com.bellevan.dionline.bean;

import java.util.List;

/**
 * Vehicle list of the old platform (one page of its vehicle/List query). isOnline is 1 for an
 * online vehicle, 0 for an offline one.
 */
public class CatsList {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int objectId;
        private String licencePlate;
        private int isOnline;
        private int videoCount;

        public int getObjectId() {
            return objectId;
        }

        public String getLicencePlate() {
            return licencePlate;
        }

        public int getIsOnline() {
            return isOnline;
        }

        public int getVideoCount() {
            return videoCount;
        }
    }
}
