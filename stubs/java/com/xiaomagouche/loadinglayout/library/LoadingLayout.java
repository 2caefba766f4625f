/* Stand-in for the xiaomagouche "LoadingLayout" (not the original library): a FrameLayout that
 * holds its content child from XML. This project's code only binds it and shows or hides it with
 * setVisibility, so the loading/empty/error states of the library are not offered here. */
package com.xiaomagouche.loadinglayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LoadingLayout extends FrameLayout {

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
