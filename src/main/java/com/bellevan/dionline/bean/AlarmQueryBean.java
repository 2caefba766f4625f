package com.bellevan.dionline.bean;

import java.util.List;

/**
 * Alarms of one vehicle over a time range; each entry has its start time, top speed and place.
 */
public class AlarmQueryBean {

    public int code;
    public int objectId;
    public String licencePlate;
    public List<DataBean> data;

    public static class DataBean {

        public String startTime;
        public int maxSpeed;
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
