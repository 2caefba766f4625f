/*
 * Holds the reply code and, for the signed-in user's group, its name, total vehicle count and
 * online vehicle count, read through getters.
 */
package com.bellevan.dionline.bean;

/**
 * Vehicle counts of the signed-in user's group.
 */
public class PersonalCenterInfo {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String groupName;
        /**
         * Both counts stay 0 unless the reply sets them.
         */
        private int totalVehicle;
        private int onlineVehicle;

        public String getGroupName() {
            return groupName;
        }

        public int getTotalVehicle() {
            return totalVehicle;
        }

        public int getOnlineVehicle() {
            return onlineVehicle;
        }
    }
}
