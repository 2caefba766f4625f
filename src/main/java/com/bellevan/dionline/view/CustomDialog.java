/*
 * Builds a CustomDialog entirely in code from the values collected by its Builder. create() stacks
 * an optional title, an optional message, a thin line and a button row, then returns the dialog
 * without showing it. Each button only reports its click to its listener, so a given listener must
 * dismiss the dialog itself.
 */
package com.bellevan.dionline.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirmation dialog: title, message and two buttons side by side (the negative one on the
 * left, the positive one on the right). A button passes the dialog and DialogInterface.BUTTON_*
 * to its listener; a button without a listener just closes the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must happen before setContentView, because Android rejects window features once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // The minimum width is 280 dp, converted to pixels with the display density.
            root.setMinimumWidth((int) (280 * density));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(6 * density);
            root.setBackground(background);

            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setTextColor(0xFF333333);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(pad, pad, pad, pad / 2);
                root.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextSize(15);
                messageView.setTextColor(0xFF666666);
                messageView.setGravity(Gravity.CENTER);
                messageView.setPadding(pad, pad / 2, pad, pad);
                root.addView(messageView);
            }

            View line = new View(context);
            line.setBackgroundColor(0xFFDDDDDD);
            // One pixel high, not one dp, so the line stays hairline on every density.
            root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // Null text leaves out that button; with neither text the row is empty.
            if (negativeButtonText != null) {
                buttons.addView(makeButton(dialog, negativeButtonText, negativeButtonClickListener,
                        DialogInterface.BUTTON_NEGATIVE, pad));
            }
            // The vertical divider appears only when both buttons are present.
            if (negativeButtonText != null && positiveButtonText != null) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFDDDDDD);
                buttons.addView(divider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            if (positiveButtonText != null) {
                buttons.addView(makeButton(dialog, positiveButtonText, positiveButtonClickListener,
                        DialogInterface.BUTTON_POSITIVE, pad));
            }
            root.addView(buttons);

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets the rounded white background of root show
                // its corners.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            return dialog;
        }

        private TextView makeButton(final CustomDialog dialog, String text,
                                    final DialogInterface.OnClickListener listener, final int which, int pad) {
            TextView button = new TextView(context);
            button.setText(text);
            button.setTextSize(16);
            button.setTextColor(0xFF3F88E6);
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
            // Zero width with weight 1 splits the row equally between the buttons.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener the dialog stays open unless the listener closes it; without
                    // one the click only closes the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }
    }
}
