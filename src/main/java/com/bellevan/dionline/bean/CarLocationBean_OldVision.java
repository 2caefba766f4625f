package com.bellevan.dionline.bean;

/**
 * Latest position and state of one vehicle, as the old platform reports it: the time key is
 * gpstime and the state text statusDesc.
 */
public class CarLocationBean_OldVision {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * direction is the heading in degrees clockwise from north; isOnline is 1 online, 0 offline.
     */
    public static class DataBean {

        private String licencePlate;
        private String groupName;
        private String sim;
        private double latitude;
        private double longitude;
        private float direction;
        private int isOnline;
        private int speed;
        private double mileage;
        private String gpstime;
        private String statusDesc;

        public String getLicencePlate() {
            return licencePlate;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getSim() {
            return sim;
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

        public int getSpeed() {
            return speed;
        }

        public double getMileage() {
            return mileage;
        }

        public String getGpstime() {
            return gpstime;
        }

        public String getStatusDesc() {
            return statusDesc;
        }
    }
}
