/*
 * Public message and code pair; code reads 0 until assigned.
 */
package com.bellevan.dionline.bean;

public class AddOilBean {
    public String msg;
    public int code;
}
