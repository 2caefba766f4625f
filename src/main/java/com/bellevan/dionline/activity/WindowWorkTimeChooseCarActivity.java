/*
 * Lets the user pick one vehicle from a list fetched from one of several platform servers, then
 * returns the choice to the calling screen with result code 122 and the extras "vehicleNum" and
 * "carNo". The role cached in preferences decides the server address, the request sent and which
 * list and adapter are used. Control runs from onCreate to initView, which wires the views and
 * calls autoRefresh; onRefresh waits one second, then starts the request for the role. The
 * response fills carlist or carlist_old, and each keystroke in the filter box builds a filtered
 * copy and attaches a new adapter for it. The four adapters share the ViewHolder and row layout,
 * and each stores the row position as a tag so a click can find the vehicle in that adapter's own
 * list.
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
 * Pull-down refresh and the autoRefresh call in initView both arrive in onRefresh through this
 * listener interface.
 */
public class WindowWorkTimeChooseCarActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener {
    @BindView(R.id.can_content_view)
    ListView canContentView;
    @BindView(R.id.refresh)
    CanRefreshLayout refresh;
    /**
     * Reads carlist on every call, so assigning a new list to carlist and calling
     * notifyDataSetChanged is enough to redraw it while it is the ListView's adapter.
     */
    private CarListAdapter adapter;
    private LayoutAnimationController layoutAnimController;
    private SpotsDialog sportdialog;
    /**
     * Set to the response's list object by getAllCarListNew; it is reassigned, not filled item by
     * item.
     */
    private List<CarListBean_New.GroupVehicleListBean> carlist = new ArrayList<>();
    /**
     * Rebuilt by loadData on every filter change; the row positions of CarListAdapterTem index
     * into this list.
     */
    private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<>();//过滤的车辆列表
    private List<CatsList.DataBean> carlist_old = new ArrayList<>();//旧平台
    private List<CatsList.DataBean> carlisttem_old = new ArrayList<>();//旧平台过滤
    private String sessionId;//获取缓存的值
    private String role;

    /**
     * Chosen from role in initView and used only by getAllCarListNew; it stays null when role
     * matches none of the five known values.
     */
    private String serverUrl;
    /**
     * Sent as the "token" POST parameter with every request in this class.
     */
    private String token;
    @BindView(R.id.icon_return)
    ImageView icon_return;
    @BindView(R.id.et_filter)
    EditText et_filter;
    @BindView(R.id.tv_return)
    TextView tv_return;
        @BindView(R.id.loading_layout)
        LoadingLayout loadingLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // ButterKnife.bind must come after setContentView because it looks up the bound views in
        // the inflated layout, and initView uses those fields straight away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worktimechoosecar);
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
        // Maps role to a server, e.g. "wuhu_plantform" selects the address on port 3003;
        // old_plantform gets a Tracks address here, but getCarList posts to its own fixed List
        // address instead.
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
        // Concatenating with "" makes this log the text "null" when no role matched.
        Log.e("DIOnline_role", serverUrl + "");
        // The adapter is attached before autoRefresh below, so the first response has a displayed
        // adapter to notify.
        adapter = new CarListAdapter();
        canContentView.setAdapter(adapter);
        refresh.setOnRefreshListener(this);
        // Only pull-down refresh is offered; there is no paging by pulling up.
        refresh.setLoadMoreEnabled(false);
        layoutAnimController =
                new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.item_anim_in));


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
        // Filtering runs on the lists already held in memory; typing never sends a network
        // request.
        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Moves the cursor to the end of the text after every edit.
                et_filter.setSelection(editable.length());
                // The text is trimmed first, so "  AB1 " filters by "AB1".
                loadData(et_filter.getText().toString().trim());
            }
        });
        // Starts the first load by triggering onRefresh.
        refresh.autoRefresh();
    }
    private void loadData(String filter) {

        // For the old platform the filter runs even while carlist_old is empty, which attaches an
        // adapter with no rows.
        if(role.equals("old_plantform")){
            carlisttem_old.clear();
            for (int i = 0; i < carlist_old.size(); i++) {
                // A case-sensitive substring match; an empty filter matches every plate because
                // contains("") is true, so clearing the box shows the whole list again through the
                // filtered adapter.
                if (carlist_old.get(i).getLicencePlate().contains(filter)) {
                    carlisttem_old.add(carlist_old.get(i));
                }
        }
            CarAdapterGXTem tem = new CarAdapterGXTem();
            canContentView.setAdapter(tem);
        } else {
        // For the other roles nothing changes until a list has loaded; before that the current
        // adapter stays in place.
        if(carlist.size()>0){
            carListTem.clear();
            for (int i = 0; i < carlist.size(); i++) {
                if (carlist.get(i).getVehicleNum().contains(filter)) {
                    carListTem.add(carlist.get(i));
                }
            }
            // A fresh adapter is built on each keystroke, and from then on the ListView shows
            // carListTem through it instead of through the field adapter.
            CarListAdapterTem tem = new CarListAdapterTem();
            canContentView.setAdapter(tem);
        }
    }

    }

    @Override
    public void onRefresh() {
        // Created while onRefresh runs on the main thread, so handleMessage also runs there, one
        // second after the refresh starts.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every role except old_plantform uses the same request; only the address in
                // serverUrl differs.
                if (role.equals("new_plantform")) {
                    getAllCarListNew("");
                } else if (role.equals("old_plantform")) {
                    getCarList("");
                }else if (role.equals("wuhu_plantform")) {
                    getAllCarListNew("");
                } else if (role.equals("shaoxin_plantform")) {
                    getAllCarListNew("");
                } else if (role.equals("heke_plantform")) {
                    getAllCarListNew("");
                }

                // Called right after the asynchronous requests start, so the refresh indicator
                // stops before any response arrives.
                refresh.refreshComplete();
            }
        };
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    //从serverUrl获取车辆列表
    void getAllCarListNew(String getallcarListurl) {
        // POSTs only the token to serverUrl and parses the JSON body into CarListBean_New.
        OkHttpUtils
                .post().url(serverUrl).addParams("token", token).build()
                .execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {

                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                        ToastUtils.showText(WindowWorkTimeChooseCarActivity.this, "请检查网络是否开启");
                    }

                    @Override
                    public void onResponse(CarListBean_New carListBean, int id) {
                        // Code 0 counts as success; any other code shows the server's message as a
                        // toast.
                        if (carListBean.getCode() == 0) {
                            Log.e("DIOnline获取到的车辆列表", carListBean.getGroupVehicleList().size() + "");
                            // An empty vehicle list leaves the previous carlist and the displayed
                            // rows unchanged.
                            if (carListBean.getGroupVehicleList().size() > 0) {
                                carlist.clear();
                                carlist = carListBean.getGroupVehicleList();
                                // Makes CarListAdapter read the new carlist size and rows.
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showText(WindowWorkTimeChooseCarActivity.this, carListBean.getMsg());
                        }
                    }
                });
    }

    //旧平台
    void getCarList(String licencePlate) {
        // Shown before the request and dismissed in both callbacks below.
        sportdialog.show();
        // Asks for the first page of at most 30 vehicles; onRefresh passes "" as licencePlate, and
        // isOnline and video are both sent as "0".
        OkHttpUtils
                .post().url("http://203.0.113.3:7289/vehicle/List")
                .addParams("licencePlate", licencePlate)
                .addParams("isOnline", "0")
                .addParams("video", "0")
                .addParams("pageSize", "30")
                .addParams("pageIndex", "1")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CatsList>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                    }

                    @Override
                    public void onResponse(CatsList list, int id) {
                        sportdialog.dismiss();
                        if (list.getCode() == 0) {
                            // A non-empty result replaces carlist_old and attaches a new
                            // CarAdapterOld, replacing whichever adapter, filtered or not, was
                            // shown.
                            if (list.getData().size() > 0) {
                                carlist_old.clear();
                                carlist_old = list.getData();
                            CarAdapterOld old = new CarAdapterOld();
                            canContentView.setAdapter(old);
                            }
                        }
                    }
                });
    }

    //分段输出过长的日志
    public static void i(String tag, String msg) {
        // Splits long messages into logged chunks; e.g. tag "abc" gives maxLength 1998, and a
        // 5000-character message is logged as 1998, 1998 and then the last 1004 characters.
        int maxLength = 2001 - tag.length();
        for (; msg.length() > maxLength; msg = msg.substring(maxLength)) {
            Log.i(tag, msg.substring(0, maxLength));
        }
        Log.i(tag, msg);
    }

    //适配器
    private class CarListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count always equals the list size, since an empty list already has size 0.
            if (carlist.size() > 0) {
                return carlist.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Rows read their vehicle straight from the list, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // The click listener is attached only when a row is first inflated, so it cannot hold
            // a position; it reads the index from the tag at click time.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(WindowWorkTimeChooseCarActivity.this).inflate(R.layout.car_list_item_layout, null);
                view.setTag(viewHolder);
                // The ViewHolder sits on the row's root view while the position tag sits on
                // itemLayout, so the two tags do not overwrite each other.
                viewHolder.itemLayout = view.findViewById(R.id.item_layout);
                viewHolder.statusImgView = (ImageView) view.findViewById(R.id.car_status);
                viewHolder.carLinceplateView = (TextView) view.findViewById(R.id.car_licenceplate);
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline", "数据11");
                        Intent intent = new Intent();
                        // Turns the tag back into an index, e.g. a row tagged "4" selects
                        // carlist.get(4).
                        int vid = Integer.parseInt(v.getTag().toString());
                        CarListBean_New.GroupVehicleListBean carInfo = carlist.get(vid);
                        intent.putExtra("vehicleNum", carInfo.getVehicleNum());
                        intent.putExtra("carNo", carInfo.getObjectID() + "");
                        Log.e("dionline", carInfo.getObjectID()+"11111111");
                        Log.e("dionline", carInfo.getVehicleNum()+"2222222");
                        // The caller gets code 122 with the plate as "vehicleNum" and the object
                        // ID as text in "carNo".
                        setResult(122, intent);
                        //设置返回码和返回携带的数据
                        finish();
                    }
                });
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            CarListBean_New.GroupVehicleListBean carInfo = carlist.get(position);
            // isOnline 0 shows the offline icon and 1 the running icon; any other value leaves the
            // icon a recycled row already had.
            if (carInfo.getIsOnline() == 0) {
                viewHolder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (carInfo.getIsOnline() == 1) {
                viewHolder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            viewHolder.carLinceplateView.setText(carInfo.getVehicleNum());
            // The tag is reset on every bind, so a recycled row's listener always points to the
            // position it now shows.
            viewHolder.itemLayout.setTag(position + "");
            return view;
        }
    }
     /**
      * All four adapters use this holder with the same row layout.
      */
     private class ViewHolder {
        private View itemLayout;
        private ImageView statusImgView;
        private TextView carLinceplateView;
    }
    /**
     * Same row handling as CarListAdapter but over carListTem, so a tap returns the entry at that
     * position in the filtered list, not in the full one.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            if (convertView == null) {

                viewHolder = new ViewHolder();
                view = LayoutInflater.from(WindowWorkTimeChooseCarActivity.this).inflate(R.layout.car_list_item_layout, null);
                view.setTag(viewHolder);

                viewHolder.itemLayout = view.findViewById(R.id.item_layout);
                viewHolder.statusImgView = (ImageView) view.findViewById(R.id.car_status);
                viewHolder.carLinceplateView = (TextView) view.findViewById(R.id.car_licenceplate);
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline", "临时数据11");
                        Intent intent = new Intent();
                        int vid = Integer.parseInt(v.getTag().toString());
                        // The index is a position in carListTem; for instance, with filter "AB"
                        // and two matches, tag "1" picks the second match.
                        CarListBean_New.GroupVehicleListBean carInfo = carListTem.get(vid);

                        intent.putExtra("vehicleNum", carInfo.getVehicleNum());
                        intent.putExtra("carNo", carInfo.getObjectID() + "");
                        Log.e("dionline", carInfo.getObjectID()+"2222222");
                        setResult(122, intent);
                        //设置返回码和返回携带的数据
                        finish();
                    }
                });
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            CarListBean_New.GroupVehicleListBean carInfo = carListTem.get(position);
            if (carInfo.getIsOnline() == 0) {
                viewHolder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (carInfo.getIsOnline() == 1) {
                viewHolder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            viewHolder.carLinceplateView.setText(carInfo.getVehicleNum());
            viewHolder.itemLayout.setTag(position + "");
            return view;
        }
    }
    /**
     * Shows the old-platform list, which uses getLicencePlate and getObjectId in place of the
     * new-platform getters.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(WindowWorkTimeChooseCarActivity.this).inflate(R.layout.car_list_item_layout, null);
                view.setTag(viewHolder);
                viewHolder.itemLayout = view.findViewById(R.id.item_layout);
                viewHolder.statusImgView = (ImageView) view.findViewById(R.id.car_status);
                viewHolder.carLinceplateView = (TextView) view.findViewById(R.id.car_licenceplate);
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline", "临时数据11");
                        Intent intent = new Intent();
                        int vid = Integer.parseInt(v.getTag().toString());
                        CatsList.DataBean carInfo = carlist_old.get(vid);

                        // Uses the same extra keys as the new-platform adapters, so the caller
                        // reads the result the same way for every role.
                        intent.putExtra("vehicleNum", carInfo.getLicencePlate());//车牌号
                        intent.putExtra("carNo", carInfo.getObjectId() + "");//车牌号的objectId
                        Log.e("dionline", carInfo.getObjectId()+"2222222");
                        setResult(122, intent);
                        //设置返回码和返回携带的数据
                        finish();
                    }
                });

            } else {
                // Reuses the holder stored on the recycled row, so no view lookup runs again for
                // it.
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            CatsList.DataBean carInfo = carlist_old.get(position);
            if (carInfo.getIsOnline() == 0) {
                viewHolder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (carInfo.getIsOnline() == 1) {
                viewHolder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            viewHolder.carLinceplateView.setText(carInfo.getLicencePlate());
            viewHolder.itemLayout.setTag(position + "");
            return view;
        }
    }
    /*过滤后的旧平台车辆*/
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            if (convertView == null) {

                viewHolder = new ViewHolder();
                view = LayoutInflater.from(WindowWorkTimeChooseCarActivity.this).inflate(R.layout.car_list_item_layout, null);
                view.setTag(viewHolder);

                viewHolder.itemLayout = view.findViewById(R.id.item_layout);
                viewHolder.statusImgView = (ImageView) view.findViewById(R.id.car_status);
                viewHolder.carLinceplateView = (TextView) view.findViewById(R.id.car_licenceplate);
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline", "临时数据11");
                        Intent intent = new Intent();
                        int vid = Integer.parseInt(v.getTag().toString());
                        // Indexes into carlisttem_old, the filtered list, matching the positions
                        // this adapter binds.
                        CatsList.DataBean carInfo=carlisttem_old.get(vid);

                        intent.putExtra("vehicleNum", carInfo.getLicencePlate());
                        intent.putExtra("carNo", carInfo.getObjectId() + "");
                        Log.e("dionline", carInfo.getObjectId()+"2222222");
                        setResult(122, intent);
                        //设置返回码和返回携带的数据
                        finish();
                    }
                });
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            // Binding reads the same filtered list the click handler uses, so the shown plate and
            // the returned plate always match.
            CatsList.DataBean carInfo=carlisttem_old.get(position);
            if (carInfo.getIsOnline() == 0) {
                viewHolder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (carInfo.getIsOnline() == 1) {
                viewHolder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            viewHolder.carLinceplateView.setText(carInfo.getLicencePlate());
            viewHolder.itemLayout.setTag(position + "");
            return view;
        }
    }
}
