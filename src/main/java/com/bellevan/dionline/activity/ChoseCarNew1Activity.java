/*
 * Hosts a two-tab vehicle picker: "所有" shows AllCarFragment and "在线" shows OnlineCarFragment
 * inside a ViewPager that is linked to a TabLayout. initView wires the back icon and a search box
 * whose right-hand icon clears its text. It then builds the matching title and fragment lists,
 * attaches the adapter, and styles the tab strip with dividers and indicator margins.
 */
package com.bellevan.dionline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.fragment.AllCarFragment;
import com.bellevan.dionline.fragment.OnlineCarFragment;
import com.bellevan.dionline.tools.Utils;
import com.bellevan.dionline.view.ImgEditText;

import java.util.ArrayList;
import java.util.List;

public class ChoseCarNew1Activity extends BaseActivity {

    /**
     * mTitleList and listFragment are parallel: the title at index i labels the fragment at index
     * i, so both must be filled in the same order.
     */
    private List<String> mTitleList = new ArrayList<>();
    private List<Fragment> listFragment = new ArrayList<>();

    private ViewPager vpView;
    private TabLayout tabs;


    private ImgEditText et_user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chosecar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        initView();

    }

    private void initView() {

        ImageView icon_return_chosecar = (ImageView) findViewById(R.id.ic_return_chosecar);

        //搜索框
        et_user = (ImgEditText) findViewById(R.id.et_name);
        // Tapping the box's right-hand icon empties it; this activity reads the box's text nowhere
        // else.
        et_user.setDrawableClick(new ImgEditText.IMyRightDrawableClick() {
            @Override
            public void rightDrawableClick() {
                et_user.setText("");

            }
        });
        tabs = (TabLayout) this.findViewById(R.id.tabs);
        vpView = (ViewPager) this.findViewById(R.id.vp_view);

        icon_return_chosecar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoseCarNew1Activity.this.finish();
            }
        });

        mTitleList.add("所有");
        mTitleList.add("在线");
        listFragment.add(new AllCarFragment());
        listFragment.add(new OnlineCarFragment());


        tabs.setTabMode(TabLayout.MODE_FIXED);

        MyOrderAdapter m = new MyOrderAdapter(getSupportFragmentManager());
        vpView.setAdapter(m);
        // Called after setAdapter, so the tabs take their labels from getPageTitle.
        tabs.setupWithViewPager(vpView);


        // The TabLayout's first child is cast to LinearLayout so it can draw a divider between the
        // tabs.
        LinearLayout linearLayout = (LinearLayout) tabs.getChildAt(0);
        //    设置分割线的样式
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        //      设置分割线的drawable
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
        //      设置分割线的Padding
        linearLayout.setDividerPadding(25);

        Utils.setIndicator(tabs, 65, 65);//第一是外部控件 第二是 内部的指示线的 左右外间距


    }

    /**
     * Serves the prebuilt fragments from listFragment; page count and titles follow the two
     * parallel lists.
     */
    class MyOrderAdapter extends FragmentPagerAdapter {
        public MyOrderAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return listFragment.get(arg0);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);


        }


        @Override
        public int getCount() {
            return listFragment.size();
        }
    }

}
