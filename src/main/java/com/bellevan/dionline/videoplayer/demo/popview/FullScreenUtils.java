/*
 * Toggles immersive full screen on the activity's decor view by flipping three system UI flags.
 */
package com.bellevan.dionline.videoplayer.demo.popview;

import android.app.Activity;
import android.view.View;

/**
 * 全屏切换：隐藏或恢复状态栏和导航栏。
 */
public class FullScreenUtils {

    /**
     * 每调用一次切换一次：隐藏状态栏、导航栏（沉浸模式，边缘滑动可临时呼出），再调用则恢复。
     */
    public static void toggleHideyBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // XOR flips each flag on its own, so a second call clears what the first call set.
        uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
