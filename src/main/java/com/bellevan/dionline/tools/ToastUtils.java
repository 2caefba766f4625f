package com.bellevan.dionline.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /** Shows a short toast; does nothing when the screen that asked is already gone (null context). */
    public static void showText(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
