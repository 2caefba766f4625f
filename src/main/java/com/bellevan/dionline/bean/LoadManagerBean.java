package com.bellevan.dionline.bean;

import java.util.ArrayList;

/**
 * Loading records of one vehicle over a date range.
 */
public class LoadManagerBean {

    private int code;
    private ArrayList<DataBean> data;

    public int getCode() {
        return code;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    /**
     * tonnage is the loaded weight as it was entered; registerTimeStr the entry time as text.
     */
    public static class DataBean {

        private String vehicleNum;
        private String tonnage;
        private String registerUser;
        private String registerTimeStr;

        public String getVehicleNum() {
            return vehicleNum;
        }

        public String getTonnage() {
            return tonnage;
        }

        public String getRegisterUser() {
            return registerUser;
        }

        public String getRegisterTimeStr() {
            return registerTimeStr;
        }
    }
}
