package com.bellevan.dionline.bean;

import java.util.List;

/**
 * Mileage of one vehicle over a time range: one entry per day plus the total, in km.
 */
public class MileageBean {

    public int code;
    private double totalMileage;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public double getTotalMileage() {
        return totalMileage;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String date;
        private double mileage;

        public String getDate() {
            return date;
        }

        public double getMileage() {
            return mileage;
        }
    }
}
