/*
 * Hosts a three-tab vehicle picker for all, online and offline vehicles, each shown by its own
 * fragment in a ViewPager linked to a TabLayout. The fragments are created once in initView and
 * kept in listFragment, and the adapter's getItem returns those same instances. Tapping checkcar
 * reads the selected tab and the trimmed filter text, and loadData passes the text to that tab's
 * fragment through showMessageFromActivity.
 */
package com.bellevan.dionline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.CarListBean;
import com.bellevan.dionline.fragment.AllCarFragment;
import com.bellevan.dionline.fragment.OfflineCarFragment;
import com.bellevan.dionline.fragment.OnlineCarFragment;
import com.bellevan.dionline.tools.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoseCarNewActivity_NewVersion extends BaseActivity {

    private List<String> mTitleList = new ArrayList<>();

    private List<Fragment> listFragment = new ArrayList<>();

    public List<CarListBean.CarDetailBean> carDetailBean = new ArrayList<>();

    private ViewPager vpView;
    private TabLayout tabs;
    private EditText et_user,et_filter;
    private MyOrderAdapter adapter;
    private String token;
    private TextView checkcar;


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
        et_user = (EditText) findViewById(R.id.et_name);
        et_filter = (EditText) findViewById(R.id.et_filter);
        checkcar = (TextView) findViewById(R.id.checkcar);
        token = (String) SharedPreferencesUtil.getData(this, "token", "");

        tabs = (TabLayout) this.findViewById(R.id.tabs);
        vpView = (ViewPager) this.findViewById(R.id.vp_view);

        icon_return_chosecar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoseCarNewActivity_NewVersion.this.finish();
            }
        });

        // Titles and fragments are added in matching order at positions 0, 1 and 2; loadData's
        // casts rely on this order.
        mTitleList.add("所有车辆");
        mTitleList.add("在线");
        mTitleList.add("离线");
        listFragment.add(new AllCarFragment());
        listFragment.add(new OnlineCarFragment());
        listFragment.add(new OfflineCarFragment());

        adapter = new MyOrderAdapter(getSupportFragmentManager());
        vpView.setAdapter(adapter);
        tabs.setupWithViewPager(vpView);

        checkcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("DIOnline_页面",""+tabs.getSelectedTabPosition());
                // getSelectedTabPosition gives the index of the visible tab; loadData ignores any
                // value other than 0, 1 or 2.
                loadData(tabs.getSelectedTabPosition(), et_filter.getText().toString().trim());
            }
        });

    }

    /**
     * Sends the filter text to the fragment at the given tab. Example: position 1 with "A12" casts
     * item 1 to OnlineCarFragment and calls showMessageFromActivity("A12"); any other position
     * sends nothing.
     */
    private void loadData(int position, String licensePlate) {
        if (position == 0) {
            // getItem returns the instance stored in listFragment, so the cast only holds while
            // the add order above stays the same.
            AllCarFragment allCarFragment = (AllCarFragment) adapter.getItem(0);
            allCarFragment.showMessageFromActivity(licensePlate);

        } else if (position == 1) {
            OnlineCarFragment onlineCarFragment = (OnlineCarFragment) adapter.getItem(1);
            onlineCarFragment.showMessageFromActivity(licensePlate);
        } else if (position == 2) {
            OfflineCarFragment offlineCarFragment = (OfflineCarFragment) adapter.getItem(2);
            offlineCarFragment.showMessageFromActivity(licensePlate);
        }

    }

    /**
     * Serves the fragments stored in listFragment; page count and titles come from the two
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
