/*
 * Public-field holder for nearby vehicles with code, message and count; count is stored on its own
 * and is not tied to data's size.
 */
package com.bellevan.dionline.bean;

import java.util.List;

public class CarNearbyBean {
    public String msg;
    public int code;
    public int count;
    public List<DataBean> data;

    public static class DataBean {
        public int direction;
        public int isOnline;
        public double latitude;
        public String licencePlate;
        public double longitude;
        public double distance;
        public int speed;
        public int objectId;
        public String gpstime;
        public String groupName;
    }
}
