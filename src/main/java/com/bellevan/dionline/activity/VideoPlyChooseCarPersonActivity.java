/*
 * Shows the user's vehicles in a list and lets the user pick one, returning its plate number and
 * object id to the calling activity. initView reads the token and role from shared preferences,
 * picks the list endpoint by role, and calls autoRefresh; that leads to onRefresh and, one second
 * later, to getAllCarListNew, which fills carlist for CarListAdapter. Typing in the filter box
 * copies matching entries into carListTem and puts a CarListAdapterTem on the same ListView.
 * getCarList fills carlist_old from a second endpoint and shows it through CarAdapterOld. Each
 * adapter finishes the activity with result code 149 when a row is tapped.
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
 * Implements the refresh listener so that both the pull-down gesture and the initial autoRefresh
 * reload the vehicle list; load-more is switched off, so this path has no paging.
 */
public class VideoPlyChooseCarPersonActivity extends BaseActivity implements
        CanRefreshLayout.OnRefreshListener{
    @BindView(R.id.tv_return)TextView tv_return;
    @BindView(R.id.icon_return)ImageView  icon_return;
    @BindView(R.id.et_filter)EditText et_filter;
    private LayoutAnimationController lac;
    @BindView(R.id.refresh)
    CanRefreshLayout refresh;
    @BindView(R.id.can_content_view)
    ListView canContentView;
    @BindView(R.id.loading_layout)
    LoadingLayout loadingLayout;
    private CarListAdapter adapter;
    /**
     * Full list from getAllCarListNew; each successful response replaces the field, and the
     * adapters read the list through the field on every call.
     */
    private List<CarListBean_New.GroupVehicleListBean>carlist=new ArrayList<>();
    /**
     * Filtered subset of carlist, rebuilt on every filter change; it holds the same element
     * objects, so a tap in filtered mode returns the same data as in the full list.
     */
    private List<CarListBean_New.GroupVehicleListBean>carListTem=new ArrayList<>();
    /**
     * Rows from getCarList, shown only by CarAdapterOld.
     */
    private List<CatsList.DataBean>carlist_old=new ArrayList<>();
    private List<CatsList.DataBean>carlisttem_old=new ArrayList<>();
    /**
     * The token is sent with every request; vehicleListUrl is fixed once in initView from the
     * role.
     */
    private String token,vehicleListUrl,sessionId,role;
    private SpotsDialog sportdialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock1);
        ButterKnife.bind(this);
        initView();
    }
    private void initView() {
        sessionId= (String) SharedPreferencesUtil.getData(getApplicationContext(),"sessionId","");
        // Looks up views that ButterKnife has already bound; the lookups return the same views, so
        // either source works.
        canContentView = (ListView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        token= (String) SharedPreferencesUtil.getData(this,"token","");
        role = (String) SharedPreferencesUtil.getData(this,"role","");
        sportdialog = new SpotsDialog(this);
        // The role "3.0_user" selects the first server; any other stored role selects the second.
        if(role.equals("3.0_user")){
            vehicleListUrl = "http://203.0.113.1:8542/app/vehicleUserApp/vehicle/getAllVehicle.do";
        }else {
            vehicleListUrl = "http://203.0.113.2:7288/app/vehicleUserApp/vehicle/getAllVehicle.do";
        }
        Log.e("DIOnline_role",vehicleListUrl);
        // The full-list adapter is installed first; loadData later replaces it on the ListView,
        // and getAllCarListNew only notifies this adapter.
        adapter = new CarListAdapter();
        canContentView.setAdapter(adapter);
        refresh.setOnRefreshListener(this);
        refresh.setLoadMoreEnabled(false);
        lac = new LayoutAnimationController(AnimationUtils.loadAnimation(this,
                R.anim.item_anim_in));

        //返回
        icon_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no
                // extras.
                finish();
            }
        });
        //返回
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Keeps the cursor at the end of the typed text.
                et_filter.setSelection(editable.length());
                //按车牌号过滤列表
                String filter= et_filter.getText().toString().trim();
                // Filtering runs on every keystroke; an empty filter matches every entry because
                // every string contains "", so clearing the box shows the full list again inside a
                // CarListAdapterTem.
                loadData(filter);
            }
        });
        // Starts the refresh indicator so that the first load goes through onRefresh without a
        // user gesture.
        refresh.autoRefresh();
    }
    /**
     * Rebuilds carListTem from carlist using a case-sensitive substring match on the vehicle
     * number; for example, the filter "12" keeps "AB123" and drops "AB456". It does nothing while
     * carlist is empty, so typing before the first response leaves the list untouched. Each call
     * creates a new adapter instead of notifying the old one.
     */
    private void loadData(String filter){
        if(carlist.size()>0){
            carListTem.clear();
            for(int i=0;i<carlist.size();i++){
                if(carlist.get(i).getVehicleNum().contains(filter)){
                    carListTem.add(carlist.get(i));
                }
            }
            CarListAdapterTem adapterTem=new CarListAdapterTem();
            canContentView.setAdapter(adapterTem);
        }
    }
    /**
     * Shows carListTem; its rows behave like CarListAdapter's but resolve taps against the
     * filtered list.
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
            // Click handlers look items up by position in their own list, so getItem is not used
            // and returns null.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view is inflated only when the ListView has none to recycle; the holder is stored
            // as the view's tag so that recycled rows skip the findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(VideoPlyChooseCarPersonActivity.this)
                        .inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(holder);
                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);
                // The listener is attached once per inflated view, so it reads the row's current
                // position from the tag set on each bind instead of capturing position.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline","临时数据11");
                        Intent intent=new Intent();
                        // Parses the position string written by setTag below; each bind overwrites
                        // the tag before the row is shown again.
                        int pos=Integer.parseInt(v.getTag().toString());
                        CarListBean_New.GroupVehicleListBean item=carListTem.get(pos);
                        intent.putExtra("vehicleNum",item.getVehicleNum());
                        intent.putExtra("carNo",item.getObjectID()+"");
                        Log.e("dionline",item.getObjectID()+"2222222");
                        // The calling activity receives result code 149 with the extras vehicleNum
                        // and carNo, where carNo is the object id turned into a string.
                        setResult(149,intent);
                        finish();
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //设备编号
            CarListBean_New.GroupVehicleListBean carListBean = carListTem.get(position);
            //判断设备在线状态  0离线    1在线
            if(carListBean.getIsOnline() == 0){
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            }else if(carListBean.getIsOnline() == 1){
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }

            holder.carLinceplateView.setText(carListBean.getVehicleNum());

            //给 条目布局 设置tag
            holder.itemLayout.setTag(position + "");
            return convertView;
        }
        //车辆信息 设置信息
        private class ViewHolder {
            private View itemLayout; //条目的 布局
            private ImageView statusImgView; //设备在线状态 图标
            private TextView carLinceplateView; //车牌号
        }
    }
    /**
     * Default adapter over carlist; it matches CarListAdapterTem except for the list it reads.
     */
    private class CarListAdapter  extends BaseAdapter {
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(VideoPlyChooseCarPersonActivity.this)
                        .inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(holder);
                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Log.e("dionline","数据42");

                            Intent intent=new Intent();
                            int pos=Integer.parseInt(v.getTag().toString());
                            // Resolved against carlist, the list this adapter displays.
                            CarListBean_New.GroupVehicleListBean item=carlist.get(pos);
                            intent.putExtra("vehicleNum",item.getVehicleNum());
                            intent.putExtra("carNo",item.getObjectID()+"");
                            Log.e("dionline42",item.getObjectID()+"11111111");
                            Log.e("dionline42",item.getVehicleNum()+"2222222");
                            setResult(149,intent);
                            finish();
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //设备编号
            CarListBean_New.GroupVehicleListBean carListBean = carlist.get(position);
            //判断设备在线状态  0离线    1在线
            if(carListBean.getIsOnline() == 0){
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            }else if(carListBean.getIsOnline() == 1){
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            holder.carLinceplateView.setText(carListBean.getVehicleNum());
            //给 条目布局 设置tag
            holder.itemLayout.setTag(position + "");
            return convertView;
        }
        //车辆信息 设置信息
        private class ViewHolder {
            private View itemLayout; //条目的 布局
            private ImageView statusImgView; //设备在线状态 图标
            private TextView carLinceplateView; //车牌号
        }
    }

    @Override
    public void onRefresh() {
        // The Handler is created on the main thread, so handleMessage runs there after a 1000 ms
        // delay and can touch views.
        new Handler() { //延迟1秒后重新加载车辆列表
            @Override
            public void handleMessage(Message msg) {
                  getAllCarListNew("");
                // Runs right after the request is queued, so the indicator stops before the
                // response arrives; the list updates later in onResponse.
                refresh.refreshComplete();
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Posts video=1 and the token to the role-specific URL. On success with a non-empty list it
     * replaces carlist and notifies CarListAdapter; an empty list keeps the previous rows. A
     * non-zero code shows the server's message, and a network failure shows a connectivity toast.
     */
    void getAllCarListNew(String vehicleNum) {
        OkHttpUtils.post().url(vehicleListUrl)
                .addParams("video", "1")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                        ToastUtils.showText(VideoPlyChooseCarPersonActivity.this, "请检查网络是否开启");
                    }

                    @Override
                    public void onResponse(CarListBean_New response, int id) {
                        // Code 0 is treated as success.
                        if(response.getCode() == 0) {
                            Log.e("DIOnline获取到的车辆列表", response.getGroupVehicleList().size() + "");
                            if(response.getGroupVehicleList().size() > 0) {
                                // The old list object is cleared before the field points to the
                                // new one; because the adapters read the field, they pick up the
                                // new list.
                                carlist.clear();
                                carlist = response.getGroupVehicleList();
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            ToastUtils.showText(VideoPlyChooseCarPersonActivity.this,response.getMsg());
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                    }
                });
    }

    /**
     * Queries the second endpoint for the first page of 30 online vehicles matching the plate,
     * with the loading dialog shown until a response arrives. On code 0 with data, it replaces
     * carlist_old and installs a new CarAdapterOld; other responses leave the current adapter in
     * place.
     */
    void getCarList(String vehicleNum) {
        sportdialog.show();
        OkHttpUtils
                .post()
                .url("http://203.0.113.3:7289/vehicle/List")
                .addParams("licencePlate", vehicleNum)
                .addParams("isOnline", "1")
                .addParams("video", "1")
                .addParams("pageSize", "30")//页面大小
                .addParams("pageIndex", "1")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CatsList>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(CatsList response, int id) {
                        sportdialog.dismiss();
                        // Requires both a zero code and a non-empty data list before swapping the
                        // adapter.
                        if (response.getCode() == 0 && response.getData().size() > 0) {
                            carlist_old.clear();
                            carlist_old = response.getData();
                            CarAdapterOld adapterOld = new CarAdapterOld();
                            canContentView.setAdapter(adapterOld);
                        }
                    }
                });
    }
    /**
     * Adapter over carlist_old; a tapped row returns getLicencePlate and getObjectId from
     * CatsList.DataBean under the same extra names that the other adapters use.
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(VideoPlyChooseCarPersonActivity.this)
                        .inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(holder);
                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline","临时数据11");
                        Intent intent=new Intent();
                        int pos=Integer.parseInt(v.getTag().toString());
                        CatsList.DataBean item=carlist_old.get(pos);
                        intent.putExtra("vehicleNum",item.getLicencePlate());
                        intent.putExtra("carNo",item.getObjectId()+"");
                        Log.e("dionline",item.getObjectId()+"2222222");
                        setResult(149,intent);
                        finish();
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //设备编号
            CatsList.DataBean carListBean = carlist_old.get(position);
            //判断设备在线状态  0离线    1在线
            if(carListBean.getIsOnline() == 0){
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            }else if(carListBean.getIsOnline() == 1){
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }

            holder.carLinceplateView.setText(carListBean.getLicencePlate());
            //给 条目布局 设置tag
            holder.itemLayout.setTag(position + "");
            return convertView;
        }
        //车辆信息 设置信息
        private class ViewHolder {
            private View itemLayout; //条目的 布局
            private ImageView statusImgView; //设备在线状态 图标
            private TextView carLinceplateView; //车牌号
        }
    }

    //分段打印过长的日志
    public static void i(String TAG, String message) {
        int segmentLength = 2001 - TAG.length();
        while (message.length() > segmentLength) {
            Log.i(TAG, message.substring(0, segmentLength));
            message = message.substring(segmentLength);
        }
        // Logs the remainder, which is the whole message when it fits in one chunk.
        Log.i(TAG, message);
    }
}
