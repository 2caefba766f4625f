/*
 * Holds a permission name as a string constant for other code to reference.
 */
package com.bellevan.dionline;

public final class Manifest {

    public static final class permission {
        public static final String dionline = "getui.permission.GetuiService.com.ahdy.dionline";
    }
}
