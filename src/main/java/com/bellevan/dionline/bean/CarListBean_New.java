/*
 * Holds a response code, a message, a list of groups and a list of vehicles. Group elements use
 * GroupListBean from the activity package, while vehicle elements use the nested
 * GroupVehicleListBean. Setters keep the list reference they are given and getters hand back that
 * same reference, so a caller that edits a returned list changes this bean's contents.
 */
package com.bellevan.dionline.bean;

import com.bellevan.dionline.activity.GroupListBean;

import java.util.List;

public class CarListBean_New {

    /**
     * Field names are capitalised while setter parameters are lowercase, so an assignment such as
     * Code = code needs no this qualifier.
     */
    private int Code;
    private String Msg;
    /**
     * Both lists stay null until their setters run; callers iterating them need a null check.
     */
    private List<GroupListBean> GroupList;
    private List<GroupVehicleListBean> GroupVehicleList;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public List<GroupListBean> getGroupList() {
        return GroupList;
    }

    public void setGroupList(List<GroupListBean> groupList) {
        GroupList = groupList;
    }

    public List<GroupVehicleListBean> getGroupVehicleList() {
        return GroupVehicleList;
    }

    public void setGroupVehicleList(List<GroupVehicleListBean> groupVehicleList) {
        GroupVehicleList = groupVehicleList;
    }

    /**
     * Static nested, so it can be created without a CarListBean_New instance.
     */
    public static class GroupVehicleListBean {

        private int ObjectID;
        /**
         * IsOnline and VideoCount are ints that read 0 when unset, so an unset value cannot be
         * told apart from a real zero.
         */
        private int IsOnline;
        private int VideoCount;
        private String VehicleNum;
        private int HoldID;

        public int getObjectID() {
            return ObjectID;
        }

        public void setObjectID(int objectID) {
            ObjectID = objectID;
        }

        public int getIsOnline() {
            return IsOnline;
        }

        public void setIsOnline(int isOnline) {
            IsOnline = isOnline;
        }

        public int getVideoCount() {
            return VideoCount;
        }

        public void setVideoCount(int videoCount) {
            VideoCount = videoCount;
        }

        public String getVehicleNum() {
            return VehicleNum;
        }

        public void setVehicleNum(String vehicleNum) {
            VehicleNum = vehicleNum;
        }

        public int getHoldID() {
            return HoldID;
        }

        public void setHoldID(int holdID) {
            HoldID = holdID;
        }
    }
}
