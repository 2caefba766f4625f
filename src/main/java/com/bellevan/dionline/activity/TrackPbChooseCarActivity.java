/*
 * Lets the user pick one vehicle from a refreshable list fetched for their platform role, then
 * returns that vehicle to the calling screen with result code 122. initView reads token and role
 * from SharedPreferences, picks the endpoint for the role, wires the views and starts an automatic
 * refresh. onRefresh waits one second and then calls getCarList for the old platform or
 * getAllCarListNew for the others. Each response fills a master list that the filter box narrows
 * into a temporary list. A new adapter is then installed over whichever list is current. Tapping a
 * row puts vehicleNum and carNo extras into the result and finishes the activity.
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
 * 车辆列表
 */

public class TrackPbChooseCarActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener {
    /**
     * Vehicles from the last successful non-old-platform response. getAllCarListNew replaces the
     * reference itself rather than copying into it. It is read by CarListAdapter and by the filter
     * in loadData.
     */
    private List<CarListBean_New.GroupVehicleListBean> carlist = new ArrayList<>();
    /**
     * Subset of carlist whose vehicle number contains the filter text. loadData rebuilds it on
     * each call, and CarListAdapterTem and its row clicks read it.
     */
    private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<>();
    @BindView(R.id.can_content_view)
    ListView canContentView;
    /**
     * Adapter installed before any data arrives. After a successful fetch, loadData replaces it
     * with a CarListAdapterTem over the filtered list.
     */
    private CarListAdapter adapter;
    @BindView(R.id.refresh) CanRefreshLayout refresh;
    /**
     * Read once in initView with an empty-string default and sent as the token parameter on every
     * request.
     */
    private String token;
    /**
     * Chooses both the endpoint in initView and the fetch method in onRefresh. An empty or unknown
     * role matches no branch in either place.
     */
    private String role;
    @BindView(R.id.loading_layout) LoadingLayout loadingLayout;
    private LayoutAnimationController lac;
    /**
     * Progress dialog shown by getCarList and dismissed in both of its callbacks.
     */
    private SpotsDialog sportdialog;
    @BindView(R.id.et_filter) EditText et_filter;
    private String sessionId;
    @BindView(R.id.icon_return) ImageView icon_return;
    @BindView(R.id.tv_return) TextView tv_return;
    //各个单位地址
    private String Url_GJHF;
    /**
     * Vehicles from the old platform; only getCarList replaces this list. carlisttem_old below is
     * its filtered subset, rebuilt by loadData.
     */
    private List<CatsList.DataBean> carlist_old = new ArrayList<>();
    private List<CatsList.DataBean> carlisttem_old = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        // Binding must come before initView, which immediately uses the bound filter box and
        // return views.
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
        // Maps each known role to its endpoint. Any other role, including the empty default,
        // leaves Url_GJHF null. For old_plantform the value is set here, but getCarList posts to
        // its own fixed address instead.
        if (role.equals("heke_plantform")) {
            Url_GJHF = "http://203.0.113.1:9415/app/vehicle/getAllVehicle.do";
        } else if (role.equals("new_plantform")) {
            Url_GJHF = "http://203.0.113.2:8542/app/vehicle/getAllVehicle.do";
        } else if (role.equals("old_plantform")) {
            Url_GJHF = "http://203.0.113.3:7289/vehicle/Tracks";
        }else if (role.equals("wuhu_plantform")) {
            Url_GJHF = "http://203.0.113.4:3003/app/vehicle/getAllVehicle.do";
        }else if (role.equals("shaoxin_plantform")) {
            Url_GJHF = "http://203.0.113.5:7288/app/vehicle/getAllVehicle.do";
        }
        Log.e("DIOnline_role", Url_GJHF);
        adapter = new CarListAdapter();
        canContentView.setAdapter(adapter);
        refresh.setOnRefreshListener(this);
        // Load-more stays off because each fetch asks for a single batch: getAllCarListNew sends
        // no paging, and getCarList always asks for page 1 with 30 rows.
        refresh.setLoadMoreEnabled(false);
        lac = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.item_anim_in));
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
        // Refilters the visible list after every edit to the filter box.
        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the cursor at the end of the text after each change.
                et_filter.setSelection(editable.length());
                loadData(et_filter.getText().toString().trim());
            }
        });
        // Triggers onRefresh so the list loads as soon as the screen opens, without a pull
        // gesture.
        refresh.autoRefresh();
    }
    //过滤数据
    private void loadData(String str) {
        //原有老平台
        if (role.equals("old_plantform")) {
            // Old-platform filter: keeps rows whose licence plate contains the text, as a
            // case-sensitive substring match. For plates "A123" and "B456", the text "12" keeps
            // only "A123". An empty string matches every row, since contains("") is true. A fresh
            // adapter is installed even when the result is empty.
            carlisttem_old.clear();
            for (int i = 0; i < carlist_old.size(); i++) {
                if (carlist_old.get(i).getLicencePlate().contains(str)) {
                    carlisttem_old.add(carlist_old.get(i));
                }
            }
            CarAdapterGXTem tem = new CarAdapterGXTem();
            canContentView.setAdapter(tem);
        } else {
            // Filters only when vehicles have been loaded. With an empty carlist the current
            // adapter stays in place, unlike the old-platform branch.
            if (carlist.size() > 0) {
                carListTem.clear();
                for (int i = 0; i < carlist.size(); i++) {
                    if (carlist.get(i).getVehicleNum().contains(str)) {
                        carListTem.add(carlist.get(i));
                    }
                }
                CarListAdapterTem tem = new CarListAdapterTem();
                canContentView.setAdapter(tem);
            }
        }
    }

    /**
     * Caches one row's views. It is stored as the tag of the inflated row so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        private View itemLayout;
        private ImageView statusImgView;
        private TextView carLinceplateView;
    }

    /**
     * Renders carlist directly, so a row's position is its index into carlist. getItem returns
     * null; clicks locate the vehicle through the position tag instead.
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
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(TrackPbChooseCarActivity.this).inflate(R.layout.car_list_item_layout, null);
                view.setTag(holder);
                holder.itemLayout = view.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) view.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) view.findViewById(R.id.car_licenceplate);
                // The listener is attached only when a row is first inflated. Because rows are
                // recycled, it reads the position from itemLayout's tag, which every bind
                // rewrites, so a reused row reports the vehicle it currently shows.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("dionline","数据11");
                        Intent intent = new Intent();
                        // The tag holds the position as a string: a tag of "3" selects
                        // carlist.get(3).
                        int index = Integer.parseInt(view.getTag().toString());
                        CarListBean_New.GroupVehicleListBean dataBean = carlist.get(index);
                        intent.putExtra("vehicleNum",dataBean.getVehicleNum());
                        intent.putExtra("carNo",dataBean.getObjectID()+"");
                        Log.e("dionline",dataBean.getObjectID()+"11111111");
                        Log.e("dionline",dataBean.getVehicleNum()+"2222222");
                        // Result code 122 carries vehicleNum, which is the plate text, and carNo,
                        // which is the object ID turned into a string. The caller reads both in
                        // onActivityResult.
                        setResult(122,intent);
                        finish();
                    }
                });
            } else {
                holder = (ViewHolder) view.getTag();
            }
            CarListBean_New.GroupVehicleListBean rowsBean = carlist.get(i);
            // isOnline 0 shows the offline icon and 1 the running icon. Any other value leaves
            // whatever icon the recycled view last held.
            if (rowsBean.getIsOnline() == 0) {//离线
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (rowsBean.getIsOnline() == 1) {
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            holder.carLinceplateView.setText(rowsBean.getVehicleNum());
            // Written on every bind, not only on inflation, so the click listener above sees the
            // current position.
            holder.itemLayout.setTag("" + i);
            return view;
        }
    }

    @Override
    public void onRefresh() {
        // The fetch starts after a 1000 ms delay. refreshComplete runs right after the request is
        // started, because OkHttpUtils delivers results later through callbacks, so the spinner
        // closes before data arrives.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // new, wuhu, shaoxin and heke roles all use getAllCarListNew against the endpoint
                // chosen in initView. Only old_plantform uses getCarList, and any other role
                // fetches nothing.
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
                refresh.refreshComplete();
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    // Logs a long message in chunks so that no line exceeds the log size limit
    public static void logLong(String tag, String msg) {
        // Chunk length is 2001 minus the tag length. With a 3-character tag, chunks are 1998
        // characters, so a 4000-character message logs as 1998, 1998 and then 4.
        int maxLogSize = 2001 - tag.length();
        while (msg.length() > maxLogSize) {
            String logContent = msg.substring(0, maxLogSize);
            msg = msg.substring(maxLogSize);
            Log.i(tag, logContent);
        }
        Log.i(tag, msg);
    }

    /**
     * Shows the dialog, then asks the fixed old-platform list address for page 1 of 30 vehicles
     * matching the plate, with isOnline and video both sent as "0". onRefresh passes an empty
     * plate, and narrowing is done locally by loadData.
     */
    void getCarList(String plate) {
        sportdialog.show();
        OkHttpUtils.post().url("http://203.0.113.3:7289/vehicle/List")
                .addParams("licencePlate", plate)//车牌号码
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
                    public void onResponse(CatsList response, int id) {
                        sportdialog.dismiss();
                        // Code 0 means success. A non-empty list replaces carlist_old and installs
                        // a CarAdapterOld over the full list. Empty data or a non-zero code leaves
                        // the previous list and adapter unchanged, with no message to the user.
                        if (response.getCode() == 0) {
                            if (response.getData().size() > 0) {
                                // This clears the previous list object just before the reference
                                // is switched to the new response data.
                                carlist_old.clear();
                                carlist_old = response.getData();
                                CarAdapterOld old = new CarAdapterOld();
                                canContentView.setAdapter(old);
                            }
                        }
                    }
                });
    }


    /**
     * Same row layout and click behaviour as CarListAdapter, but over carlist_old. It takes the
     * plate from getLicencePlate and the ID from getObjectId.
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
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(TrackPbChooseCarActivity.this).inflate(R.layout.car_list_item_layout, null);
                view.setTag(holder);
                holder.itemLayout = view.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) view.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) view.findViewById(R.id.car_licenceplate);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("dionline", "临时数据11");
                        Intent intent = new Intent();
                        int index = Integer.parseInt(view.getTag().toString());
                        // The position tag indexes the unfiltered old-platform list, matching what
                        // this adapter renders.
                        CatsList.DataBean dataBean = carlist_old.get(index);
                        intent.putExtra("vehicleNum", dataBean.getLicencePlate());
                        intent.putExtra("carNo", dataBean.getObjectId() + "");
                        Log.e("dionline", dataBean.getObjectId() + "2222222");
                        setResult(122, intent);
                        finish();
                    }
                });
            } else {
                holder = (ViewHolder) view.getTag();
            }
            CatsList.DataBean rowsBean = carlist_old.get(i);
            if (rowsBean.getIsOnline() == 0) {//离线
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (rowsBean.getIsOnline() == 1) {
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            holder.carLinceplateView.setText(rowsBean.getLicencePlate());
            holder.itemLayout.setTag("" + i);
            return view;
        }
    }


    /**
     * Renders the filtered carListTem. Clicks index carListTem too, so the returned vehicle
     * matches the filtered position the user tapped.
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
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(TrackPbChooseCarActivity.this).inflate(R.layout.car_list_item_layout, null);
                view.setTag(holder);
                holder.itemLayout = view.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) view.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) view.findViewById(R.id.car_licenceplate);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("dionline","临时数据11");
                        Intent intent = new Intent();
                        int index = Integer.parseInt(view.getTag().toString());
                        CarListBean_New.GroupVehicleListBean dataBean = carListTem.get(index);
                        intent.putExtra("vehicleNum",dataBean.getVehicleNum());
                        intent.putExtra("carNo",dataBean.getObjectID()+"");
                        Log.e("dionline",dataBean.getObjectID()+"2222222");
                        setResult(122,intent);
                        finish();
                    }
                });
            } else {
                holder = (ViewHolder) view.getTag();
            }
            CarListBean_New.GroupVehicleListBean rowsBean = carListTem.get(i);
            // The same 0 and 1 icon mapping as the other adapters; other values keep the recycled
            // icon.
            if (rowsBean.getIsOnline() == 0) {//离线
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (rowsBean.getIsOnline() == 1) {
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            holder.carLinceplateView.setText(rowsBean.getVehicleNum());
            holder.itemLayout.setTag("" + i);
            return view;
        }
    }

    /**
     * Renders the old-platform filtered list carlisttem_old that loadData builds. Its clicks index
     * that same list.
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
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(TrackPbChooseCarActivity.this).inflate(R.layout.car_list_item_layout, null);
                view.setTag(holder);
                holder.itemLayout = view.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) view.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) view.findViewById(R.id.car_licenceplate);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("dionline", "临时数据11");
                        Intent intent = new Intent();
                        int index = Integer.parseInt(view.getTag().toString());
                        // Reading the filtered list keeps the tapped position and the returned
                        // vehicle in step.
                        CatsList.DataBean dataBean = carlisttem_old.get(index);
                        intent.putExtra("vehicleNum", dataBean.getLicencePlate());
                        intent.putExtra("carNo", dataBean.getObjectId() + "");
                        Log.e("dionline", dataBean.getObjectId() + "2222222");
                        setResult(122, intent);
                        finish();
                    }
                });
            } else {
                holder = (ViewHolder) view.getTag();
            }
            CatsList.DataBean rowsBean = carlisttem_old.get(i);
            if (rowsBean.getIsOnline() == 0) {//离线
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (rowsBean.getIsOnline() == 1) {
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            holder.carLinceplateView.setText(rowsBean.getLicencePlate());
            holder.itemLayout.setTag("" + i);
            return view;
        }
    }

    /**
     * Posts only the token to the role's endpoint; the licencePlate argument is not sent. This
     * path never shows the progress dialog, although onError still dismisses it.
     */
    void getAllCarListNew(String licencePlate) {
        OkHttpUtils.post().url(Url_GJHF)
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                        // Any transport or parse failure ends here with a toast asking the user to
                        // check the network.
                        ToastUtils.showText(TrackPbChooseCarActivity.this, "请检查网络是否开启");
                    }

                    @Override
                    public void onResponse(CarListBean_New response, int id) {
                        // On code 0 with at least one vehicle, the list is replaced and passed
                        // through loadData, so the current filter text still applies. An empty
                        // list keeps the previous data. A non-zero code shows the server's message
                        // as a toast.
                        if (response.getCode() == 0) {
                            Log.e("DIOnline获取到的车辆列表", response.getGroupVehicleList().size() + "");
                            if (response.getGroupVehicleList().size() > 0) {
                                carlist.clear();
                                carlist = response.getGroupVehicleList();
                                loadData(et_filter.getText().toString().trim()); // 按筛选框里的车牌号显示刷新后的列表
                            }
                        } else {
                            ToastUtils.showText(TrackPbChooseCarActivity.this, response.getMsg());
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                    }
                });
    }
}
