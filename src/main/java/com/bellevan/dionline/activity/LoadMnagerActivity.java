/*
 * Shows a filterable list of vehicle load records fetched by POST from a server. The header icon
 * toggles a filter panel where the user picks a vehicle on a separate chooser screen (its reply
 * sets objectId in onActivityResult) and picks begin and end dates with two date pickers.
 * Confirming the filter or pulling to refresh calls initData, which posts the token, objectId and
 * both date texts; on code 0 it replaces loadMangagerList and installs a fresh adapter. The
 * adapter reads loadMangagerList directly, so the list is replaced before the adapter is set.
 */
package com.bellevan.dionline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.LoadManagerBean;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.bellevan.dionline.view.CustomDatePicker;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

public class LoadMnagerActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener{
    @BindView(R.id.icon_loadmanager) ImageView image_loadmanager;
    @BindView(R.id.ly_position) LinearLayout ly_position;
    @BindView(R.id.loading_layout) LoadingLayout loadingLayout;
    @BindView(R.id.checkcar)TextView checkcar;//选择车辆
    @BindView(R.id.begintime)TextView mBeginTime;//开始时间
    @BindView(R.id.endtime)TextView mEndTime;//结束时间
    @BindView(R.id.tv_sure)TextView tvSure;//确定选择
    @BindView(R.id.can_content_view)ListView canContentView;
    @BindView(R.id.refresh)CanRefreshLayout refresh;
    @BindView(R.id.tv_add)TextView tv_add;
    @BindView(R.id.icon_return_load)ImageView icon_return_load;
    @BindView(R.id.delete)ImageView delete;

    /**
     * Begin and end date pickers, both built in initDatePicker before any click listener can open
     * them.
     */
    private CustomDatePicker customDatePicker1,customDatePicker2;
    private String token;
    /**
     * Vehicle id posted as objectID: it is set from the chooser reply, and initData resets it to 0
     * whenever the vehicle label shows the placeholder text, so clearing the label drops the
     * vehicle filter.
     */
    private int objectId;
    private LayoutAnimationController lac;
    private LoadManagerAdapter loadManagerAdapter;
    /**
     * Rows shown by LoadManagerAdapter. It starts empty, so getCount returns 0 before the first
     * load, and each successful response replaces it rather than appending to it.
     */
    private ArrayList<LoadManagerBean.DataBean> loadMangagerList = new ArrayList<LoadManagerBean.DataBean>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loadmanager);
        // Binding fills the @BindView fields through LoadMnagerActivity_ViewBinding and must come
        // before initView, which registers listeners on those views.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        image_loadmanager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideshowCondition();
            }
        });
        // Defaults to an empty string when no token is stored; it is read once here and reused by
        // every request initData sends.
        token = (String) SharedPreferencesUtil.getData(getApplicationContext(), "token","" );
        //初始话控件
        initHideShowOperate();
        // 初始化内容面板
        initContentView();


    }

    @Override
    public void onRefresh() {
        // The Handler uses the calling thread's looper and waits one second before reloading;
        // refreshComplete runs right after initData starts its asynchronous request, not when the
        // response arrives.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                initData();
                refresh.refreshComplete();
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the chooser started with request code 10001 that replies with result code
        // 1002; any other result leaves objectId and the label unchanged. The id falls back to 0
        // when the extra is absent.
        if(requestCode == 10001 && resultCode == 1002){
            objectId = data.getIntExtra("objectId", 0);
            String licencePlate = data.getStringExtra ("licencePlate");
            checkcar.setText(licencePlate);
        }
    }

    private void initContentView() {
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        // 刷新
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        // This activity is the refresh listener, so a pull runs onRefresh; load-more is turned
        // off, so only pull-to-refresh applies.
        refresh.setOnRefreshListener(this);
        // 不加载更多
        refresh.setLoadMoreEnabled(false);


        // 定义展现时的动画效果
        lac = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.item_anim_in));
    }
    /**
     * The date pickers are created first because the begin and end field listeners call them.
     */
    private void initHideShowOperate() {
        // 初始化查询条件选择器
        initDatePicker();
        checkcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoadMnagerActivity.this,ChoseCarNewActivity_NewVersion.class);
                startActivityForResult(intent,10001);
            }
        });
        mBeginTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDatePicker1.show(mBeginTime.getText().toString());
            }
        });
        mEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDatePicker2.show(mEndTime.getText().toString());
            }
        });
        // Reloads with the current filters, then leaves the same state as the second branch of
        // hideshowCondition: panel GONE, results VISIBLE.
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷新数据
                initData();
                //隐藏区域
                ly_position.setVisibility(View.GONE);
                //显示出主页面
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到添加页面
                Intent intent = new Intent();
                intent.setClass(LoadMnagerActivity.this,AddActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
        icon_return_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restoring the placeholder text clears the vehicle filter, because initData
                // checks for this exact string and resets objectId to 0.
                checkcar.setText("查找车辆");
            }
        });
    }

    /**
     * Posts token, objectId as a decimal string and the two date field texts, which hold only the
     * yyyy-MM-dd part. A non-zero response code or an error leaves the list and adapter as they
     * were.
     */
    private void initData() {

        // Checks the label instead of a flag, so any label text other than this string keeps the
        // last chosen objectId.
        if (checkcar.getText().toString().equals("查找车辆")){
            objectId = 0;
        }

        OkHttpUtils.post()
                .url("http://203.0.113.18:8542/app/cargoVehicleLoad/getList")
                .addParams("token", token)
                .addParams("objectID", objectId+"")
                .addParams("beginTime", mBeginTime.getText().toString())
                .addParams("endTime", mEndTime.getText().toString())
                .build()
                .execute(new GenericsCallback<LoadManagerBean>(new JsonGenericsSerializator()) {


            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(LoadManagerBean response,int id) {
                if (response.getCode() == 0){
                    // The result of getData is cast to ArrayList and replaces the field, so the
                    // adapter created next sees only this response.
                    loadMangagerList = (ArrayList<LoadManagerBean.DataBean>) response.getData();

                    // An empty result still installs a new adapter so the old rows disappear, and
                    // adds a no-data toast.
                    if (loadMangagerList.size() == 0){
                        loadManagerAdapter = new LoadManagerAdapter();
                        canContentView.setAdapter(loadManagerAdapter);
                        ToastUtils.showText(LoadMnagerActivity.this,"暂无数据");

                    }else{
                        loadManagerAdapter = new LoadManagerAdapter();
                        canContentView.setAdapter(loadManagerAdapter);
                    }

                }



            }
        });
    }


    private void hideshowCondition() {

        // When the panel is GONE it becomes VISIBLE and the results go INVISIBLE, which keeps
        // their layout space; otherwise the panel is hidden and the results shown.
        if (ly_position.getVisibility()== View.GONE){
            ly_position.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
        }else{
            ly_position.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }

    }
    private void initDatePicker() {
        // Fields show dates only: each timestamp is split on its space and the first part kept, so
        // "yyyy-MM-dd HH:mm" text becomes its yyyy-MM-dd part.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        mBeginTime.setText(now.split(" ")[0]);

        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                mBeginTime.setText(time.split(" ")[0]);

            }
        }, "2010-01-01 00:00", getLastWeekTime());

        customDatePicker1.showSpecificTime(false); // 不显示时和分
        customDatePicker1.setIsLoop(true); // 允许循环滚动
        // The default range is the last seven days: begin is today minus seven days, end is today.
        mBeginTime.setText(getLastWeekTime().split(" ")[0]);
        mEndTime.setText(now.split(" ")[0]);
        customDatePicker2 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                mEndTime.setText(time.split(" ")[0]);
            }
        }, "2010-01-01 00:00", now);
        customDatePicker2.showSpecificTime(false); // 不显示时和分
        customDatePicker2.setIsLoop(true); // 允许循环滚动

    }
    /**
     * Returns now minus seven calendar days as yyyy-MM-dd HH:mm:ss. Calendar.add rolls across
     * month and year boundaries, e.g. the 3rd of March in a non-leap year gives the 24th of
     * February.
     */
    private String getLastWeekTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -7);//往前推七天
        String out = sdf.format(calendar.getTime());
        System.out.println("过去七天："+out);
        Log.e("yunweibao",out);
        return out;

    }

    /**
     * Reads the outer loadMangagerList on every call instead of keeping its own copy; initData
     * creates a new adapter each time it replaces the list.
     */
    class LoadManagerAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return loadMangagerList.size();
        }

        @Override
        public Object getItem(int position) {
            return loadMangagerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call without using convertView, so no row views are
            // recycled.
            View view = View.inflate(getApplicationContext(), R.layout.listview_loadmanager,null);
            TextView carnum_info = (TextView) view.findViewById(R.id.carnum);
            TextView dunwei_info = (TextView) view.findViewById(R.id.dunwei);
            TextView lurutime_info = (TextView) view.findViewById(R.id.lurutime);
            TextView luruperson_info = (TextView) view.findViewById(R.id.luruperson);

            carnum_info.setText("车牌号:  "+loadMangagerList.get(position).getVehicleNum());
            dunwei_info.setText("吨位 :  "+loadMangagerList.get(position).getTonnage());
            luruperson_info.setText("录入人 ：  "+loadMangagerList.get(position).getRegisterUser());
            lurutime_info.setText("录入时间 ：  "+loadMangagerList.get(position).getRegisterTimeStr());

            return view;
        }
    }
}
