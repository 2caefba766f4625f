package com.bellevan.dionline.bean;

import java.util.List;

/**
 * Track of one vehicle (GPS history) in time order, as the old platform reports it.
 */
public class CarPointList {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One recorded position; gpsTime is the time text "yyyy-MM-dd HH:mm:ss", speed in km/h,
     * mileage the odometer reading in km.
     */
    public static class DataBean {

        private double latitude;
        private double longitude;
        private String gpsTime;
        private int speed;
        private double mileage;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getGpsTime() {
            return gpsTime;
        }

        public int getSpeed() {
            return speed;
        }

        public double getMileage() {
            return mileage;
        }
    }
}
