/*
 * Carries a reply code and the vehicles found inside a drawn fence area. Each vehicle has its id,
 * plate, online flag, heading and position.
 */
package com.bellevan.dionline.bean;

import java.util.List;

/**
 * Vehicles found inside a drawn fence area.
 */
public class WeiLanListBean {

    private int code;
    /**
     * Named listCar rather than data, as the other list beans here use; it stays null unless the
     * reply sets it.
     */
    private List<ListCarBean> listCar;

    public int getCode() {
        return code;
    }

    public List<ListCarBean> getListCar() {
        return listCar;
    }

    /**
     * lat/lon is the vehicle's position, direction its heading in degrees, isOnline 1 online, 0 offline.
     */
    public static class ListCarBean {

        private int objectID;
        private String vehicleNum;
        private int isOnline;
        private float direction;
        /**
         * The position fields are lat and lon here, not latitude and longitude as in the other
         * position beans.
         */
        private double lat;
        private double lon;

        public int getObjectID() {
            return objectID;
        }

        public String getVehicleNum() {
            return vehicleNum;
        }

        public int getIsOnline() {
            return isOnline;
        }

        public float getDirection() {
            return direction;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }
}
