/*
 * Nested holder for a history response: a result code and message wrap a DataBean, which carries
 * three lists, and only listRecord has a concrete element type, ListRecordBean. Every accessor
 * stores or returns its value unchanged, and lists are passed by reference. Many ListRecordBean
 * fields are typed Object, so readers must check and cast whatever was put there. id, timer,
 * alarmCount, endLon and endLat are primitives that read 0 when never set.
 */
package com.bellevan.dionline.bean;

import java.util.List;

public class HistoryDataBean {
    /**
     * Reads 0 until setResultCode runs, so an unset code looks the same as an explicit 0.
     */
    private int resultCode;
    private String resultMsg;
    /**
     * Null until setData runs; a chain such as getData().getListRecord() needs a null check at
     * each level, because the list inside can also be null.
     */
    private DataBean data;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built and set on its own before being passed to setData.
     */
    public static class DataBean {
        /**
         * listCheck and listReport are List<?>: their elements can only be read as Object, and
         * nothing but null can be added through this type.
         */
        private List<?> listCheck;
        private List<?> listReport;
        private List<ListRecordBean> listRecord;

        public List<?> getListCheck() {
            return listCheck;
        }

        public void setListCheck(List<?> listCheck) {
            this.listCheck = listCheck;
        }

        public List<?> getListReport() {
            return listReport;
        }

        public void setListReport(List<?> listReport) {
            this.listReport = listReport;
        }

        public List<ListRecordBean> getListRecord() {
            return listRecord;
        }

        public void setListRecord(List<ListRecordBean> listRecord) {
            this.listRecord = listRecord;
        }

        /**
         * One record entry; every field is independent, and no setter updates any other field.
         */
        public static class ListRecordBean {
            /**
             * sessionId through status are Object and accept any value; reading one needs an
             * instanceof check before a cast, or a ClassCastException follows.
             */
            private Object sessionId;
            private Object ids;
            private Object pageSize;
            private Object pageNum;
            private Object status;
            /**
             * int, so it reads 0 rather than null when never set.
             */
            private int id;
            /**
             * Unlike the int ObjectID in CarListBean_New.GroupVehicleListBean, this is Object, so
             * the two cannot be compared without converting one side.
             */
            private Object objectID;
            /**
             * beginTime and endTime are plain text; this class imposes no format on them and does
             * not check that begin comes before end.
             */
            private String beginTime;
            private String endTime;
            /**
             * statusStr is text kept beside the Object status; setting one does not change the
             * other.
             */
            private String statusStr;
            /**
             * timer is an int, while timerStr and stopTimerStr are Object; nothing here derives
             * one from the other, so they can disagree.
             */
            private int timer;
            private Object timerStr;
            private Object stopTimerStr;
            private Object travelMileage;
            /**
             * beginLon and beginLat are Object and can be null, but endLon and endLat are double
             * and read 0.0 when unset. For example, a record with only a begin point set reports
             * an end at 0.0, 0.0, which cannot be told apart from a real coordinate.
             */
            private Object beginLon;
            private Object beginLat;
            /**
             * beginMileage, endMileage and travelMileage are all Object; this class does not
             * compute travelMileage from the other two, and arithmetic on them needs a cast or a
             * conversion first.
             */
            private Object beginMileage;
            private String beginLocation;
            private double endLon;
            private double endLat;
            private Object endMileage;
            private String endLocation;
            /**
             * The three report date fields are Object with no type or ordering enforced between
             * start and end.
             */
            private Object reportDate;
            private Object reportDateStart;
            private Object reportDateEnd;
            private String vehicleNum;
            /**
             * year, startMonth and type are Object; a caller expecting a number must check whether
             * it holds a Number or a String.
             */
            private Object year;
            private Object startMonth;
            private Object type;
            /**
             * An int here, whereas AlarmDealBean keeps alarmCount as a String.
             */
            private int alarmCount;

            /**
             * Object getters return exactly what was stored, possibly null, with no conversion.
             */
            public Object getSessionId() {
                return sessionId;
            }

            public void setSessionId(Object sessionId) {
                this.sessionId = sessionId;
            }

            public Object getIds() {
                return ids;
            }

            public void setIds(Object ids) {
                this.ids = ids;
            }

            public Object getPageSize() {
                return pageSize;
            }

            public void setPageSize(Object pageSize) {
                this.pageSize = pageSize;
            }

            public Object getPageNum() {
                return pageNum;
            }

            public void setPageNum(Object pageNum) {
                this.pageNum = pageNum;
            }

            public Object getStatus() {
                return status;
            }

            public void setStatus(Object status) {
                this.status = status;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public Object getObjectID() {
                return objectID;
            }

            public void setObjectID(Object objectID) {
                this.objectID = objectID;
            }

            public String getBeginTime() {
                return beginTime;
            }

            public void setBeginTime(String beginTime) {
                this.beginTime = beginTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public String getStatusStr() {
                return statusStr;
            }

            public void setStatusStr(String statusStr) {
                this.statusStr = statusStr;
            }

            public int getTimer() {
                return timer;
            }

            public void setTimer(int timer) {
                this.timer = timer;
            }

            public Object getTimerStr() {
                return timerStr;
            }

            public void setTimerStr(Object timerStr) {
                this.timerStr = timerStr;
            }

            public Object getStopTimerStr() {
                return stopTimerStr;
            }

            public void setStopTimerStr(Object stopTimerStr) {
                this.stopTimerStr = stopTimerStr;
            }

            public Object getTravelMileage() {
                return travelMileage;
            }

            public void setTravelMileage(Object travelMileage) {
                this.travelMileage = travelMileage;
            }

            public Object getBeginLon() {
                return beginLon;
            }

            public void setBeginLon(Object beginLon) {
                this.beginLon = beginLon;
            }

            public Object getBeginLat() {
                return beginLat;
            }

            public void setBeginLat(Object beginLat) {
                this.beginLat = beginLat;
            }

            public Object getBeginMileage() {
                return beginMileage;
            }

            public void setBeginMileage(Object beginMileage) {
                this.beginMileage = beginMileage;
            }

            public String getBeginLocation() {
                return beginLocation;
            }

            public void setBeginLocation(String beginLocation) {
                this.beginLocation = beginLocation;
            }

            /**
             * Returns a primitive double, so it never yields null; an unset value comes back as
             * 0.0.
             */
            public double getEndLon() {
                return endLon;
            }

            public void setEndLon(double endLon) {
                this.endLon = endLon;
            }

            public double getEndLat() {
                return endLat;
            }

            public void setEndLat(double endLat) {
                this.endLat = endLat;
            }

            public Object getEndMileage() {
                return endMileage;
            }

            public void setEndMileage(Object endMileage) {
                this.endMileage = endMileage;
            }

            public String getEndLocation() {
                return endLocation;
            }

            public void setEndLocation(String endLocation) {
                this.endLocation = endLocation;
            }

            public Object getReportDate() {
                return reportDate;
            }

            public void setReportDate(Object reportDate) {
                this.reportDate = reportDate;
            }

            public Object getReportDateStart() {
                return reportDateStart;
            }

            public void setReportDateStart(Object reportDateStart) {
                this.reportDateStart = reportDateStart;
            }

            public Object getReportDateEnd() {
                return reportDateEnd;
            }

            public void setReportDateEnd(Object reportDateEnd) {
                this.reportDateEnd = reportDateEnd;
            }

            public String getVehicleNum() {
                return vehicleNum;
            }

            public void setVehicleNum(String vehicleNum) {
                this.vehicleNum = vehicleNum;
            }

            public Object getYear() {
                return year;
            }

            public void setYear(Object year) {
                this.year = year;
            }

            public Object getStartMonth() {
                return startMonth;
            }

            public void setStartMonth(Object startMonth) {
                this.startMonth = startMonth;
            }

            public Object getType() {
                return type;
            }

            public void setType(Object type) {
                this.type = type;
            }

            public int getAlarmCount() {
                return alarmCount;
            }

            public void setAlarmCount(int alarmCount) {
                this.alarmCount = alarmCount;
            }
        }
    }
}
