package com.bellevan.dionline.bean;

/**
 * One named choice of a picker list (an alarm type).
 */
public class SupplyNameBean {

    private String name;

    public SupplyNameBean(String name) {
        this.name = name;
    }
}
