/*
 * Lets a listener react to a tap on the right compound drawable of a text field. onTouchEvent
 * checks each finger-up against that drawable's horizontal strip. When the tap lands there, it
 * calls the listener set through setDrawableClick and consumes the event instead of passing it on.
 */
package com.bellevan.dionline.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText whose right compound drawable (e.g. a clear icon) reports a tap to a listener. */
public class ImgEditText extends EditText {

    public interface IMyRightDrawableClick {
        void rightDrawableClick();
    }

    private IMyRightDrawableClick mRightDrawableClick;

    public ImgEditText(Context context) {
        super(context);
    }

    public ImgEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImgEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClick(IMyRightDrawableClick rightDrawableClick) {
        this.mRightDrawableClick = rightDrawableClick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mRightDrawableClick != null) {
            // Index 2 of getCompoundDrawables is the right drawable (the order is left, top,
            // right, bottom). Without a right drawable, every touch goes to the normal EditText
            // handling.
            Drawable right = getCompoundDrawables()[2];
            if (right != null) {
                // The hit strip starts where the drawable begins, measured in from the right edge
                // past the padding. For example, width 300, right padding 10 and icon 24 give x
                // from 266 to 300. Only x is tested, so a tap at any height in that strip counts.
                int drawableLeft = getWidth() - getPaddingRight() - right.getBounds().width();
                if (event.getX() >= drawableLeft && event.getX() <= getWidth()) {
                    mRightDrawableClick.rightDrawableClick();
                    // Returning true keeps the finger-up from reaching the EditText's own
                    // handling.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
