/*
 * Lets the user pick one vehicle from the list for their platform and hands the choice back to the
 * calling screen. The stored role picks both the server to query and which of two data models is
 * used: "old_plantform" works with CatsList records keyed by licence plate, and every other role
 * works with CarListBean_New records keyed by vehicle number. A pull-to-refresh, started
 * automatically once the views are set up, loads the full list into a master list. Typing in the
 * filter box copies matching entries into a second list shown by its own adapter. Tapping any row
 * returns the vehicle number and object id with result code 1221 and closes the screen.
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
 * Acts as its own refresh listener, so the refresh layout calls back into onRefresh both on a user
 * pull and on the automatic refresh at the end of initView.
 */
public class MileageChooseCarActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener {

    @BindView(R.id.can_content_view)
    ListView canContentView;
    @BindView(R.id.loading_layout)
    LoadingLayout loadingLayout;
    @BindView(R.id.refresh)
    CanRefreshLayout refresh;
    @BindView(R.id.icon_return)
    ImageView icon_return;
    @BindView(R.id.et_filter)
    EditText et_filter;
    @BindView(R.id.tv_return)
    TextView tv_return;

    /**
     * Master list for the non-old roles, replaced as a whole by each successful load;
     * CarListAdapter reads this field on every call, so swapping the reference and then notifying
     * is enough to redraw.
     */
    private List<CarListBean_New.GroupVehicleListBean> carlist = new ArrayList<>();
    /**
     * Filtered subset of carlist, rebuilt from scratch on each filter change and shown through
     * CarListAdapterTem.
     */
    private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<>();


    private CarListAdapter adapter;
    private LayoutAnimationController layoutAnimController;


    /**
     * Master list for the old_plantform role, replaced by each successful getCarList response and
     * shown through CarAdapterOld.
     */
    private List<CatsList.DataBean> carlist_old = new ArrayList<>();
    /**
     * Filtered subset of carlist_old, rebuilt by loadData and shown through CarAdapterGXTem.
     */
    private List<CatsList.DataBean> carlisttem_old = new ArrayList<>();


    /**
     * token is sent with every list request; role picks the server URL, the request method and the
     * filter path; serverUrl stays null if role matches none of the known values.
     */
    private String token, role, serverUrl, sessionId;
    /**
     * Progress dialog shown while the old-platform list request is running.
     */
    private SpotsDialog sportdialog;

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
        token = (String) SharedPreferencesUtil.getData(MileageChooseCarActivity.this, "token", "");
        role = (String) SharedPreferencesUtil.getData(MileageChooseCarActivity.this, "role", "");
        sportdialog = new SpotsDialog(MileageChooseCarActivity.this);

        // The role string picks the endpoint used by getAllCarListNew; the old_plantform URL set
        // here is not used for loading, because getCarList posts to its own fixed URL.
        if (role.equals("heke_plantform")) {
            serverUrl = "http://203.0.113.1:9415/app/vehicle/getAllVehicle.do";
        } else if (role.equals("new_plantform")) {
            serverUrl = "http://203.0.113.2:8542/app/vehicle/getAllVehicle.do";

        } else if (role.equals("old_plantform")) {
            serverUrl = "http://203.0.113.3:7289/vehicle/Tracks";
        } else if (role.equals("wuhu_plantform")) {
            serverUrl = "http://203.0.113.4:3003/app/vehicle/getAllVehicle.do";

        } else if (role.equals("shaoxin_plantform")) {
            serverUrl = "http://203.0.113.5:7288/app/vehicle/getAllVehicle.do";
        }
        // Appending "" makes the log text the string "null" when no role matched, rather than
        // passing a null message.
        Log.e("DIOnline_role", serverUrl + "");

        adapter = new CarListAdapter();
        canContentView.setAdapter(adapter);

        refresh.setOnRefreshListener(this);
        refresh.setLoadMoreEnabled(false);
        layoutAnimController = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.item_anim_in));
        icon_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end of the text after each edit.
                et_filter.setSelection(s.length());
                // Every edit refilters at once, with surrounding spaces removed; an empty box
                // matches every entry, because String.contains("") is always true.
                loadData(et_filter.getText().toString().trim());
            }
        });


        // Starts the first load through onRefresh, so the list fills without a user pull.
        refresh.autoRefresh();
    }

    private void loadData(String s) {
        // Old-platform data is filtered on licence plate, other roles on vehicle number; either
        // way the match is a plain case-sensitive substring test, so plates "A123" and "B456" with
        // filter "12" leave only "A123".
        if (role.equals("old_plantform")) {

            carlisttem_old.clear();
            for (int i = 0; i < carlist_old.size(); i++) {
                if (carlist_old.get(i).getLicencePlate().contains(s)) {
                    carlisttem_old.add(carlist_old.get(i));
                }
            }
            // A new adapter is set on every keystroke, so the list always shows the subset adapter
            // from then on, even for an empty filter.
            CarAdapterGXTem adapter= new CarAdapterGXTem();
            canContentView.setAdapter(adapter);
        } else {
            // With nothing loaded yet, the filter does nothing and the current adapter stays in
            // place.
            if (carlist.size() > 0) {
                carListTem.clear();
                for (int i = 0; i < carlist.size(); i++) {
                    if (carlist.get(i).getVehicleNum().contains(s)) {
                        carListTem.add(carlist.get(i));
                    }
                }
                CarListAdapterTem adapterTem = new CarListAdapterTem();
                canContentView.setAdapter(adapterTem);
            }

        }
    }

    @Override
    public void onRefresh() {
        // The load runs after a 1000 ms delay on a Handler created here on the UI thread, so the
        // refresh spinner is visible for at least that long.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (role.equals("new_plantform")) {
                    getAllCarListNew("");

                } else if (role.equals("old_plantform")) {
                    getCarList("");
                } else if (role.equals("wuhu_plantform")) {
                    getAllCarListNew("");
                } else if (role.equals("shaoxin_plantform")) {
                    getAllCarListNew("");
                } else if (role.equals("heke_plantform")) {
                    getAllCarListNew("");
                }
                // The spinner is closed as soon as the request has been sent, not when its
                // response arrives; the responses update the list later, on their own.
                refresh.refreshComplete();
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }



    /*获取车辆列表*/
    void getAllCarListNew(String str) {
        // Posts only the token to the role's serverUrl and parses the reply into CarListBean_New;
        // the str argument is not sent.
        OkHttpUtils.post()
                .url(serverUrl)
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On any network or parse failure the dialog is closed and a network-check
                        // toast is shown; the list keeps whatever it held before.
                        sportdialog.dismiss();
                        ToastUtils.showText(MileageChooseCarActivity.this, "请检查网络是否开启");
                    }

                    @Override
                    public void onResponse(CarListBean_New response, int id) {
                        // Code 0 means success; any other code shows the server's msg as a toast.
                        if (response.getCode() == 0) {
                            Log.e("DIOnline获取到的车辆列表", response.getGroupVehicleList().size() + "");
                            // An empty vehicle list leaves the earlier list on screen rather than
                            // clearing it.
                            if (response.getGroupVehicleList().size() > 0) {
                                carlist.clear();
                                carlist = response.getGroupVehicleList();
                                // Redraws through the original CarListAdapter instance, which
                                // reads the carlist field that was just reassigned.
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            ToastUtils.showText(MileageChooseCarActivity.this, response.getMsg());
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                    }


                });
    }


    void getCarList(String licencePlate) {
        // The dialog stays up until onResponse or onError closes it.
        sportdialog.show();
        // Requests the first page of at most 30 vehicles filtered by licencePlate, with isOnline
        // and video both sent as "0"; an empty plate is what onRefresh passes.
        OkHttpUtils
                .post()
                .url("http://203.0.113.3:7289/vehicle/List")
                .addParams("licencePlate", licencePlate)
                .addParams("isOnline", "0")
                .addParams("video", "0")
                .addParams("pageSize", "30")
                .addParams("pageIndex", "1")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CatsList>(new JsonGenericsSerializator()) {
                    @Override
                    public void onResponse(CatsList response, int id) {
                        sportdialog.dismiss();
                        // Only a success code with at least one vehicle replaces carlist_old;
                        // anything else leaves the earlier list and shows no message.
                        if (response.getCode() == 0) {
                            if (response.getData().size() > 0) {
                                carlist_old.clear();
                                carlist_old = response.getData();
                                // A fresh CarAdapterOld is set rather than notifying, so this
                                // result replaces whatever adapter the list was showing, including
                                // a filtered one.
                                CarAdapterOld adapter= new CarAdapterOld();
                                canContentView.setAdapter(adapter);

                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                    }
                });
    }







    /**
     * Caches the three row views found in a freshly inflated row; the holder is stored as the
     * row's tag so a recycled row skips findViewById.
     */
    private class ViewHolder {
        private View itemLayout;
        private ImageView statusImgView;
        private TextView carLinceplateView;
    }

    /**
     * Shows the full carlist; getItem returns null, so callers identify rows only by position.
     */
    private class CarListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Both branches return carlist.size(), so an empty list simply gives zero rows.
            if (carlist.size() > 0) {
                return carlist.size();
            } else {
                return 0;
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Views are looked up and the click listener attached only when a row is first
            // inflated; recycled rows reuse both.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(MileageChooseCarActivity.this).inflate(R.layout.car_list_item_layout, null);
                view.setTag(holder);
                holder.itemLayout = (View) view.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) view.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) view.findViewById(R.id.car_licenceplate);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("dionline", "数据11");
                        Intent intent = new Intent();
                        // The listener is shared by whatever position the row later shows, so it
                        // reads the position from the tag set in the last getView call rather than
                        // capturing the position variable.
                        int i = Integer.parseInt(view.getTag().toString());
                        CarListBean_New.GroupVehicleListBean carInfo = carlist.get(i);
                        intent.putExtra("vehicleNum", carInfo.getVehicleNum());
                        // carNo is sent as a String, built from the numeric object id.
                        intent.putExtra("carNo", carInfo.getObjectID() + "");
                        Log.e("dionline", carInfo.getObjectID() + "11111111");
                        Log.e("dionline", carInfo.getVehicleNum() + "2222222");
                        // Result code 1221 plus the vehicleNum and carNo extras form the reply
                        // read by the calling screen.
                        MileageChooseCarActivity.this.setResult(1221, intent);
                        MileageChooseCarActivity.this.finish();
                    }
                });
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            CarListBean_New.GroupVehicleListBean carInfo = carlist.get(position);
            // Only 0 (offline icon) and 1 (running icon) are handled; any other value leaves the
            // icon from the row's previous use in place.
            if (carInfo.getIsOnline() == 0) {
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (carInfo.getIsOnline() == 1) {
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            holder.carLinceplateView.setText(carInfo.getVehicleNum());
            // Refreshed on every bind because a recycled row may now stand for a different
            // position.
            holder.itemLayout.setTag(position + "");
            return view;
        }
    }

    /**
     * Same row layout and click reply as CarListAdapter, but for CatsList records: the licence
     * plate is shown and returned as vehicleNum, and getObjectId supplies carNo.
     */
    class CarAdapterOld extends BaseAdapter {

        @Override
        public int getCount() {
            if (carlist_old.size() > 0) {
                return carlist_old.size();
            } else {
                return 0;
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(MileageChooseCarActivity.this).inflate(R.layout.car_list_item_layout, null);
                view.setTag(holder);
                holder.itemLayout = (View) view.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) view.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) view.findViewById(R.id.car_licenceplate);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("dionline", "临时数据11");
                        Intent intent = new Intent();
                        int i = Integer.parseInt(view.getTag().toString());
                        CatsList.DataBean carInfo = carlist_old.get(i);
                        intent.putExtra("vehicleNum", carInfo.getLicencePlate());
                        intent.putExtra("carNo", carInfo.getObjectId() + "");
                        Log.e("dionline", carInfo.getObjectId() + "2222222");
                        MileageChooseCarActivity.this.setResult(1221, intent);
                        MileageChooseCarActivity.this.finish();
                    }
                });
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            CatsList.DataBean carInfo = carlist_old.get(position);
            if (carInfo.getIsOnline() == 0) {
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (carInfo.getIsOnline() == 1) {
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            holder.carLinceplateView.setText(carInfo.getLicencePlate());
            holder.itemLayout.setTag(position + "");
            return view;
        }
    }

    /**
     * Shows the filtered carListTem; tapped positions index into that subset, so position 0 is the
     * first match, not the first vehicle overall.
     */
    private class CarListAdapterTem extends BaseAdapter {

        @Override
        public int getCount() {
            if (carListTem.size() > 0) {
                return carListTem.size();
            } else {
                return 0;
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(MileageChooseCarActivity.this).inflate(R.layout.car_list_item_layout, null);
                view.setTag(holder);
                holder.itemLayout = (View) view.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) view.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) view.findViewById(R.id.car_licenceplate);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            Log.e("dionline", "临时数据11");
                            Intent intent = new Intent();
                            int i = Integer.parseInt(view.getTag().toString());
                            // Must read carListTem, not carlist, because the tag holds the
                            // position within the filtered list.
                            CarListBean_New.GroupVehicleListBean carInfo = carListTem.get(i);
                            intent.putExtra("vehicleNum", carInfo.getVehicleNum());
                            intent.putExtra("carNo", carInfo.getObjectID() + "");
                            Log.e("dionline", carInfo.getObjectID() + "2222222");
                            MileageChooseCarActivity.this.setResult(1221, intent);
                            MileageChooseCarActivity.this.finish();
                    }
                });
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            CarListBean_New.GroupVehicleListBean carInfo = carListTem.get(position);
            if (carInfo.getIsOnline() == 0) {
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (carInfo.getIsOnline() == 1) {
                holder.statusImgView.setImageResource(R.mipmap.carrun);

            }
            holder.carLinceplateView.setText(carInfo.getVehicleNum());
            holder.itemLayout.setTag(position + "");
            return view;
        }
    }

    /**
     * Shows the filtered carlisttem_old for the old platform, returning licence plate and object
     * id from that subset.
     */
    private class CarAdapterGXTem extends BaseAdapter {

        @Override
        public int getCount() {
            if (carlisttem_old.size() > 0) {
                return carlisttem_old.size();
            } else {
                return 0;
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(MileageChooseCarActivity.this).inflate(R.layout.car_list_item_layout, null);
                view.setTag(holder);
                holder.itemLayout = (View) view.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) view.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) view.findViewById(R.id.car_licenceplate);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("dionline", "临时数据11");
                        Intent intent = new Intent();
                        int i = Integer.parseInt(view.getTag().toString());
                        // Indexes the filtered old-platform list, matching the positions this
                        // adapter bound.
                        CatsList.DataBean carInfo = carlisttem_old.get(i);
                        intent.putExtra("vehicleNum", carInfo.getLicencePlate());
                        intent.putExtra("carNo", carInfo.getObjectId() + "");
                        Log.e("dionline", carInfo.getObjectId() + "2222222");
                        MileageChooseCarActivity.this.setResult(1221, intent);
                        MileageChooseCarActivity.this.finish();
                    }
                });
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            CatsList.DataBean carInfo = carlisttem_old.get(position);
            if (carInfo.getIsOnline() == 0) {
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (carInfo.getIsOnline() == 1) {
                holder.statusImgView.setImageResource(R.mipmap.carrun);

            }
            holder.carLinceplateView.setText(carInfo.getLicencePlate());
            holder.itemLayout.setTag(position + "");
            return view;
        }
    }



    /* Logs a long message in chunks that fit the log line limit, then the remainder. */
    public static void i(String tag, String msg) {
        // Each chunk is 2001 minus the tag length, so the tag must be shorter than 2001 characters
        // for the size to be positive; with a 9-character tag, chunks are 1992 characters, so a
        // 5000-character message logs 1992, 1992 and then the 1016-character remainder.
        int maxLogSize = 2001 - tag.length();
        for (; msg.length() > maxLogSize; msg = msg.substring(maxLogSize)) {
            Log.i(tag, msg.substring(0, maxLogSize));
        }
        // Always runs, so a message of at most one chunk, including an empty one, is logged once.
        Log.i(tag, msg);
    }


}
