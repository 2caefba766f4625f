/*
 * Builds a loading dialog entirely in code. A vertical layout with a rounded, translucent black
 * background holds an indeterminate spinner above a white message. It sits in a title-less Dialog
 * whose window is transparent, so only the rounded box shows. The caller keeps the returned Dialog
 * and later passes it to closeDialog.
 */
package com.bellevan.dionline.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small "loading" dialog: a spinning progress indicator above a message. */
public class WeiboDialogUtils {

    /** Builds the loading dialog and shows it at once; close it with closeDialog. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // Sizes are given in dp and scaled by density, so at density 2 the padding is 40 px and
        // the corner radius 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xCC makes the black about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView tipText = new TextView(context);
        tipText.setText(msg);
        tipText.setTextColor(Color.WHITE);
        tipText.setPadding(0, pad / 2, 0, 0);
        layout.addView(tipText);

        Dialog loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key dismisses the dialog, but a touch outside it does not.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout);
        Window window = loadingDialog.getWindow();
        if (window != null) {
            // Without a transparent window background, the default dialog frame would show around
            // the rounded box.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    /** Closes a dialog made by createLoadingDialog; null or an already closed dialog is fine. */
    public static void closeDialog(Dialog dialog) {
        // The isShowing check makes a second close, or a close of a never-shown dialog, do
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
