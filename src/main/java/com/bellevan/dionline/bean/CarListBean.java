package com.bellevan.dionline.bean;

import java.util.List;

/**
 * Positions of all vehicles of a group, for the group monitor map. A vehicle that has never
 * reported a position has latitude 0.
 */
public class CarListBean {

    private int code;
    private List<CarDetailBean> data;

    public int getCode() {
        return code;
    }

    public List<CarDetailBean> getData() {
        return data;
    }

    /**
     * direction is the heading in degrees clockwise from north.
     */
    public static class CarDetailBean {

        private String licencePlate;
        private String groupName;
        private double latitude;
        private double longitude;
        private float direction;
        private int isOnline;
        private String statusDesc;
        private int speed;
        private double mileage;
        private String gpsTime;

        public String getLicencePlate() {
            return licencePlate;
        }

        public String getGroupName() {
            return groupName;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public float getDirection() {
            return direction;
        }

        public int getIsOnline() {
            return isOnline;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public int getSpeed() {
            return speed;
        }

        public double getMileage() {
            return mileage;
        }

        public String getGpsTime() {
            return gpsTime;
        }
    }
}
