/*
 * Carries a reply code and the vehicles matching a plate search. Each vehicle has its id, plate,
 * stop-shift state text and owning group name.
 */
package com.bellevan.dionline.bean;

import java.util.ArrayList;

/**
 * Vehicles matching a plate search, each with its stop-shift state text and owning group.
 */
public class TingbanListBean {

    private int code;
    /**
     * Stays null unless the reply sets it, so callers need a null check before iterating.
     */
    private ArrayList<DataBean> data;

    public int getCode() {
        return code;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int objectID;
        private String vehicleNum;
        private String stopStateStr;
        private String holdName;

        public int getObjectID() {
            return objectID;
        }

        public String getVehicleNum() {
            return vehicleNum;
        }

        public String getStopStateStr() {
            return stopStateStr;
        }

        public String getHoldName() {
            return holdName;
        }
    }
}
