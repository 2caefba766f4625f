package com.bellevan.dionline.bean;

/**
 * Holds the vehicle entry type of the old platform's vehicle lists; isOnline is 1 online, 0 offline.
 */
public class CarNumList {

    public static class CarNews {

        private String licencePlate;
        private int isOnline;
        private int videoCount;

        public String getLicencePlate() {
            return licencePlate;
        }

        public int getIsOnline() {
            return isOnline;
        }

        public int getVideoCount() {
            return videoCount;
        }
    }
}
