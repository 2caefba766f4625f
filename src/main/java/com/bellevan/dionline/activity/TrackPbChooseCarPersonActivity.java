/*
 * Lets the user pick one vehicle from a server-fetched list, narrow it by plate text, and hand the
 * choice back to the calling screen. On creation it reads the token and role from shared
 * preferences and picks the endpoint by role. It then wires the list, the filter box and the two
 * back controls, and starts a refresh. Each refresh waits one second, posts the token, stores the
 * returned vehicles in carlist and reruns the filter, which copies matches into carListTem and
 * shows them through a fresh CarListAdapterTem. Tapping a row puts the plate under "vehicleNum"
 * and the object id under "carNo", sets result code 12222 and finishes.
 */
package com.bellevan.dionline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.CarListBean_New;
import com.bellevan.dionline.bean.CatsList;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Registers itself as the refresh listener, so pull-to-refresh and autoRefresh both end up in
 * onRefresh.
 */
public class TrackPbChooseCarPersonActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener {
    /**
     * First adapter, backed by carlist; replaced by a CarListAdapterTem on the first loadData that
     * finds carlist non-empty.
     */
    private CarListAdapter adapter;
    private LayoutAnimationController lac;
    private String token;
    /**
     * Full vehicle list from the last successful non-empty response; replaced wholesale, never
     * merged, in getAllCarListNew.
     */
    private List<CarListBean_New.GroupVehicleListBean> carlist = new ArrayList<>();
    /**
     * Subset of carlist whose plate contains the current filter text; cleared and rebuilt by each
     * loadData.
     */
    private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<>();
    private SpotsDialog sportdialog;
    private String role;
    /**
     * Vehicle-list endpoint chosen in initView from role; it must be set before getAllCarListNew
     * runs, which the order in initView ensures.
     */
    private String Url_GJHF;
    /**
     * Rows for CarAdapterOld; carlisttem_old below feeds CarAdapterGXTem.
     */
    private List<CatsList.DataBean> carlist_old = new ArrayList<>();
    private List<CatsList.DataBean> carlisttem_old = new ArrayList<>();

    @BindView(R.id.refresh)
    CanRefreshLayout refresh;
    @BindView(R.id.can_content_view)
    ListView canContentView;
    @BindView(R.id.loading_layout)
    LoadingLayout loadingLayout;
    @BindView(R.id.icon_return)
    ImageView icon_return;
    @BindView(R.id.et_filter)
    EditText et_filter;
    @BindView(R.id.tv_return)
    TextView tv_return;

    private String sessionId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        ButterKnife.bind(this);
        initView();


    }

    private void initView() {
        sessionId = (String) SharedPreferencesUtil.getData(getApplicationContext(), "sessionId", "");
        canContentView = (ListView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        token = (String) SharedPreferencesUtil.getData(this, "token", "");
        role = (String) SharedPreferencesUtil.getData(this, "role", "");
        sportdialog = new SpotsDialog(this);
        role = (String) SharedPreferencesUtil.getData(this, "role", "");
        // Role "3.0_user" selects the first host; any other value, including the empty default,
        // selects the second.
        if (role.equals("3.0_user")) {
            Url_GJHF = "http://203.0.113.1:8542/app/vehicleUserApp/vehicle/getAllVehicle.do";
        } else {
            Url_GJHF = "http://203.0.113.2:7288/app/vehicleUserApp/vehicle/getAllVehicle.do";
        }
        Log.e("DIOnline_role", Url_GJHF);

        // Starts with CarListAdapter over the still-empty carlist; loadData later swaps in
        // CarListAdapterTem.
        adapter = new CarListAdapter();
        canContentView.setAdapter(adapter);

        refresh.setOnRefreshListener(this);
        // Only pull-to-refresh is used; the list is fetched whole, with no paging.
        refresh.setLoadMoreEnabled(false);
        lac = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.item_anim_in));
        // Both return controls finish without setResult, so the caller gets the default cancelled
        // result and no vehicle extras.
        icon_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the cursor at the end after each edit; every change re-filters the local
                // carlist with the trimmed text and makes no network call.
                et_filter.setSelection(editable.length());
                loadData(et_filter.getText().toString().trim());
            }
        });


        // Called after the listener is registered so the refresh it starts reaches onRefresh and
        // loads the first list.
        refresh.autoRefresh();


    }


    /**
     * Rebuilds carListTem from every vehicle in carlist whose plate contains str. Matching is
     * case-sensitive, and an empty str matches every plate, so an empty filter shows the whole
     * list. For example, filter "A1" over plates "A123" and "B456" keeps only "A123". When carlist
     * is empty nothing is touched and the current adapter stays.
     */
    private void loadData(String str) {
        if (carlist.size() > 0) {
            carListTem.clear();
            String vehicleName;
            for (int i = 0; i < carlist.size(); i++) {
                vehicleName = carlist.get(i).getVehicleNum();
                if (vehicleName.contains(str)) {
                    carListTem.add(carlist.get(i));
                }
            }
            // A new adapter per call makes the ListView redraw from carListTem, and its click
            // handlers index carListTem so positions match the shown rows.
            CarListAdapterTem carlistadaper = new CarListAdapterTem();
            canContentView.setAdapter(carlistadaper);

        }


    }


    /**
     * Waits one second through a main-thread Handler, then sends the request and ends the refresh
     * indicator at once; the rows change later, when the response arrives.
     */
    @Override
    public void onRefresh() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                getAllCarListNew("");
                refresh.refreshComplete();
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }


    /**
     * Posts the token to Url_GJHF and parses the reply into CarListBean_New through
     * JsonGenericsSerializator.
     */
    void getAllCarListNew(String groupId) {
        OkHttpUtils.post().url(Url_GJHF).addParams("token", token).build().
                execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a failed request the spots dialog is dismissed and a toast is shown;
                        // carlist keeps its previous contents.
                        sportdialog.dismiss();
                        ToastUtils.showText(TrackPbChooseCarPersonActivity.this, "请检查网络是否开启");
                    }

                    @Override
                    public void onResponse(CarListBean_New response, int id) {
                        // Code 0 is handled as success; any other code shows the server's message
                        // and leaves carlist unchanged.
                        if (response.getCode() == 0) {
                            Log.e("DIOnline获取到的车辆列表", "" + response.getGroupVehicleList().size());
                            // An empty vehicle list is ignored, so the previous list and filter
                            // result stay on screen.
                            if (response.getGroupVehicleList().size() > 0) {
                                carlist.clear();
                                // The field now refers to the response's list, so later filters
                                // and adapters read that object.
                                carlist = response.getGroupVehicleList();

                                // Reapplies whatever is typed in the filter box so a refresh does
                                // not drop the user's filter.
                                loadData(et_filter.getText().toString().trim()); // 按筛选框里的车牌号显示刷新后的列表
                            }
                        } else {
                            ToastUtils.showText(TrackPbChooseCarPersonActivity.this, response.getMsg());
                        }

                    }

                    @Override
                    public void onBefore(Request request, int id) {
                    }


                });

    }

    /**
     * Renders carlist directly; in use only until the first loadData swaps adapters.
     */
    private class CarListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (carlist.size() > 0) {
                return carlist.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CarListAdapter.ViewHolder viewHolder;
            // Inflates and wires a row only when no recycled view is supplied; the holder goes
            // into the view's tag so reused rows skip the lookups.
            if (convertView == null) {
                viewHolder = new CarListAdapter.ViewHolder();
                convertView = LayoutInflater.from(TrackPbChooseCarPersonActivity.this).
                        inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(viewHolder);

                viewHolder.itemLayout = convertView.findViewById(R.id.item_layout);
                viewHolder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                viewHolder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);

                // The listener is attached once per inflated view and survives reuse for other
                // rows, so it reads the current position from the tag set at the end of getView
                // instead of capturing it.
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline","数据11");
                        Intent intent = new Intent();
                        int position = Integer.parseInt(v.getTag().toString());
                        CarListBean_New.GroupVehicleListBean carInstance = carlist.get(position);
                        intent.putExtra("vehicleNum", carInstance.getVehicleNum());
                        intent.putExtra("carNo", carInstance.getObjectID() + "");
                        Log.e("dionline", carInstance.getObjectID() + "11111111");
                        Log.e("dionline", carInstance.getVehicleNum() + "2222222");
                        // Returns the chosen plate and the object id, turned into a string, under
                        // result code 12222, then closes the screen.
                        setResult(12222, intent);
                        finish();


                    }
                });


            } else {
                viewHolder = (CarListAdapter.ViewHolder) convertView.getTag();
            }
            // Status 0 shows the offline icon and 1 the running icon; any other value sets no
            // image, so a recycled row keeps the icon of the row it showed before.
            CarListBean_New.GroupVehicleListBean instance = carlist.get(position);
            //将车辆在线状态为离线
            if (instance.getIsOnline() == 0) {
                viewHolder.statusImgView.setImageResource(R.mipmap.caroffline);
            }
            //将车辆在线状态为在线
            else if (instance.getIsOnline() == 1) {
                viewHolder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            viewHolder.carLinceplateView.setText(instance.getVehicleNum());
            // Stored as a string on every bind, including for reused views, and parsed back by the
            // click listener.
            viewHolder.itemLayout.setTag(position + "");
            return convertView;
        }

        /**
         * Caches the three child views of one inflated row.
         */
        private class ViewHolder {
            private View itemLayout;
            private ImageView statusImgView;
            private TextView carLinceplateView;
        }
    }


    // Logs long content in chunks so that no single logcat line gets truncated.
    public static void logLong(String tag, String content) {
        // Each chunk holds 2001 minus the tag length characters; with a 3-character tag and 4000
        // characters of content it logs 1998, 1998 and then the last 4.
        int offset = 2001 - tag.length();
        while (content.length() > offset) {
            String logContent = content.substring(0, offset);
            content = content.substring(offset);
            Log.i(tag, logContent);
        }
        Log.i(tag, content);
    }


    /**
     * Same row layout, status icons and click result as CarListAdapter, but over carlist_old,
     * reading getLicencePlate and getObjectId of CatsList.DataBean.
     */
    class CarAdapterOld extends BaseAdapter {
        @Override
        public int getCount() {
            if (carlist_old.size() > 0) {
                return carlist_old.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(TrackPbChooseCarPersonActivity.this).
                        inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(viewHolder);

                viewHolder.itemLayout = convertView.findViewById(R.id.item_layout);
                viewHolder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                viewHolder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);

                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline","临时数据11");
                        Intent intent = new Intent();
                        // Position comes from the tag set during binding, because this listener is
                        // shared by every row the view is reused for.
                        int position = Integer.parseInt(v.getTag().toString());
                        CatsList.DataBean carInstance = carlist_old.get(position);
                        intent.putExtra("vehicleNum", carInstance.getLicencePlate());
                        intent.putExtra("carNo", carInstance.getObjectId() + "");
                        Log.e("dionline", carInstance.getObjectId() + "2222222");
                        setResult(12222, intent);
                        finish();


                    }
                });


            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Status values other than 0 or 1 set no image, leaving a recycled row's earlier icon.
            CatsList.DataBean instance = carlist_old.get(position);
            //将车辆在线状态为离线
            if (instance.getIsOnline() == 0) {
                viewHolder.statusImgView.setImageResource(R.mipmap.caroffline);
            }
            //将车辆在线状态为在线
            else if (instance.getIsOnline() == 1) {
                viewHolder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            viewHolder.carLinceplateView.setText(instance.getLicencePlate());
            viewHolder.itemLayout.setTag(position + "");
            return convertView;
        }

        private class ViewHolder {
            private View itemLayout;
            private ImageView statusImgView;
            private TextView carLinceplateView;
        }
    }

    /**
     * Works like CarAdapterOld, but its rows and click lookups use carlisttem_old.
     */
    private class CarAdapterGXTem extends BaseAdapter {
        @Override
        public int getCount() {
            if (carlisttem_old.size() > 0) {
                return carlisttem_old.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(TrackPbChooseCarPersonActivity.this).
                        inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(viewHolder);

                viewHolder.itemLayout = convertView.findViewById(R.id.item_layout);
                viewHolder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                viewHolder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);

                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline","临时数据11");
                        Intent intent = new Intent();
                        int position = Integer.parseInt(v.getTag().toString());
                        CatsList.DataBean carInstance = carlisttem_old.get(position);
                        intent.putExtra("vehicleNum", carInstance.getLicencePlate());
                        intent.putExtra("carNo", carInstance.getObjectId() + "");
                        Log.e("dionline", carInstance.getObjectId() + "2222222");
                        setResult(12222, intent);
                        finish();


                    }
                });


            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Binding and the click handler both index carlisttem_old, so the returned vehicle
            // matches the tapped row.
            CatsList.DataBean instance = carlisttem_old.get(position);
            //将车辆在线状态为离线
            if (instance.getIsOnline() == 0) {
                viewHolder.statusImgView.setImageResource(R.mipmap.caroffline);
            }
            //将车辆在线状态为在线
            else if (instance.getIsOnline() == 1) {
                viewHolder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            viewHolder.carLinceplateView.setText(instance.getLicencePlate());
            viewHolder.itemLayout.setTag(position + "");
            return convertView;
        }

        private class ViewHolder {
            private View itemLayout;
            private ImageView statusImgView;
            private TextView carLinceplateView;
        }

    }

    /**
     * Shows carListTem, the filtered subset; a new instance is created and attached by every
     * loadData.
     */
    private class CarListAdapterTem extends BaseAdapter {
        @Override
        public int getCount() {
            if (carListTem.size() > 0) {
                return carListTem.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(TrackPbChooseCarPersonActivity.this).
                        inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(viewHolder);

                viewHolder.itemLayout = convertView.findViewById(R.id.item_layout);
                viewHolder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                viewHolder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);

                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline","临时数据11");
                        Intent intent = new Intent();
                        int position = Integer.parseInt(v.getTag().toString());
                        // Indexes carListTem, not carlist, so a tapped row returns the filtered
                        // vehicle at that position.
                        CarListBean_New.GroupVehicleListBean carInstance = carListTem.get(position);
                        intent.putExtra("vehicleNum", carInstance.getVehicleNum());
                        intent.putExtra("carNo", carInstance.getObjectID() + "");
                        Log.e("dionline", carInstance.getObjectID() + "2222222");
                        setResult(12222, intent);
                        finish();


                    }
                });


            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // As in CarListAdapter, statuses other than 0 or 1 leave the recycled row's previous
            // icon in place.
            CarListBean_New.GroupVehicleListBean instance = carListTem.get(position);
            //将车辆在线状态为离线
            if (instance.getIsOnline() == 0) {
                viewHolder.statusImgView.setImageResource(R.mipmap.caroffline);
            }
            //将车辆在线状态为在线
            else if (instance.getIsOnline() == 1) {
                viewHolder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            viewHolder.carLinceplateView.setText(instance.getVehicleNum());
            viewHolder.itemLayout.setTag(position + "");
            return convertView;
        }

        private class ViewHolder {
            private View itemLayout;
            private ImageView statusImgView;
            private TextView carLinceplateView;
        }
    }

}
