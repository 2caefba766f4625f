package com.bellevan.dionline.bean;

/**
 * Vehicle position holder kept by some screens as a field; no screen reads anything from it.
 */
public class CarLocationBean {
}
