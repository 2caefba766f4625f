/*
 * Lets the user pick a vehicle from a list and hands its plate and object id back to the calling
 * screen as the activity result. On creation it reads token and role from shared preferences and
 * picks a server address by role. It then starts a pull-to-refresh, whose delayed handler fetches
 * the vehicles: role "old_plantform" goes through getCarList with CatsList.DataBean rows, and the
 * other four listed roles go through getAllCarListNew with CarListBean_New rows. Typing in the
 * filter box copies the rows whose plate contains the text into a second list and swaps in an
 * adapter for it. Each of the four adapters reads one list field and, on a row tap, sets result
 * code 142 with extras vehicleNum and carNo, then finishes.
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
 * 选择车辆用于视频监控
 */
public class VideoPlyChooseCarActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener{
    @BindView(R.id.icon_return)
    ImageView icon_return;
    @BindView(R.id.tv_return)
    TextView tv_return;
    @BindView(R.id.loading_layout)
    LoadingLayout loadingLayout;
    @BindView(R.id.can_content_view)
    ListView canContentView;
    @BindView(R.id.refresh)
    CanRefreshLayout refresh;

    @BindView(R.id.et_filter)
    EditText et_filter;


    private SpotsDialog sportdialog;

    private String sessionId;
    /**
     * Address for the list request, chosen from role in initView. It stays null when role matches
     * none of the five names. getCarList does not use it and posts to its own fixed address.
     */
    private String Url_GJHF;

    /**
     * Both are read with a "" default, so they hold a string even on first run. token is posted
     * with each request; role selects the address, the fetch method and the filter branch.
     */
    private String  token,role;
    /**
     * Full vehicle list for every role except "old_plantform". getAllCarListNew points this field
     * at the response list. CarListAdapter reads the field on every call, so after the
     * reassignment notifyDataSetChanged shows the new rows.
     */
    private List<CarListBean_New.GroupVehicleListBean> carlist=new ArrayList<CarListBean_New.GroupVehicleListBean>();
    /**
     * Filter result that loadData builds from carlist; CarListAdapterTem displays it, and its
     * click indices refer to this list.
     */
    private List<CarListBean_New.GroupVehicleListBean> carListTem=new ArrayList<CarListBean_New.GroupVehicleListBean>();

    /**
     * Full list for role "old_plantform", set by getCarList and displayed by CarAdapterOld.
     */
    private List<CatsList.DataBean> carlist_old=new ArrayList<CatsList.DataBean>();
    /**
     * Filter result that loadData builds from carlist_old; CarAdapterGXTem displays it.
     */
    private List<CatsList.DataBean> carlisttem_old=new ArrayList<CatsList.DataBean>();

    /**
     * Created once in initView and the only adapter that is notified after getAllCarListNew. The
     * other adapters are built fresh and set on the list view each time they are needed.
     */
    private CarListAdapter adapter;
    private LayoutAnimationController lac;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock1);
        ButterKnife.bind(this);
        initView();
    }

    private void initView(){
        sessionId= (String) SharedPreferencesUtil.getData(getApplicationContext(),"sessionId","");
        canContentView= (ListView) findViewById(R.id.can_content_view);
        refresh= (CanRefreshLayout) findViewById(R.id.refresh);
        refresh= (CanRefreshLayout) findViewById(R.id.refresh);

        // Same keys and "" defaults as sessionId above, read through the activity context rather
        // than the application context.
        token= (String) SharedPreferencesUtil.getData(this,"token","");
        role= (String) SharedPreferencesUtil.getData(this,"role","");

        sportdialog=new SpotsDialog(this);
        // Exact, case-sensitive match on the stored role string; each of the five names maps to
        // one endpoint.
        if (role.equals("heke_plantform")) {
            Url_GJHF = "http://203.0.113.10:9415/app/vehicle/getAllVehicle.do";
        } else if (role.equals("new_plantform")) {
            Url_GJHF = "http://203.0.113.11:8542/app/vehicle/getAllVehicle.do";
        } else if (role.equals("old_plantform")) {
            Url_GJHF = "http://203.0.113.12:7289/vehicle/Tracks";
        }else if (role.equals("wuhu_plantform")) {
            Url_GJHF = "http://203.0.113.13:3003/app/vehicle/getAllVehicle.do";
        }else if (role.equals("shaoxin_plantform")) {
            Url_GJHF = "http://203.0.113.5:7288/app/vehicle/getAllVehicle.do";
        }
        Log.e("DIOnline_role", Url_GJHF);

        adapter=new CarListAdapter();
        canContentView.setAdapter(adapter);
        // Only pull-down refresh is wired; load-more is turned off because nothing fetches further
        // pages.
        refresh.setOnRefreshListener(this);
        refresh.setLoadMoreEnabled(false);

        lac = new LayoutAnimationController(AnimationUtils.loadAnimation(
                this, R.anim.item_anim_in));

        icon_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPlyChooseCarActivity.this.finish();
            }
        });
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPlyChooseCarActivity.this.finish();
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
                // Keeps the cursor at the end of the text. Each edit then re-runs loadData on the
                // trimmed text, so every keystroke re-filters the whole loaded list.
                et_filter.setSelection(editable.length());
                loadData(et_filter.getText().toString().trim());

            }
        });
        // Fires onRefresh programmatically, which performs the first load without a user gesture.
        refresh.autoRefresh();
    }

    /**
     * Substring filter on plate text. For example, with plates "A123" and "B456" and str "12",
     * only "A123" is kept. An empty str keeps every row, because contains("") is true, so clearing
     * the box shows a full copy of the list.
     */
    private void loadData(String str) {
        // The branch follows role, not the adapter currently on screen, so role must match the
        // list that onRefresh filled.
        if(role.equals("old_plantform")){
            carlisttem_old.clear();
            for(int i=0;i<carlist_old.size();i++){
                if(carlist_old.get(i).getLicencePlate().contains(str)){
                    carlisttem_old.add(carlist_old.get(i));
                }
            }
            // A new adapter is set instead of notifying, because the list view may still hold the
            // unfiltered adapter.
            CarAdapterGXTem adapter=new CarAdapterGXTem();
            canContentView.setAdapter(adapter);

        }else {

            // For these roles nothing happens until carlist has rows, so typing before the load
            // finishes leaves the list as it is. The old branch has no such guard and shows an
            // empty list when carlist_old is empty.
            if (carlist.size() > 0) {
                carListTem.clear();
                for(int i=0;i<carlist.size();i++){
                    if(carlist.get(i).getVehicleNum().contains(str)){
                        carListTem.add(carlist.get(i));
                    }
                }
                CarListAdapterTem adapter=new CarListAdapterTem();
                canContentView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Created on the main thread inside onRefresh, so handleMessage runs on the UI thread. It
        // runs about 1000 ms after the pull.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (role.equals("new_plantform")){
                    getAllCarListNew("");
                }else if (role.equals("old_plantform")){
                    getCarList("");
                }else if (role.equals("wuhu_plantform")){
                    getAllCarListNew("");
                }else if (role.equals("heke_plantform")){
                    getAllCarListNew("");
                }else if (role.equals("shaoxin_plantform")){
                    getAllCarListNew("");
                }
                // Runs right after the request is issued, not when its response arrives; the
                // SpotsDialog covers the rest of the wait.
                refresh.refreshComplete();
            }
        };
        handler.sendEmptyMessageDelayed(0, 1000);

    }

    /**
     * 获取所有的车辆列表
     */
    void getAllCarListNew(String keyword) {
        OkHttpUtils
                .post()
                .url(Url_GJHF)
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Shows the progress dialog before sending; onError and onResponse each
                        // dismiss it.
                        sportdialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                        ToastUtils.showText(VideoPlyChooseCarActivity.this, "请检查网络是否开启");
                    }

                    @Override
                    public void onResponse(CarListBean_New carListBean, int id) {
                        sportdialog.dismiss();
                        // Code 0 means success. Any other code shows the server's msg text as a
                        // toast.
                        if (carListBean.getCode() == 0) {
                            Log.e("DIOnline获取到的车辆列表", carListBean.getGroupVehicleList().size() + "");
                            // An empty list leaves the previously loaded rows on screen.
                            if (carListBean.getGroupVehicleList().size() > 0) {

                                // Empties the previous list object before the field is pointed at
                                // the response's list, which the adapter then reads.
                                carlist.clear();
                                carlist = carListBean.getGroupVehicleList();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showText(VideoPlyChooseCarActivity.this, carListBean.getMsg());
                        }
                    }
                });

    }

    /**
     * 获取在线车辆列表
     */
    void getCarList(String keyword) {
        // The dialog is shown here before building the request, because this callback has no
        // onBefore.
        sportdialog.show();
        // Asks for one page of at most 30 rows. The keyword goes out as licencePlate; onRefresh
        // passes "", and the video flag is always sent as "1".
        OkHttpUtils
                .post()
                .url("http://203.0.113.12:7289/vehicle/List")
                .addParams("licencePlate", keyword)
                .addParams("isOnline", "1") // 显示在线车辆
                .addParams("video", "1")
                .addParams("pageSize", "30")
                .addParams("pageIndex", "1")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CatsList>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the dialog is only dismissed; unlike getAllCarListNew, no
                        // toast is shown.
                        sportdialog.dismiss();
                    }

                    @Override
                    public void onResponse(CatsList carListBean, int id) {
                        sportdialog.dismiss();
                        // Both a zero code and at least one row are needed; otherwise the current
                        // list and adapter stay unchanged and no message appears.
                        if (carListBean.getCode() == 0 && carListBean.getData().size() > 0) {
                            carlist_old.clear();
                            carlist_old = carListBean.getData();
                            // A fresh CarAdapterOld replaces whatever adapter the list view had,
                            // including a filter adapter, so a refresh drops the current filter
                            // view.
                            CarAdapterOld adapter = new CarAdapterOld();
                            canContentView.setAdapter(adapter);
                        }
                    }
                });

    }

    /**
     * Adapter over carlist for the non-old roles; row position doubles as item id.
     */
    private class CarListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Same as returning carlist.size(), since a size is never negative.
            if(carlist.size()>0){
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            View view;
            // Inflates and binds child views only for a new row. The holder is stored as the row's
            // tag so a recycled row can skip findViewById.
            if(convertView==null){
                holder=new ViewHolder();
                view= LayoutInflater.from(VideoPlyChooseCarActivity.this).inflate(R.layout.car_list_item_layout,null);
                view.setTag(holder);
                holder.itemLayout=view.findViewById(R.id.item_layout);
                holder.statusImgView= (ImageView) view.findViewById(R.id.car_status);
                holder.carLinceplateView= (TextView) view.findViewById(R.id.car_licenceplate);

                // The listener is attached once, when the row is inflated. It finds its row from
                // itemLayout's tag, which getView rewrites on every bind, so a recycled row
                // reports its current position, not the one it was created for.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("dionline", "数据42");
                        Intent intent=new Intent();
                        // The tag holds the position as a string, for example "3"; parsing gives
                        // 3, and carlist.get(3) is the tapped vehicle.
                        int num=Integer.parseInt(view.getTag().toString());
                        CarListBean_New.GroupVehicleListBean carListBean =carlist.get(num);
                        intent.putExtra("vehicleNum", carListBean.getVehicleNum());
                        intent.putExtra("carNo", carListBean.getObjectID() + "");
                        Log.e("dionline42", carListBean.getObjectID()+"11111111");
                        Log.e("dionline42", carListBean.getVehicleNum()+"2222222");
                        // Result code 142 carries vehicleNum and carNo, the object id converted to
                        // a string. The caller must check for this code in onActivityResult.
                        VideoPlyChooseCarActivity.this.setResult(142,intent);

                        VideoPlyChooseCarActivity.this.finish();
                    }
                });

            }else {
                view=convertView;
                holder= (ViewHolder) view.getTag();
            }
            CarListBean_New.GroupVehicleListBean carListBean = carlist.get(i);
            // isOnline 0 shows the offline icon and 1 shows the running icon. Any other value
            // leaves whatever icon the recycled row last displayed.
            if(carListBean.getIsOnline()==0){
                holder.statusImgView.setImageResource(R.mipmap.caroffline);

            }else  if(carListBean.getIsOnline()==1){
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            // 设置车牌号
            holder.carLinceplateView.setText(carListBean.getVehicleNum());

            // Must be set on every bind, because the click listener above reads it to find the
            // row.
            holder.itemLayout.setTag(""+i);
            return view;
        }
    }

    /**
     * Adapter over carlist_old for role "old_plantform"; it uses getLicencePlate and getObjectId
     * in place of the new bean's getters.
     */
    class CarAdapterOld extends BaseAdapter{

        @Override
        public int getCount() {
            if(carlist_old.size()>0){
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            View view;
            if(convertView==null){
                holder=new ViewHolder();
                view= LayoutInflater.from(VideoPlyChooseCarActivity.this).inflate(R.layout.car_list_item_layout,null);
                view.setTag(holder);
                holder.itemLayout=view.findViewById(R.id.item_layout);
                holder.statusImgView= (ImageView) view.findViewById(R.id.car_status);
                holder.carLinceplateView= (TextView) view.findViewById(R.id.car_licenceplate);


                // 列表项的点击事件
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("dionline", "临时数据11");
                        Intent intent=new Intent();
                        int num=Integer.parseInt(view.getTag().toString());
                        // Taps index into carlist_old, the list that getCarList last stored.
                        CatsList.DataBean carListBean =carlist_old.get(num);
                        intent.putExtra("vehicleNum", carListBean.getLicencePlate());
                        intent.putExtra("carNo", carListBean.getObjectId() + "");
                        Log.e("dionline", carListBean.getObjectId()+"2222222");
                        VideoPlyChooseCarActivity.this.setResult(142,intent);

                        VideoPlyChooseCarActivity.this.finish();
                    }
                });
            }else {
                view=convertView;
                holder= (ViewHolder) view.getTag();
            }
            CatsList.DataBean carListBean = carlist_old.get(i);
            if(carListBean.getIsOnline()==0){
                holder.statusImgView.setImageResource(R.mipmap.caroffline);

            }else  if(carListBean.getIsOnline()==1){
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            // 设置车牌号
            holder.carLinceplateView.setText(carListBean.getLicencePlate());

            holder.itemLayout.setTag(""+i);
            return view;
        }
    }

    /**
     * Adapter over the filtered carListTem. Its layout and click handling match CarListAdapter,
     * but positions refer to the filtered list.
     */
    private class CarListAdapterTem extends BaseAdapter{
        @Override
        public int getCount() {
            if(carListTem.size()>0){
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            View view;
            if(convertView==null){
                holder=new ViewHolder();
                view= LayoutInflater.from(VideoPlyChooseCarActivity.this).inflate(R.layout.car_list_item_layout,null);
                view.setTag(holder);
                holder.itemLayout=view.findViewById(R.id.item_layout);
                holder.statusImgView= (ImageView) view.findViewById(R.id.car_status);
                holder.carLinceplateView= (TextView) view.findViewById(R.id.car_licenceplate);


                // 列表项的点击事件
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("dionline", "临时数据11");
                        Intent intent=new Intent();
                        int num=Integer.parseInt(view.getTag().toString());
                        // The index is a position in carListTem, so a tap on the second filtered
                        // row returns the second match, not carlist's second row.
                        CarListBean_New.GroupVehicleListBean carListBean =carListTem.get(num);
                        intent.putExtra("vehicleNum", carListBean.getVehicleNum());
                        intent.putExtra("carNo", carListBean.getObjectID() + "");
                        Log.e("dionline", carListBean.getObjectID()+"2222222");
                        VideoPlyChooseCarActivity.this.setResult(142,intent);
                        VideoPlyChooseCarActivity.this.finish();
                    }
                });
            }else {
                view=convertView;
                holder= (ViewHolder) view.getTag();
            }
            CarListBean_New.GroupVehicleListBean carListBean = carListTem.get(i);
            if(carListBean.getIsOnline()==0){
                holder.statusImgView.setImageResource(R.mipmap.caroffline);

            }else  if(carListBean.getIsOnline()==1){
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            // 设置车牌号
            holder.carLinceplateView.setText(carListBean.getVehicleNum());

            holder.itemLayout.setTag(""+i);
            return view;
        }
    }

    /**
     * Adapter over the filtered carlisttem_old, built by loadData for role "old_plantform".
     */
    private class CarAdapterGXTem extends BaseAdapter{
        @Override
        public int getCount() {
            if(carlisttem_old.size()>0){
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            View view;
            if(convertView==null){
                holder=new ViewHolder();
                view= LayoutInflater.from(VideoPlyChooseCarActivity.this).inflate(R.layout.car_list_item_layout,null);
                view.setTag(holder);
                holder.itemLayout=view.findViewById(R.id.item_layout);
                holder.statusImgView= (ImageView) view.findViewById(R.id.car_status);
                holder.carLinceplateView= (TextView) view.findViewById(R.id.car_licenceplate);


                // 列表项的点击事件
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("dionline", "临时数据11");
                        Intent intent=new Intent();
                        int num=Integer.parseInt(view.getTag().toString());
                        // The index is a position in carlisttem_old, not in carlist_old.
                        CatsList.DataBean carListBean =carlisttem_old.get(num);
                        intent.putExtra("vehicleNum", carListBean.getLicencePlate());
                        intent.putExtra("carNo", carListBean.getObjectId() + "");
                        Log.e("dionline", carListBean.getObjectId()+"2222222");
                        VideoPlyChooseCarActivity.this.setResult(142,intent);
                        VideoPlyChooseCarActivity.this.finish();
                    }
                });
            }else {
                view=convertView;
                holder= (ViewHolder) view.getTag();
            }
            CatsList.DataBean carListBean = carlisttem_old.get(i);
            if(carListBean.getIsOnline()==0){
                holder.statusImgView.setImageResource(R.mipmap.caroffline);

            }else  if(carListBean.getIsOnline()==1){
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            // 设置车牌号
            holder.carLinceplateView.setText(carListBean.getLicencePlate());

            holder.itemLayout.setTag(""+i);
            return view;
        }
    }

    /**
     * 防止日志太长而被截断
     */
    public static void i(String tag, String msg) {
        // Each chunk is 2001 minus the tag length. For example, tag "abc" gives 1998: a
        // 4500-character message prints as 1998, 1998 and a final 504. A tag of 2001 or more
        // characters gives a size of zero or less, which this loop cannot handle.
        int segmentSize = 2001 - tag.length();
        while (msg.length() > segmentSize) {// 循环分段打印日志
            Log.i(tag, msg.substring(0, segmentSize));
            // Drops the chunk just printed; the loop ends once the rest fits in one segment.
            msg = msg.substring(segmentSize);
        }
        // Prints the last piece; a message that already fits prints here alone.
        Log.i(tag,msg);//打印剩余日志
    }

    /**
     * Caches the three row views so that getView in each adapter only looks them up when a row is
     * first inflated.
     */
    private class ViewHolder{
        private TextView carLinceplateView; // 车牌号
        private ImageView statusImgView; // 在线状态
        private View itemLayout;

    }
}
