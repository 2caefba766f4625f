/* Stand-in for the canyinghao "CanRefreshLayout" pull-to-refresh container (not the original
 * library): a vertical layout that takes its content child from XML (the one child, or the one
 * with id can_content_view when there are several) and puts its own header text above it. A
 * downward drag while the content is scrolled to its top opens the header; released beyond the
 * threshold it calls OnRefreshListener.onRefresh() and stays open until refreshComplete().
 * autoRefresh() opens the header and calls onRefresh() at once. There is no pull-up loading. */
package com.canyinghao.canrefresh;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CanRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    private final int threshold;
    private final int maxHeaderHeight;
    private TextView header;
    private View content;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float startY;
    /** Kept for the callers' setLoadMoreEnabled(false); this stand-in offers no pull-up loading. */
    private boolean loadMoreEnabled;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * density);
        maxHeaderHeight = (int) (120 * density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildCount() > 0 ? getChildAt(0) : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ("can_content_view".equals(idName(child))) {
                content = child;
            }
        }
        header = new TextView(getContext());
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /** Opens the header and starts a refresh as if the user had pulled. */
    public void autoRefresh() {
        if (!refreshing) {
            startRefresh();
        }
    }

    /** Ends the refresh and closes the header. */
    public void refreshComplete() {
        refreshing = false;
        setHeaderHeight(0, null);
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(threshold, "正在刷新...");
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void setHeaderHeight(int height, String text) {
        if (header == null) {
            return;
        }
        header.getLayoutParams().height = height;
        if (text != null) {
            header.setText(text);
        }
        header.requestLayout();
    }

    private boolean contentCanScrollUp() {
        return content != null && content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && ev.getY() - startY > touchSlop && !contentCanScrollUp()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return !refreshing;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                if (!dragging && !refreshing && dy > touchSlop && !contentCanScrollUp()) {
                    dragging = true;
                }
                if (dragging) {
                    int h = Math.max(0, Math.min(maxHeaderHeight, (int) (dy / 2)));
                    setHeaderHeight(h, h >= threshold ? "释放立即刷新" : "下拉刷新");
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (header.getLayoutParams().height >= threshold) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0, null);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
