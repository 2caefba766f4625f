/*
 * Shows a pick list of vehicles fetched from the server and hands the chosen vehicle back to the
 * calling screen. Opening the screen reads the token and role from preferences, picks the request
 * URL by role and starts a refresh. After a one-second delay, getAllCarListNew posts the token and
 * fills carlist, and CarListAdapter draws it. Each edit in the filter box copies matching plates
 * into carListTem and swaps in CarListAdapterTem. Tapping any row puts the plate and object id
 * into an Intent, sets result code 12226 and finishes; getCarList and the two CatsList adapters
 * repeat this path for a second response format.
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

public class LiChengCarPersonActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener {

    @BindView(R.id.tv_return)
    TextView tv_return;
    @BindView(R.id.icon_return)
    ImageView icon_return;
    @BindView(R.id.refresh)
    CanRefreshLayout refresh;
    @BindView(R.id.can_content_view)
    ListView canContentView;
    @BindView(R.id.loading_layout)
    LoadingLayout loadingLayout;
    @BindView(R.id.et_filter)
    EditText et_filter;

    private String sessionId;
    /**
     * Read by CarListAdapter on every getCount and getView call, so reassigning this field in
     * getAllCarListNew is enough for the adapter to see the new data.
     */
    private List<CarListBean_New.GroupVehicleListBean> carlist = new ArrayList<>(); //所有车辆列表
    /**
     * Rebuilt by loadData from carlist on each filter edit; row positions in CarListAdapterTem
     * index into this list.
     */
    private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<>(); //筛选后的车辆列表

    /**
     * Filled only by getCarList and read by CarAdapterOld.
     */
    private List<CatsList.DataBean> carlist_old = new ArrayList<>(); //所有车辆列表
    private List<CatsList.DataBean> carlisttem_old = new ArrayList<>();

    private CarListAdapter adapter;

    private String token;
    private String role;
    private SpotsDialog sportdialog;
    /**
     * Request URL chosen once in initView from the stored role and then used by every
     * getAllCarListNew call.
     */
    private String Url_GJHF;
    private LayoutAnimationController layoutAnim;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        ButterKnife.bind(this);
        initView();
    }
    private void initView() {
        sessionId = (String) SharedPreferencesUtil.getData(getApplicationContext(), "sessionId", "");
        canContentView = (ListView) this.findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);

        token = (String) SharedPreferencesUtil.getData(this,"token","");
        role = (String) SharedPreferencesUtil.getData(this, "role", "");
        sportdialog = new SpotsDialog(this);

        role = (String) SharedPreferencesUtil.getData(this, "role", "");
        // Only the exact role string "3.0_user" selects the first host; any other stored value,
        // including the empty default, selects the second.
        if (role.equals("3.0_user")){
            Url_GJHF="http://203.0.113.1:8542/app/vehicleUserApp/vehicle/getAllVehicle.do";
        }else{
            Url_GJHF="http://203.0.113.2:7288/app/vehicleUserApp/vehicle/getAllVehicle.do";
        }
        Log.e("DIOnline_role",Url_GJHF);

        adapter = new CarListAdapter();
        canContentView.setAdapter(adapter);
        // Registering this activity as the listener routes pull-to-refresh, and the autoRefresh
        // call at the end of initView, into onRefresh.
        refresh.setOnRefreshListener(this);
        refresh.setLoadMoreEnabled(false);

        layoutAnim = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.item_anim_in));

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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end of the text after each edit, before the trimmed text
                // is passed to the filter.
                et_filter.setSelection(s.length());
                String content=et_filter.getText().toString().trim();
                loadData(content);
            }
        });
        // Starts a refresh as soon as the screen opens, so the list loads without the user having
        // to pull.
        refresh.autoRefresh();
    }

    /**
     * Filters by substring match on the vehicle number, e.g. plates "A123" and "B456" with filter
     * "12" leave only "A123" in carListTem. An empty filter matches every plate, because
     * contains("") is true. If carlist is still empty, nothing changes and the current adapter
     * stays.
     */
    private void loadData(String conter){
        if(carlist.size()>0){
            carListTem.clear();
            for (int i=0;i<carlist.size();i++){
                if(carlist.get(i).getVehicleNum().contains(conter)){
                    carListTem.add(carlist.get(i));
                }
            }
            // A new adapter is built on each keystroke; this local variable shadows the field, so
            // the field adapter still points at the full-list adapter.
            CarListAdapterTem adapter = new CarListAdapterTem();
            canContentView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh() {
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                getAllCarListNew("");
                refresh.refreshComplete();
            }
        };
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Adapter over the full carlist. getItem returns null, so code that needs the row data reads
     * carlist by position instead.
     */
    private class CarListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            if(carlist.size() > 0) {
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

        /**
         * Reuses recycled rows through the ViewHolder stored as the view's tag. The click listener
         * is attached only when a row is first inflated, so it cannot capture a position; it reads
         * the position from itemLayout's tag, which is reset on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(LiChengCarPersonActivity.this).inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(viewHolder);

                viewHolder.itemLayout = convertView.findViewById(R.id.item_layout);
                viewHolder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                viewHolder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline","数据11");
                        Intent intent = new Intent();
                        // The tag is the position as a string, set in getView, so a recycled row
                        // reports the position it currently shows.
                        int pos = Integer.parseInt(v.getTag().toString());
                        CarListBean_New.GroupVehicleListBean carBean = carlist.get(pos);
                        intent.putExtra("vehicleNum",carBean.getVehicleNum());
                        intent.putExtra("carNo",carBean.getObjectID()+"");
                        Log.e("dionline",carBean.getObjectID()+"11111111");
                        Log.e("dionline",carBean.getVehicleNum()+"2222222");
                        // Returns the chosen plate as vehicleNum and the object id as the string
                        // carNo under result code 12226, then closes the screen.
                        setResult(12226,intent);
                        finish();
                    }
                });
            }
            else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CarListBean_New.GroupVehicleListBean carBean = carlist.get(position);
            // Status 0 shows the offline icon and 1 the running icon; any other value leaves
            // whatever image the reused view already had.
            if(carBean.getIsOnline() == 0){
                viewHolder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if(carBean.getIsOnline() ==1){
                viewHolder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            viewHolder.carLinceplateView.setText(carBean.getVehicleNum());
            // Stored as a string and parsed back with Integer.parseInt in the click listener.
            viewHolder.itemLayout.setTag(position+"");

            return convertView;
        }
    }

    /**
     * Same row layout and click result as CarListAdapter, but positions refer to carListTem, the
     * filtered list built by loadData.
     */
    private class CarListAdapterTem extends BaseAdapter{

        @Override
        public int getCount() {
            if(carListTem.size() > 0) {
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
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(LiChengCarPersonActivity.this).inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(viewHolder);

                viewHolder.itemLayout = convertView.findViewById(R.id.item_layout);
                viewHolder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                viewHolder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline","临时数据11");
                        Intent intent = new Intent();
                        int pos = Integer.parseInt(v.getTag().toString());
                        // Looks up the filtered list, so the returned vehicle matches the row the
                        // user tapped, not the row at the same index in carlist.
                        CarListBean_New.GroupVehicleListBean carBean = carListTem.get(pos);
                        intent.putExtra("vehicleNum",carBean.getVehicleNum());
                        intent.putExtra("carNo",carBean.getObjectID()+"");
                        Log.e("dionline",carBean.getObjectID()+"2222222");
                        setResult(12226,intent);
                        finish();
                    }
                });
            }
            else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CarListBean_New.GroupVehicleListBean carBean = carListTem.get(position);
            if(carBean.getIsOnline() == 0){
                viewHolder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if(carBean.getIsOnline() ==1){
                viewHolder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            viewHolder.carLinceplateView.setText(carBean.getVehicleNum());
            viewHolder.itemLayout.setTag(position+"");

            return convertView;
        }
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder{
        private View itemLayout;
        private ImageView statusImgView;    //车辆状态图标
        private TextView carLinceplateView;    //车牌号
    }
    /**
     * Binds CatsList.DataBean rows from carlist_old. The plate comes from getLicencePlate and
     * carNo from getObjectId, and the result code and extras match those of the other adapters.
     */
    class CarAdapterOld extends BaseAdapter{

        @Override
        public int getCount() {
            if(carlist_old.size() > 0) {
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
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(LiChengCarPersonActivity.this).inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(viewHolder);

                viewHolder.itemLayout = convertView.findViewById(R.id.item_layout);
                viewHolder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                viewHolder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline","临时数据11");
                        Intent intent = new Intent();
                        // The position comes from the row tag set in getView and indexes
                        // carlist_old.
                        int pos = Integer.parseInt(v.getTag().toString());
                        CatsList.DataBean carBean = carlist_old.get(pos);
                        intent.putExtra("vehicleNum",carBean.getLicencePlate());
                        intent.putExtra("carNo",carBean.getObjectId()+"");
                        Log.e("dionline",carBean.getObjectId()+"2222222");
                        setResult(12226,intent);
                        finish();
                    }
                });
            }
            else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CatsList.DataBean carBean = carlist_old.get(position);
            // Same icon rule as the other adapters: 0 offline, 1 running, any other value keeps
            // the previous image.
            if(carBean.getIsOnline() == 0){
                viewHolder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if(carBean.getIsOnline() ==1){
                viewHolder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            viewHolder.carLinceplateView.setText(carBean.getLicencePlate());
            viewHolder.itemLayout.setTag(position+"");

            return convertView;
        }
    }

    /**
     * Same as CarAdapterOld but reads carlisttem_old for both drawing and click lookup.
     */
    private class CarAdapterGXTem extends BaseAdapter{

        @Override
        public int getCount() {
            if(carlisttem_old.size() > 0) {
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
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(LiChengCarPersonActivity.this).inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(viewHolder);

                viewHolder.itemLayout = convertView.findViewById(R.id.item_layout);
                viewHolder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                viewHolder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline","临时数据11");
                        Intent intent = new Intent();
                        int pos = Integer.parseInt(v.getTag().toString());
                        // Reads the same list getCount and getView use, so the tag position stays
                        // within range.
                        CatsList.DataBean carBean = carlisttem_old.get(pos);
                        intent.putExtra("vehicleNum",carBean.getLicencePlate());
                        intent.putExtra("carNo",carBean.getObjectId()+"");
                        Log.e("dionline",carBean.getObjectId()+"2222222");
                        setResult(12226,intent);
                        finish();
                    }
                });
            }
            else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CatsList.DataBean carBean = carlisttem_old.get(position);
            if(carBean.getIsOnline() == 0){
                viewHolder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if(carBean.getIsOnline() ==1){
                viewHolder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            viewHolder.carLinceplateView.setText(carBean.getLicencePlate());
            viewHolder.itemLayout.setTag(position+"");

            return convertView;
        }
    }
    /*获取所有车辆列表*/
     void getAllCarListNew(String loginfo){

        // Posts only the token to the URL chosen in initView; JsonGenericsSerializator turns the
        // response JSON into CarListBean_New before onResponse runs.
        OkHttpUtils
                .post()
                .url(Url_GJHF)
                .addParams("token",token)
                .build()
                .execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {

                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e,int id) {
                        // The spots dialog is dismissed here as well, and a toast asks the user to
                        // check the network.
                        sportdialog.dismiss();
                        ToastUtils.showText(LiChengCarPersonActivity.this, "请检查网络是否开启");
                    }

                    @Override
                    public void onResponse(CarListBean_New clbn, int id) {
                        // Code 0 means success. Any other code shows the server's msg as a toast
                        // and leaves the list as it was.
                        if (clbn.getCode() == 0) {
                            Log.e("DIOnline获取到的车辆列表",clbn.getGroupVehicleList().size()+"");
                            // An empty vehicle list keeps the previously loaded vehicles rather
                            // than clearing the screen.
                            if (clbn.getGroupVehicleList().size() > 0) {
                                carlist.clear();
                                // The field now refers to the response's own list, and
                                // notifyDataSetChanged makes CarListAdapter redraw from it.
                                carlist =clbn.getGroupVehicleList();
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            ToastUtils.showText(LiChengCarPersonActivity.this,clbn.getMsg());
                        }
                    }
                        }

                );
    }

    /*获取所有车辆列表*/
    void getCarList(String licencePlate){
        // The dialog is dismissed in onResponse whatever the response code is.
        sportdialog.show();
        // Requests the first page of up to 30 vehicles matching licencePlate, sending isOnline and
        // video as "0" along with the token.
        OkHttpUtils.post()
                .url("http://203.0.113.3:7289/vehicle/List")
                .addParams("licencePlate",licencePlate)
                .addParams("isOnline","0")
                .addParams("video","0")
                .addParams("pageSize", "30")
                .addParams("pageIndex","1")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CatsList>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e,int id) {

                    }
                    @Override
                    public void onResponse (CatsList catsList, int id){
                        sportdialog.dismiss();
                        // Only a code of 0 with non-empty data replaces carlist_old and swaps in a
                        // new CarAdapterOld; otherwise the current list stays on screen.
                        if (catsList.getCode() == 0){
                            if (catsList.getData().size()>0) {
                                carlist_old.clear();
                                carlist_old = catsList.getData();
                                CarAdapterOld adapterold = new CarAdapterOld();
                                canContentView.setAdapter(adapterold);
                            }
                        }
                    }
                });
    }

    /**
     * Logs long text in pieces, each no longer than 2001 minus the tag length. With tag "dionline"
     * (8 chars), each piece is 1993 chars, so a 4000-char message is logged as 1993, 1993 and a
     * final 14. Empty content still produces one empty log line.
     */
    public static void i(String TAG, String content) {
        //按每段最大长度分段输出长日志
        int max_str_length = 2001 - TAG.length();
        while (content.length() > max_str_length) {
            Log.i(TAG, content.substring(0, max_str_length));
            content = content.substring(max_str_length);
        }
        //剩余部分
        Log.i(TAG, content);
    }



}
