/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.bellevan.dionline.bean;

public class GroupCarListBean_New {
}
