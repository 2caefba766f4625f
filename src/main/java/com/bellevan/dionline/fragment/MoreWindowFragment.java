/*
 * Gives the fragment an empty FrameLayout as its whole view, so the tab has a valid blank content
 * view while nothing is inflated or loaded.
 */
package com.bellevan.dionline.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 中间“弹窗按钮”页签的占位内容：该页签的点击被主页改为弹出 MoreWindow，本页没有自己的界面。
 */
public class MoreWindowFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
