/*
 * A bottom-anchored popup menu for an Activity. init reads the screen size and the top of the
 * visible frame, sizes the popup to full width and two thirds of the height, inflates the menu
 * layout and collects its nine entry views. showMoreWindow then slides each entry up from below,
 * one after another, and shows the popup. Tapping an entry starts the matching activity and
 * dismisses the window. init must run before showMoreWindow, because layout, kickAnimator and the
 * entry list are filled there. blur caches a small blurred snapshot of the activity's window, and
 * destroy recycles the bitmaps it holds.
 */
package com.bellevan.dionline.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bellevan.dionline.R;
import com.bellevan.dionline.activity.GroupMinitorActivity;
import com.bellevan.dionline.activity.LoadMnagerActivity;
import com.bellevan.dionline.activity.TingbanActivity;
import com.bellevan.dionline.activity.WeiLanActivity;
import com.bellevan.dionline.activity.WindowAlarmQueryActivity;
import com.bellevan.dionline.activity.WindowGuiJiHF;
import com.bellevan.dionline.activity.WindowMileageActivity;
import com.bellevan.dionline.activity.WindowOilManagerActivity;
import com.bellevan.dionline.activity.WindowWorkTimeActivity;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;

import java.util.ArrayList;

public class MoreWindow extends PopupWindow implements View.OnClickListener{

    private String TAG = MoreWindow.class.getSimpleName();

    Activity mContext;

    private LinearLayout layout;

    /**
     * Holds the decor view's drawing cache captured by blur.
     */
    private Bitmap mBitmap = null;
    /**
     * Blurred, downscaled snapshot; once set, blur returns it as is until destroy clears it.
     */
    private Bitmap overlay = null;
    private int mWidth;
    private int mHeight;
    /**
     * Set by init from the top edge of the window's visible display frame, in pixels.
     */
    private int statusBarHeight;

    private KickBackAnimator kickAnimator;

    private android.os.Handler mHandler = new Handler();

    /**
     * Reassigned on every pass of the loop in showAnimation, so afterwards it refers only to the
     * last entry's animator.
     */
    private ValueAnimator fadeAnim;

    /**
     * Filled by init; each call to init appends the nine entries again.
     */
    private ArrayList<View> views = new ArrayList<View>();
    public MoreWindow(Activity context) {
        this.mContext = context;
    }

    public void init() {
        Rect frame = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;

        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;

        kickAnimator = new KickBackAnimator();
        // Used as the TypeEvaluator of each entry's translationY animator in showAnimation.
        kickAnimator.setDuration(100f);

        setWidth(mWidth);
        // Integer math. On a 1920 px high display the popup is 1920 * 2 / 3 = 1280 px tall.
        setHeight(mHeight * 2 / 3);

        layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.center_music_more_window, null);
        setContentView(layout);

        //初始化界面控件的点击事件
        View v_close = layout.findViewById(R.id.center_music_window_close);
        View moreWindow_local = layout.findViewById(R.id.more_window_local);
        View moreWindow_online = layout.findViewById(R.id.more_window_online);
        View moreWindow_delete = layout.findViewById(R.id.more_window_delete);
        View moreWindow_collect = layout.findViewById(R.id.more_window_collect);
        View moreWindow_auto = layout.findViewById(R.id.more_window_auto);
        View moreWindow_external = layout.findViewById(R.id.more_window_external);
        View moreWindow_loadmanager = layout.findViewById(R.id.more_loadmanager);
        View moreWindow_weilan = layout.findViewById(R.id.more_window_weilan);
        View moreWindow_tingban = layout.findViewById(R.id.more_window_tingban);
        // The order of insertion sets the stagger. The first entry starts at 0 ms and the ninth at
        // 8 * 40 = 320 ms.
        views.add(moreWindow_local);
        views.add(moreWindow_online);
        views.add(moreWindow_delete);
        views.add(moreWindow_collect);
        views.add(moreWindow_auto);
        views.add(moreWindow_external);
        views.add(moreWindow_loadmanager);
        views.add(moreWindow_weilan);
        views.add(moreWindow_tingban);

        v_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only dismisses when the popup is open.
                if (isShowing()) {
                    closeAnimation(layout);
                }

            }
        });
    }


    /**
     * Returns the cached overlay if there is one. Otherwise it captures the decor view's drawing
     * cache, draws it into a bitmap one eighth the size, then blurs that with radius 10. For
     * example, a 1080x1920 capture gives a 135x240 overlay.
     */
    private Bitmap blur() {
        if (null != overlay) {
            return overlay;
        }
        long startMs = System.currentTimeMillis();

        View view = mContext.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        mBitmap = view.getDrawingCache();

        float scaleFactor = 8;
        float radius = 10;

        overlay = Bitmap.createBitmap((int) (mBitmap.getWidth() / scaleFactor),
                (int) (mBitmap.getHeight() / scaleFactor), Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(overlay);
        // Scaling the canvas by 1/8 lets the full-size capture be drawn at (0,0) and land exactly
        // in the small bitmap.
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);

        Paint paint = new Paint();
        // Bitmap filtering smooths the downscale instead of just picking pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(mBitmap, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, (int) radius, true);

        // Logs how many milliseconds the capture and blur took.
        Log.i(TAG, "blur time is:" + (System.currentTimeMillis() - startMs));
        return overlay;
    }

    // 设置窗口动画
    private Animation showAnimation1(View view, int fromY, int toY) {
        // Builds a 300 ms slide from fromY to toY, plus a 100 ms nudge from -10 to 2 px. Passing
        // true makes the children share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        // Y方向开始位置
        TranslateAnimation translateAnimation1 = new TranslateAnimation(0, 0,
                fromY, toY);
        translateAnimation1.setDuration(300);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0,
                -10, 2);
        translateAnimation2.setDuration(100);
        // The nudge runs from 250 to 350 ms, so it overlaps the last 50 ms of the slide.
        translateAnimation2.setStartOffset(250);
        animationSet.addAnimation(translateAnimation2);
        animationSet.addAnimation(translateAnimation1);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        return animationSet;

    }

    public void showMoreWindow(View view, int postion) {
        showAnimation(layout);
        // Set before showAtLocation, since PopupWindow applies these flags when it is shown.
        setOutsideTouchable(true);
        setFocusable(true);
        // Anchored bottom-left with no offset, so the two-thirds-height popup covers the lower
        // part of the screen.
        showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    // 显示窗口时的动画
    private void showAnimation(ViewGroup layout) {
        for (int i = 0; i < views.size(); i++) {
            final View child = views.get(i);
            child.setOnClickListener(this);
            // Hidden during its start delay. If it stayed visible it would first show at its
            // resting place, then jump down 600 px when its animator starts.
            child.setVisibility(View.INVISIBLE);
            // Moves each entry from 600 px below its layout position up to 0 over 300 ms, with the
            // kick-back evaluator shaping the values.
            fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 600, 0);
            fadeAnim.setDuration(300);
            fadeAnim.setEvaluator(kickAnimator);
            fadeAnim.setStartDelay(i * 40);
            fadeAnim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Shown only when its own delayed animation begins.
                    child.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            fadeAnim.start();

        }

    }

    // 关闭动画
    private void closeAnimation(ViewGroup layout) {
        // Clears any view Animation on the layout before dismissing. The ObjectAnimators on the
        // entries are not cancelled here.
        layout.clearAnimation();
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Each entry starts its activity from mContext and then closes the popup. The ids match
        // the entries registered in showAnimation.
        switch (v.getId()) {
            case R.id.more_window_local:
                Intent intent=new Intent();
                intent.setClass(mContext, GroupMinitorActivity.class);
                mContext.startActivity(intent);
                closeAnimation(layout);
                break;
            case R.id.more_window_online:
                Intent intent1=new Intent();
                intent1.setClass(mContext, WindowGuiJiHF.class);
                mContext.startActivity(intent1);
                closeAnimation(layout);
                break;
            case R.id.more_window_delete:
                Intent intent2=new Intent();
                intent2.setClass(mContext, WindowMileageActivity.class);
                mContext.startActivity(intent2);
                closeAnimation(layout);
                break;
            case R.id.more_window_collect:
                Intent intent3=new Intent();
                intent3.setClass(mContext, WindowWorkTimeActivity.class);
                mContext.startActivity(intent3);
                closeAnimation(layout);
                break;
            case R.id.more_window_auto:
                Intent intent4=new Intent();
                intent4.setClass(mContext, WindowOilManagerActivity.class);
                mContext.startActivity(intent4);
                closeAnimation(layout);
                break;
            case R.id.more_window_external:
                //报警统计
                Intent intent5=new Intent();
                intent5.setClass(mContext, WindowAlarmQueryActivity.class);
                mContext.startActivity(intent5);
                closeAnimation(layout);
                break;
            case R.id.more_loadmanager:
                //装载机车辆管理
                String role=(String) SharedPreferencesUtil.getData(mContext, "role", "");
                // Only the "new_plantform" role opens the loader management screen and closes the
                // popup. Any other value shows the toast and leaves the popup open.
                if(role.equals("new_plantform")) {
                    Intent intent6=new Intent();
                    intent6.setClass(mContext, LoadMnagerActivity.class);
                    mContext.startActivity(intent6);
                    closeAnimation(layout);
                }else{
                    ToastUtils.showText(mContext, "此功能权限只对3.0平台开放！");
                }

                break;
            case R.id.more_window_weilan:
                //围栏管理
                Intent intent7=new Intent();
                intent7.setClass(mContext, WeiLanActivity.class);
                mContext.startActivity(intent7);
                closeAnimation(layout);
                break;
            case R.id.more_window_tingban:
                Intent intent8=new Intent();
                intent8.setClass(mContext, TingbanActivity.class);
                mContext.startActivity(intent8);
                closeAnimation(layout);
                break;
        }
    }

    /**
     * Recycles and clears both bitmaps. It is safe to call when either is already null.
     */
    public void destroy() {
        if (overlay != null) {
            overlay.recycle();
            // Clearing the reference makes the next blur call build a new overlay instead of
            // returning a recycled bitmap.
            overlay = null;
            System.gc();
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
    }
}
