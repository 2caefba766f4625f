package com.bellevan.dionline.bean;

import java.util.List;

/**
 * Alarms of a personal user's vehicle over a time range; each entry has its start time, top
 * speed and place.
 */
public class AlarmQueryBeanPerson {

    private String objectId;
    private String licencePlate;
    private List<DataBean> data;

    public String getObjectId() {
        return objectId;
    }

    public String getLicencePlate() {
        return licencePlate;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String startTime;
        private int maxSpeed;
        private double latitude;
        private double longitude;

        public String getStartTime() {
            return startTime;
        }

        public int getMaxSpeed() {
            return maxSpeed;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
