package com.bellevan.dionline.bean;

import java.util.List;

/**
 * Run periods of one vehicle over a time range. totalTime and each duration are display texts;
 * beginLat/beginLon is where a period started.
 */
public class WorkTimeBean {

    public int code;
    public int objectId;
    public String licencePlate;
    private String totalTime;
    private List<DataBean> data;

    public String getTotalTime() {
        return totalTime;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String startTime;
        private String endTime;
        public String duration;
        private double beginLat;
        private double beginLon;

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public double getBeginLat() {
            return beginLat;
        }

        public double getBeginLon() {
            return beginLon;
        }
    }
}
