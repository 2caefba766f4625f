package com.bellevan.dionline.bean;

/**
 * Vehicle address holder kept by the map screens as a field; no screen reads anything from it.
 */
public class CarAddressBean1 {
}
