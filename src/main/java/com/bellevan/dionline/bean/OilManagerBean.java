/*
 * Public-field fuel holder for one vehicle: int totals plus DataBean entries whose capacity and
 * amount are text; totals aren't summed from entries.
 */
package com.bellevan.dionline.bean;

import java.util.List;

public class OilManagerBean {
    public Object msg;
    public int totalAmount;
    public int code;
    public int objectId;
    public int totalCapacity;
    public String licencePlate;
    public int count;
    public List<DataBean> data;

    public static class DataBean {
        public String date;
        public String capacity;
        public String amount;
        public int id;
    }
}
