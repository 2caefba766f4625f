/*
 * Replays a vehicle's recorded route on a Baidu map, one point per second. The vehicle comes back
 * from a chooser activity and the time range from two pickers. The play button then loads a route
 * with getGuiji, or pauses, resumes or restarts one already loaded. getGuiji posts to an endpoint
 * picked by the stored role, fills points and a parallel per-point list, draws the route and sends
 * message 1 to handler. That starts a background thread calling start() while flag is set; start()
 * moves the marker, shows the point's time, speed and mileage, and pans the map. flag and index
 * are shared between that thread and the main thread.
 */
package com.bellevan.dionline.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.CarListBean_New;
import com.bellevan.dionline.bean.CarPointList;
import com.bellevan.dionline.bean.CarPointList_NewVersion;
import com.bellevan.dionline.bean.CatsList;
import com.bellevan.dionline.tools.GPSUtil;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.bellevan.dionline.view.MyApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bigkoo.pickerview.TimePickerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import dmax.dialog.SpotsDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

//轨迹行车回放界面
public class WindowGuiJiHF extends BaseActivity {
    private FrameLayout frly;
    /**
     * Shows whichever vehicle adapter was set last: CarAdapter from initView, or one built by
     * loadData or getCarList.
     */
    private ListView listview;
    /**
     * Built once in initView; it reads the carlist field on every call, so replacing carlist and
     * calling notifyDataSetChanged is enough to show a new list.
     */
    private CarAdapter adapter;     // 显示车牌号
    private MapView mMapView;
    private TextView tv_timetop, tv_speedkm;                // 时间、速度、里程
    private BaiduMap mBaiduMap;
    /**
     * Cleared by the first location fix, so MyLocationListener moves the map only once and not on
     * every fix that arrives each second.
     */
    private boolean isFirstIn = true;                //第一次打开本页面默认定位一次
    /**
     * Set when the chooser returns a vehicle, so the next play press clears points and reloads.
     * Messages 1, 2 and 3 and the vehicle label click set it back to false, so later presses pause
     * or resume instead of reloading.
     */
    boolean isFirstCarNum;               //每次点击车辆会把复选框的内容替换车牌号

    //定位相关
    private double mLatitude;       // 纬度
    private double mLongtitude;     // 经度
    /**
     * Started in onStart and stopped in onStop; it delivers fixes to mLocationListener.
     */
    private LocationClient mLocationClient;             // 百度定位
    private MyLocationListener mLocationListener;
    /**
     * Icon for the device-location layer, set in initLocation and passed into each
     * MyLocationConfiguration.
     */
    private BitmapDescriptor mIconLocation;
    private MyOrientationListener myOrientationListener;
    /**
     * ly_pop holds the vehicle and time inputs and ly_message the time and speed panel; the filter
     * icon shows one and hides the other, and a load or resume hides ly_pop and shows ly_message.
     */
    private LinearLayout ly_message, ly_pop;     // 提示框、筛选条件
    /**
     * The play button; its image is icon_pause while playback runs and icon_play when paused,
     * stopped or finished.
     */
    private ImageView img_paly;
    private Button button_worktime_query;

    /**
     * Shown by the play button before it branches; the pause and resume branches close it at once,
     * and getGuiji closes it in both its callbacks.
     */
    private SpotsDialog sportdialog;  //加载等待框
    /**
     * tv_strat and tv_end hold getTime text at minute precision and feed the validation; ed_number
     * shows the chosen plate; tv_guiji_position shows the reverse-geocoded start address.
     */
    private TextView tv_strat, tv_end, ed_number, tv_guiji_position;

    /**
     * Vehicle list for every platform except old_plantform; getAllCarListNew replaces it with the
     * response list.
     */
    private List<CarListBean_New.GroupVehicleListBean> carlist = new ArrayList<>(); //用于复选框的车牌号
    /**
     * Vehicle list for old_plantform; getCarList replaces it with the response list.
     */
    private List<CatsList.DataBean> carlist_old = new ArrayList<>(); //用于复选框的车牌号

    //轨迹相关
    private double mLatitudeCar, mLongtitudeCar; // 纬度，经度
    private double marker_latitude, marker_longitude;
    /**
     * Vehicle id sent as objectId to the track endpoint. It is parsed from the chooser's carNo
     * extra; 0 means nothing has been chosen yet, and the play button refuses that.
     */
    private int carNo;  //车牌号转成车编号
    /**
     * Filtered results that loadData builds from carlist_old and carlist for the two filtered
     * adapters.
     */
    private List<CatsList.DataBean> carlisttem_old = new ArrayList<>();
    private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<>();
    /**
     * Position in points of the marker's next step. start() advances it on the playback thread,
     * and the main thread resets it to 0 on each load or restart. Playback has finished when it
     * equals points.size().
     */
    Integer index = 0;//代表移动数组的索引
    /**
     * The car marker now on the map; start() removes it and adds a fresh one at every step.
     */
    private Marker mMoveMarker;
    private Polyline mPolyline;//移动覆盖物
    /**
     * Playback switch read by the loop and by start(). It is volatile so that a false set on the
     * main thread (pause, vehicle change, onDestroy) is seen by the playback thread, which then
     * stops after its current step.
     */
    volatile boolean flag = false;//点击暂停就设置false，否则是true，每次重新加载轨迹按钮改为false
    /**
     * Route points for drawing, in server order; each successful getGuiji clears and refills them.
     */
    List<LatLng> points = new ArrayList<LatLng>();

    /**
     * Raw old_plantform fixes, filled in the same loop as points, so pointsList.get(index) holds
     * the time, speed and mileage of the marker's point.
     */
    List<CarPointList.DataBean> pointsList = new ArrayList<>();//用于获取速度、时间、里程
    /**
     * Same role as pointsList for the other platforms; start() reads this one whenever role is not
     * old_plantform.
     */
    List<CarPointList_NewVersion.DataBean> pointsListNew = new ArrayList<CarPointList_NewVersion.DataBean>();
    List<CarPointList_NewVersion.DataBean> pointsList111 = new ArrayList<CarPointList_NewVersion.DataBean>();

    /**
     * Read from SharedPreferences in onCreate and sent with every request.
     */
    private String token;
    /**
     * Picks the endpoints in onCreate, the response type parsed in getGuiji, the list loadData
     * filters and the per-point list start() reads.
     */
    private String role;

    /**
     * Set only in onCreate from role; Url_GJHF serves the vehicle list and Url_HisGps the fixes of
     * a route.
     */
    private String Url_GJHF, Url_HisGps;//根据role获取对应的接口

    /**
     * onActivityResult sets car_textName2, and the play button copies it into car_textName1 once
     * the plate text passes its check.
     */
    String car_textName1;  //用于semble，只有查询按钮才带过去
    String car_textName2;  //用于约束选择的车辆
    /**
     * The range sent to the track endpoint. initPopWindow sets it to today's midnight through now,
     * and each picker replaces one end. The week check reads the label text instead, but picker
     * and label are always updated together.
     */
    private Date startData;
    private Date endData;
    private InputMethodManager imm; // 隐藏键盘用的

    BitmapDescriptor icon;

    /**
     * Reads token and role first because the endpoint choice depends on role, then binds views and
     * listeners.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_window_guijihf);
        sportdialog = new SpotsDialog(this);  //加载对话框
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        token = (String) SharedPreferencesUtil.getData(WindowGuiJiHF.this, "token", "");
        role = (String) SharedPreferencesUtil.getData(WindowGuiJiHF.this, "role", "");//设置平台请求

        //根据role获取对应的接口地址
        if (role.equals("heke_plantform")) {
            // Each role maps to its own host with the same two paths: getAllVehicle for the
            // vehicle list and getHisGPS for the fixes.
            Url_GJHF = "http://203.0.113.1:9415/app/vehicle/getAllVehicle.do";  //行车轨迹列表
            Url_HisGps = "http://203.0.113.1:9415/app/vehicle/getHisGPS.do";//轨迹数据
        } else if (role.equals("new_plantform")) {
            Url_GJHF = "http://203.0.113.2:8542/app/vehicle/getAllVehicle.do";  //行车轨迹列表
            Url_HisGps = "http://203.0.113.2:8542/app/vehicle/getHisGPS.do";//轨迹数据
        } else if (role.equals("old_plantform")) {  // 老平台
            // old_plantform uses one Tracks endpoint for both fields; its vehicle list comes from
            // getCarList, which has its own fixed endpoint.
            Url_HisGps = "http://203.0.113.3:7289/vehicle/Tracks";
            Url_GJHF = "http://203.0.113.3:7289/vehicle/Tracks";
        } else if (role.equals("wuhu_plantform")) {
            Url_GJHF = "http://203.0.113.4:3003/app/vehicle/getAllVehicle.do";  //行车轨迹列表
            Url_HisGps = "http://203.0.113.4:3003/app/vehicle/getHisGPS.do";//轨迹数据
        } else if (role.equals("shaoxin_plantform")) {  // 绍兴平台
            Url_GJHF = "http://203.0.113.5:7288/app/vehicle/getAllVehicle.do";  //行车轨迹列表
            Url_HisGps = "http://203.0.113.5:7288/app/vehicle/getHisGPS.do";//历史轨迹数据
        }

        // initView also runs initLocation, which needs mMapView; initPopWindow then binds the pop
        // controls and sets the default time range.
        initView();
        initPopWindow();
    }

    /**
     * Only resultCode 122 is handled, and requestCode is not checked. The chooser opened by the
     * vehicle label is expected to put vehicleNum and carNo extras in the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 122) {
            String car = data.getStringExtra("vehicleNum");
            String carno = data.getStringExtra("carNo");
            if (!car.equals("")) {
                ed_number.setText(car);
                car_textName2 = car;
                // The carNo extra must be a decimal integer string; Integer.parseInt throws
                // NumberFormatException otherwise.
                carNo = Integer.parseInt(carno);
                // Marks a vehicle change, so the next play press clears points and loads the new
                // route instead of resuming the old one.
                isFirstCarNum = true;
            }
        }
    }

    //初始化视图
    private void initView() {
        // Binds the message panel, list and map, wires the back and filter icons, and then sets up
        // the map and location client.
        ly_message = (LinearLayout) findViewById(R.id.ly_message);

        frly = (FrameLayout) findViewById(R.id.title_fly);  // title 布局
        listview = (ListView) findViewById(R.id.listview);
        adapter = new CarAdapter();
        listview.setAdapter(adapter);

        //控件的创建
        ImageView icon_return = (ImageView) findViewById(R.id.icon_return);
        ImageView icon_shuaixuan = (ImageView) findViewById(R.id.icon_shuaixuan);

        mMapView = (MapView) findViewById(R.id.gj_bmapView);  //MapView是一个绘制地图的view，必须被放在一个activity或fragment中
        /**
         * 点击事件
         */
        //返回
        icon_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   // 点击返回
                finish();
            }
        });

        /*复选框点击显示时间段等*/
        icon_shuaixuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the filter panel closes, the speed panel comes back only if playback is
                // running (flag true). After a pause, or before any load, it stays hidden.
                if (ly_pop.getVisibility() == View.GONE) {
                    ly_pop.setVisibility(View.VISIBLE);
                    ly_message.setVisibility(View.GONE);    // 点击筛选条件关闭放大镜
                } else {
                    ly_pop.setVisibility(View.GONE);  // 消失
                    if (flag) {
                        ly_message.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Must come after the mMapView lookup, because initLocation calls mMapView.getMap().
        initLocation();
    }

    //初始化popWindow(选时间、车牌号)
    private void initPopWindow() {
        // Binds the panel views, sets the default range, and wires the play button, both time
        // pickers and the vehicle label.
        tv_timetop = (TextView) findViewById(R.id.tv_timetop);
        tv_speedkm = (TextView) findViewById(R.id.tv_speedkm);
        tv_guiji_position = (TextView) findViewById(R.id.tv_guiji_position);

        //控件ID获取
        ly_pop = (LinearLayout) findViewById(R.id.ly_pop);

        ed_number = (TextView) findViewById(R.id.edt_number);//点击弹出车编号
        tv_strat = (TextView) findViewById(R.id.tv_start);  //起始时间选择
        tv_end = (TextView) findViewById(R.id.tv_end);//结束时间选择

        img_paly = (ImageView) findViewById(R.id.img_play);


        //动态获取当前时间
        final Calendar calendar = Calendar.getInstance();
        // Start defaults to today at 00:00:00 (milliseconds stay as they are now), and end
        // defaults to the current moment.
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        startData = calendar.getTime();
        endData = new Date();
        tv_strat.setText(getTime(startData));
        tv_end.setText(getTime(new Date()));

        //先展示轨迹接口问题
        img_paly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: plate text, start label, end label, week span, then
                // carNo. Each failure shows a toast, and the first four also return.
                if (ed_number.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "车牌号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                car_textName1 = car_textName2;  //把这个字符赋值给要传过去的字符
                if (tv_strat.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "开始时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tv_end.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "结束时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // getDate parses only the yyyy-MM-dd part, so the span is counted in calendar days
                // and the hours are ignored.
                Date startdateTime = getDate(tv_strat.getText().toString().trim());

                // Example: start label on day 1 at 23:00 and end label on day 8 at 01:00 give a
                // gap of 7 and pass; an end on day 9 gives 8 and is rejected.
                Date endDateTime = getDate(tv_end.getText().toString().trim());
                //求两个日期的时间段
                int count = getGapCount(startdateTime, endDateTime);
                //查询时间段不能超过一周
                if (count > 7) {
                    Toast.makeText(getApplicationContext(), "日期需要在一个星期内", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (carNo == 0) {
                    Toast.makeText(getApplicationContext(), "车牌号为空了!", Toast.LENGTH_SHORT).show();
                } else {
                    sportdialog.show();
                    // Branch order matters. A changed vehicle or an empty route triggers a reload.
                    // Otherwise, running playback (flag true) pauses. Otherwise a finished route
                    // (index at the end) restarts with a fresh load, and a paused one resumes.
                    if (isFirstCarNum) {
                        //新车车牌表明要清除原来的东西
                        points.clear();
                        Log.e("Dionline", "111111111111");
                        getGuiji();
                    } else if (points.size() == 0) {
                        Log.e("Dionline", "222222");
                        getGuiji();
                    } else if (flag) {    //如果是true就证明轨迹正常播放
                        sportdialog.dismiss();
                        img_paly.setImageResource(R.drawable.icon_play);
                        ly_message.setVisibility(View.VISIBLE);  //显示速度框
                        ly_pop.setVisibility(View.GONE);    //隐藏选择框
                        // Message 2 clears flag; the playback thread finishes its current step,
                        // and then its loop ends.
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else {                    //反之就是点击开始暂停了
                        sportdialog.dismiss();
                        // index only reaches points.size() after start() has passed the last
                        // point, so the route is replayed on a cleared map with a new request.
                        if (index == points.size()) {  //如果轨迹刚走完了，得重新走轨迹
                            mBaiduMap.clear();
                            index = 0;
                            getGuiji();
                        } else {            //正常点击开始暂停按钮
                            sportdialog.dismiss();
                            img_paly.setImageResource(R.drawable.icon_pause);
                            ly_message.setVisibility(View.VISIBLE);  //显示速度框
                            ly_pop.setVisibility(View.GONE);    //隐藏选择框
                            // Message 1 sets flag again. handler lets a thread still inside its
                            // last step carry on; otherwise it starts a new one from the saved
                            // index.
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        });

        //选择开始时间，使用第三方时间选择器
        tv_strat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   // 时间控件
                // 控制时间范围(如果不设置范围，则使用默认时间1900-2100年)
                Calendar startDate = Calendar.getInstance();
                // The picker shows year through minute, no seconds, and cannot go below this fixed
                // lower bound. It opens on the current time, not on the previous choice.
                startDate.set(2016, 1, 1, 0, 0);
                // 时间选择器
                TimePickerView pvTime = new TimePickerView.Builder(WindowGuiJiHF.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // The Date goes to startData for the request, and its minute-level text
                        // goes to the label used by validation.
                        startData = date;
                        tv_strat.setText(getTime(date));
                    }
                }).setCancelText("取消").setSubmitText("确定").setType(new boolean[]{true, true, true, true, true, false})// 显示年月日时分
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(startDate, null)//设置起始时间
                        .build();
                pvTime.setDate(Calendar.getInstance());  //  设置默认选中的时间
                pvTime.show();
            }
        });

        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   // 时间控件
                // 控制时间范围(如果不设置范围，则使用默认时间1900-2100年)
                Calendar startDate = Calendar.getInstance();
                startDate.set(2016, 1, 1, 0, 0);
                // 时间选择器
                TimePickerView pvTime = new TimePickerView.Builder(WindowGuiJiHF.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // Same as the start picker: endData feeds the request, the label feeds
                        // validation.
                        endData = date;
                        tv_end.setText(getTime(date));
                    }
                }).setCancelText("取消").setSubmitText("确定").setType(new boolean[]{true, true, true, true, true, false})// 显示年月日时分
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(startDate, null)//设置起始时间
                        .build();
                pvTime.setDate(Calendar.getInstance());  //  设置默认选中的时间
                pvTime.show();
            }
        });

        //显示车编号列表
        ed_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running playback is stopped before the chooser opens. The interrupt cuts
                // start()'s one-second sleep short, flag false ends the loop, and the map is
                // cleared. onActivityResult sets isFirstCarNum to true again only if a plate comes
                // back.
                if(thread!=null&&thread.isAlive())
                {
                    thread.interrupt();
                    img_paly.setImageResource(R.drawable.icon_play);
                    flag=false;
                    isFirstCarNum=false;
                    mBaiduMap.clear();
                }
                Intent intent = new Intent();
                intent.setClass(WindowGuiJiHF.this, TrackPbChooseCarActivity.class);
                // The chooser answers through onActivityResult, which acts on resultCode 122.
                startActivityForResult(intent, 121);
                return;
            }
        });
    }

    //加载对应车
    private void loadData(final String strfind) {
        // Filters the cached vehicle list by case-sensitive String.contains on the plate and shows
        // the matches. old_plantform matches getLicencePlate over carlist_old; the others match
        // getVehicleNum over carlist. The previous results are cleared first.
        if (role.equals("old_plantform")) {  //老平台
            carlisttem_old.clear();
            for (int i = 0; i < carlist_old.size(); i++) {
                if (carlist_old.get(i).getLicencePlate().contains(strfind)) {
                    carlisttem_old.add(carlist_old.get(i));
                }
            }
            // A new adapter is set rather than notifying the current one, because listview may
            // hold any of the four adapter types at this point.
            CarAdapterGXTem adpterGXTem = new CarAdapterGXTem();
            listview.setAdapter(adpterGXTem);
            return;
        }
        //新接口：使用车牌号筛选
        carListTem.clear();
        for (int i = 0; i < carlist.size(); i++) {
            if (carlist.get(i).getVehicleNum().contains(strfind)) {//筛选有这个车辆在这里选中
                carListTem.add(carlist.get(i));
            }
        }
        CarAdapterGX adpterGX = new CarAdapterGX();
        listview.setAdapter(adpterGX);
    }

    /**
     * Posts carNo, the range as yyyy-MM-dd HH:mm:ss and the token to Url_HisGps. A non-empty
     * answer replaces the route and starts playback. The branches differ in the response type, the
     * per-point list they fill, and the fact that only old_plantform also checks code == 0.
     */
    void getGuiji() {
        if (role.equals("old_plantform")) {  //老平台
            OkHttpUtils.post()
                    .url(Url_HisGps)
                    .addParams("objectId", carNo + "")
                    .addParams("startTime", getTimeFormart(startData))
                    .addParams("endTime", getTimeFormart(endData))
                    .addParams("token", token)
                    .build()
                    .execute(new GenericsCallback<CarPointList>(new JsonGenericsSerializator()) {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On failure only the dialog closes; points, index, flag and the map
                            // keep their previous state.
                            sportdialog.dismiss();
                        }

                        @Override
                        public void onResponse(CarPointList response, int id) {
                            sportdialog.dismiss();
                            // A non-zero code or an empty data list leaves any previous route in
                            // place and shows the no-track toast.
                            if (response.getCode() == 0) {
                                if (response.getData().size() > 0) {
                                    // The reset happens only once data has arrived: map, points,
                                    // the per-point list and index all restart together, so index
                                    // stays aligned with both lists.
                                    mBaiduMap.clear();
                                    ly_pop.setVisibility(View.GONE);  //隐藏选择框
                                    ly_message.setVisibility(View.VISIBLE);  //显示速度框
                                    points.clear();
                                    pointsList.clear();
                                    index = 0;
                                    // The label drops back to the bare prefix, so an earlier
                                    // address does not linger while the geocoder works.
                                    tv_guiji_position.setText("起始位置：");
                                    for (int i = 0; i < response.getData().size(); i++) {
                                        /*返回值为double型，里面0为纬度，1为经度
                                         * */
                                        points.add(new LatLng(GPSUtil.gps84_To_bd09(response.getData().get(i).getLatitude(), response.getData().get(i).getLongitude())[0], GPSUtil.gps84_To_bd09(response.getData().get(i).getLatitude(), response.getData().get(i).getLongitude())[1]));
                                        // points and pointsList each grow by one entry per fix in
                                        // the same loop, so they keep equal size and order.
                                        pointsList.add(response.getData().get(i));//设置数据格式取速度的值
                                        if (i == 0)//获取初始的经纬度
                                        {
                                            // Only the first fix is reverse-geocoded. The answer
                                            // arrives later on the listener and writes the
                                            // address, or a network hint on failure, into
                                            // tv_guiji_position.
                                            GeoCoder geoCoder = GeoCoder.newInstance();
                                            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                                                @Override
                                                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                                                    if (geoCodeResult != null) {
                                                        if (geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                                                            //未返回详细地址
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                                                    if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                                                        //获取逆地理编码的信息成功之后更新控件上的信息
                                                        tv_guiji_position.setText("起始位置：" + reverseGeoCodeResult.getAddress() + reverseGeoCodeResult.getSematicDescription());
                                                    } else {
                                                        tv_guiji_position.setText("请检查网络是否开启");
                                                    }
                                                }
                                            });

                                            /*通过逆地理编码获取百度地图经纬度的地址信息*/
                                            geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                                                    .location(new LatLng(points.get(0).latitude, points.get(0).longitude)));
                                        }
                                    }

                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    for (int i = 0; i < points.size(); i++) {
                                        builder.include(points.get(i));
                                    }
                                    LatLngBounds bounds = builder.build();
                                    if (mHandler == null) {
                                        mHandler = new Handler(Looper.getMainLooper());
                                    }
                                    // Needs points filled, since drawPolyLine reads its first
                                    // entry for the car marker.
                                    drawPolyLine();

                                    // The pause image signals running playback; message 1 sets
                                    // flag and starts the thread from index 0.
                                    img_paly.setImageResource(R.drawable.icon_pause);//设置开始播放
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                } else {
                                    //信息为空
                                    Toast.makeText(getApplicationContext(), "暂无对应车辆轨迹", Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                //信息为空
                                Toast.makeText(getApplicationContext(), "暂无对应车辆轨迹", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        } else {  //新平台
            OkHttpUtils.post()
                    .url(Url_HisGps)
                    .addParams("objectId", carNo + "")
                    .addParams("startTime", getTimeFormart(startData))
                    .addParams("endTime", getTimeFormart(endData))
                    .addParams("token", token)
                    .build()
                    .execute(new GenericsCallback<CarPointList_NewVersion>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            sportdialog.dismiss();
                        }

                        @Override
                        public void onResponse(CarPointList_NewVersion response, int id) {
                            sportdialog.dismiss();
                            Log.e("dionline", response.getData().size() + "数据大小");
                            // Unlike the old_plantform branch, no response code is checked here;
                            // any non-empty data list is used.
                            if (response.getData().size() > 0) {
                                Log.e("dionline", "3333");
                                // Same reset as the old_plantform branch, with pointsListNew as
                                // the per-point list that start() reads.
                                mBaiduMap.clear();
                                ly_pop.setVisibility(View.GONE);  //隐藏选择框
                                ly_message.setVisibility(View.VISIBLE);  //显示速度框
                                points.clear();
                                pointsListNew.clear();
                                index = 0;
                                tv_guiji_position.setText("起始位置：");
                                for (int i = 0; i < response.getData().size(); i++) {
                                    /*返回值为double型，里面0为纬度，1为经度
                                     * */
                                    points.add(new LatLng(GPSUtil.gps84_To_bd09(response.getData().get(i).getLatitude(), response.getData().get(i).getLongitude())[0], GPSUtil.gps84_To_bd09(response.getData().get(i).getLatitude(), response.getData().get(i).getLongitude())[1]));
                                    pointsListNew.add(response.getData().get(i));//设置数据格式取速度的值
                                    if (i == 0)//获取初始的经纬度
                                    {
                                        GeoCoder geoCoder = GeoCoder.newInstance();
                                        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                                            @Override
                                            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                                                if (geoCodeResult != null) {
                                                    if (geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                                                        //未返回详细地址
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                                                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                                                    //获取逆地理编码的信息成功之后更新控件上的信息
                                                    tv_guiji_position.setText("起始位置：" + reverseGeoCodeResult.getAddress() + reverseGeoCodeResult.getSematicDescription());
                                                } else {
                                                    tv_guiji_position.setText("请检查网络是否开启");
                                                }
                                            }
                                        });

                                        /*通过逆地理编码获取百度地图经纬度的地址信息*/
                                        geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                                                .location(new LatLng(points.get(0).latitude, points.get(0).longitude)));
                                    }
                                }

                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                for (int i = 0; i < points.size(); i++) {
                                    builder.include(points.get(i));
                                }
                                LatLngBounds bounds = builder.build();
                                if (mHandler == null) {
                                    mHandler = new Handler(Looper.getMainLooper());
                                }
                                // As in the other branch, the route and first marker are drawn
                                // before message 1 starts the steps.
                                drawPolyLine();

                                img_paly.setImageResource(R.drawable.icon_pause);//设置开始播放
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            } else {
                                //信息为空
                                Toast.makeText(getApplicationContext(), "暂无对应车辆轨迹", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
        }
    }

    /**
     * Request format with seconds, unlike the minute-level label from getTime. A new
     * SimpleDateFormat is made on each call and none is kept in a field, since instances are not
     * thread-safe.
     */
    private String getTimeFormart(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    //百度地图初始化
    private void initLocation() {
        //地图初始化  getMap()得到这个百度地图
        mBaiduMap = mMapView.getMap();
        // Zoom 13 is applied once here; later location fixes only move the centre, and only the
        // first one does even that.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);  //设置缩放比例
        mBaiduMap.setMapStatus(msu);
        // The client is built on the application context; its listener is unregistered in
        // onDestroy.
        mLocationClient = new LocationClient(MyApplication.mContext); //通过上下文初始化locationClient
        mLocationListener = new MyLocationListener();  //得到定位监听
        mLocationClient.registerLocationListener(mLocationListener); //注册定位监听
        //配置定位SDK参数
        LocationClientOption option = new LocationClientOption();
        // Fixes come in bd09ll coordinates, which MyLocationListener passes to the map unchanged.
        // A 1000 ms scan span asks for a fix about once a second while the client runs.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);//设置是否返回地址信息
        option.setOpenGps(true);
        option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
        mLocationClient.setLocOption(option); //设置定位参数
        /*mIconLocation初始化定位标注icon
        * */
        mIconLocation = BitmapDescriptorFactory.fromResource(R.mipmap.icon_window_mylocation);
        // The orientation callback is empty. The sensor is only started and stopped alongside the
        // location client, and no heading is applied to the map.
        myOrientationListener = new MyOrientationListener(WindowGuiJiHF.this);
        myOrientationListener.setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
            }
        });
    }

    @Override
    public void onStart() {
        // The isStarted guard keeps a running client from being started twice. requestLocation
        // asks for a fix right away instead of waiting for the first scan. The orientation sensor
        // starts only inside this guard.
        mBaiduMap.setMyLocationEnabled(true);  //开启定位图层
        //开启定位
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
            mLocationClient.requestLocation();//主动请求一次定位
            // 开启方向传感器;
            myOrientationListener.start();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // 停止定位
        mBaiduMap.setMyLocationEnabled(false);
        // Location and sensor stop whenever the activity is hidden, and onStart restarts them.
        // Playback is not paused here.
        mLocationClient.stop();
        // 停止方向传感器
        myOrientationListener.stop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Forwards the lifecycle to MapView, as the map SDK requires, and does the same in onPause
        // and onDestroy.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        flag = false; // 停止轨迹播放，等播放线程结束后再销毁地图
        // join makes the main thread wait for the playback thread, whose start() calls mBaiduMap,
        // to end before the map is cleared and destroyed. The interrupt cuts its one-second sleep
        // short, so the wait is about one step's remaining work.
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mBaiduMap.clear();
        mLocationClient.unRegisterLocationListener(mLocationListener);
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Label format without seconds; getDate later reads only its yyyy-MM-dd prefix.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    //老平台：获取车辆列表
    void getCarList(String licencePlate) {
        // Requests page 1 with page size 30 of the old_plantform vehicle list, sending the given
        // licencePlate and the token.
        sportdialog.show();
        OkHttpUtils.post()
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
                        // On success the field is pointed at the response list and a new
                        // CarAdapterOld is set on listview. A non-zero code or an empty list
                        // leaves the current list and adapter as they were.
                        if (response.getCode() == 0 && response.getData().size() > 0) {
                            carlist_old.clear();
                            carlist_old = response.getData();
                            CarAdapterOld adapterOld = new CarAdapterOld();
                            listview.setAdapter(adapterOld);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                });
    }

    //新平台：获取全部车辆列表
    void getAllCarListNew(String licencePlate) {
        // Sends only the token to Url_GJHF and refreshes the CarAdapter set up in initView.
        OkHttpUtils.post()
                .url(Url_GJHF)
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                        ToastUtils.showText(WindowGuiJiHF.this, "请检查网络是否开启");
                    }

                    @Override
                    public void onResponse(CarListBean_New response, int id) {
                        if (response.getCode() == 0) {
                            Log.e("DIOnline获取到的车辆列表", "" + response.getGroupVehicleList().size());
                            if (response.getGroupVehicleList().size() > 0) {
                                carlist.clear();
                                // carlist is replaced by reference; CarAdapter reads the field on
                                // every call, so notifyDataSetChanged is enough for the rows to
                                // follow. A non-zero code instead shows the server's msg.
                                carlist = response.getGroupVehicleList();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showText(WindowGuiJiHF.this, response.getMsg());
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                    }
                });
    }

    /*编写复选框适配器(动态添加)*/
    class CarAdapter extends BaseAdapter {
        /**
         * Count and items follow carlist at call time, and positions double as item ids.
         */
        @Override
        public int getCount() {
            return carlist.size();
        }

        @Override
        public Object getItem(int position) {
            return carlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so no row is
            // reused.
            convertView = View.inflate(getApplicationContext(), R.layout.list_item_car, null); //填充车牌号布局
            TextView tv_carNum = (TextView) convertView.findViewById(R.id.tv_carNum);
            tv_carNum.setText(carlist.get(position).getVehicleNum());
            return convertView;  //生成多行车牌号
        }
    }

    /*老平台列表*/
    class CarAdapterOld extends BaseAdapter {
        /**
         * Backs the unfiltered old_plantform list set by getCarList and shows getLicencePlate for
         * each row.
         */
        @Override
        public int getCount() {
            return carlist_old.size();
        }

        @Override
        public Object getItem(int position) {
            return carlist_old.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(getApplicationContext(), R.layout.list_item_car, null); //填充车牌号布局
            TextView tv_carNum = (TextView) convertView.findViewById(R.id.tv_carNum);
            tv_carNum.setText(carlist_old.get(position).getLicencePlate());

            return convertView;  //生成多行车牌号
        }

    }

    /**
     * Backs the filtered list loadData builds from carlist, and logs each row's online flag, video
     * count and plate.
     */
    class CarAdapterGX extends BaseAdapter {

        @Override
        public int getCount() {
            return carListTem.size();
        }

        @Override
        public Object getItem(int position) {
            return carListTem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(WindowGuiJiHF.this, R.layout.list_item_car, null); //填充车牌号布局
            TextView tv_carNum = (TextView) convertView.findViewById(R.id.tv_carNum);
            tv_carNum.setText(carListTem.get(position).getVehicleNum());
            Log.e("DIOnline_IsOnline", carListTem.get(position).getIsOnline() + "");
            Log.e("DIOnline_VideoCount", carListTem.get(position).getVideoCount() + "");
            Log.e("DIOnline_CarNo", carListTem.get(position).getVehicleNum() + "");

            return convertView;  //生成多行车牌号
        }
    }

    /*老平台筛选后的列表*/
    class CarAdapterGXTem extends BaseAdapter {
        /**
         * Backs the filtered old_plantform list from loadData, with the same per-row logging as
         * CarAdapterGX.
         */
        @Override
        public int getCount() {
            return carlisttem_old.size();
        }

        @Override
        public Object getItem(int position) {
            return carlisttem_old.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(WindowGuiJiHF.this, R.layout.list_item_car, null); //填充车牌号布局
            TextView tv_carNum = (TextView) convertView.findViewById(R.id.tv_carNum);
            tv_carNum.setText(carlisttem_old.get(position).getLicencePlate());
            Log.e("DIOnline_IsOnline", carlisttem_old.get(position).getIsOnline() + "");
            Log.e("DIOnline_VideoCount", carlisttem_old.get(position).getVideoCount() + "");
            Log.e("DIOnline_CarNo", carlisttem_old.get(position).getLicencePlate() + "");

            return convertView;  //生成多行车牌号
        }

    }

    /**
     * 实现定位监听
     */
    private class MyLocationListener implements BDLocationListener {
        /**
         * Runs for every fix, about once a second while the client runs. The layer configuration
         * and location data are set again each time, and the coordinates are kept in mLatitude and
         * mLongtitude.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // NORMAL mode with the direction flag on and mIconLocation as the icon; the accuracy
            // circle comes from the fix radius.
            MyLocationConfiguration configuration = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, mIconLocation);
            mBaiduMap.setMyLocationConfiguration(configuration);
            //将获取的location传给地图
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(data);
            mLatitude = bdLocation.getLatitude();
            mLongtitude = bdLocation.getLongitude();

            // Only the first fix animates the map there, so later fixes never pull the view away
            // from a route being watched.
            if (isFirstIn) { //第一次启动才去移动地图
                LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiduMap.animateMapStatus(msu);
                isFirstIn = false;
            }
        }
    }

    /*画轨迹*/
    private void drawPolyLine() {
        // Draws the whole route once from a new list holding the same points, then adds a flat car
        // marker centred on the first point. points must not be empty, or latLngs.get(0) throws;
        // getGuiji calls this only after a non-empty answer.
        List<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            latLngs.add(points.get(i));
        }
        PolylineOptions polylineOptions = new PolylineOptions().points(latLngs).width(6).color(0xFF1D7EEC);
        mPolyline = (Polyline) mBaiduMap.addOverlay(polylineOptions);
        //绘制车图标
        MarkerOptions markerOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car1)).position(latLngs.get(0));
        // start() removes mMoveMarker before placing its own, so this first marker is replaced on
        // the first step.
        mMoveMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
    }

    /**
     * Created during construction on the main thread, so this callback runs there. That allows
     * message 3, sent from the playback thread, to change img_paly. Codes: 1 starts or resumes, 2
     * pauses, 3 marks the end.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {//开始走位
                flag = true;
                isFirstCarNum = false;
                if (thread != null && thread.isAlive()) {
                    return false; // 暂停后线程还在当前点上，由它接着走，不再开第二个线程
                }
                // The loop checks flag and index before every step, so it ends on pause, vehicle
                // change, destroy, or once the last point is passed.
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (flag && index < points.size()) {
                            start();
                        }
                    }
                });
                thread.start();
            }
            // Pause only clears flag; index is kept, so message 1 resumes from the same point.
            if (msg.what == 2) {//暂停走位
                flag = false;
                isFirstCarNum = false;
            }
            // Sent by start() after the last step; the play image tells the user that a press will
            // restart the route.
            if (msg.what == 3) {//走完了
                img_paly.setImageResource(R.drawable.icon_play);
                flag = false;
                isFirstCarNum = false;
            }
            return false;
        }
    });
    /**
     * The current playback thread: null until the first message 1, then kept after it ends so
     * isAlive() can be tested.
     */
    private Thread thread;
    private Handler mHandler;

    /**
     * One playback step, run on the background thread. It replaces the car marker at
     * points[index], turns it toward the next point, sleeps one second, posts the point's time,
     * speed and mileage to the UI, pans near the screen edge, then advances index. A pause that
     * lands during the sleep still lets the step finish.
     */
    public void start() {

        // flag may have been cleared between the loop check and this call, so a paused step does
        // nothing.
        if (!flag) {
            return;
        }
        //删除上一个车标
        Marker carMarker = mMoveMarker;
        if (carMarker != null) {
            carMarker.remove();
        }
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_car);
        Matrix matrix2 = new Matrix();
        double latA = points.get(index).latitude;//
        double latB = points.get(index + 1 == points.size() ? Math.max(0, index - 2) : index + 1).latitude;
        double lonA = points.get(index).longitude;//
        double lonB = points.get(index + 1 == points.size() ? Math.max(0, index - 2) : index + 1).longitude;
        double latDiff = latA - latB;
        double latAbs = Math.abs(latDiff);//求纬度差
        double lonDiff = lonA - lonB;
        double lonAbs = Math.abs(lonDiff);//求经度差
        double distance = Math.sqrt(latAbs * latAbs + lonAbs * lonAbs);//真实距离
        // 行驶弧度计算
        double radian = Math.asin(lonAbs / distance);
        // 角度
        int jiaodu = Math.round((float) (radian / Math.PI * 180));
        int zhengfu = 0;
        if (lonDiff > 0) {
            if (latDiff < 0) {
                zhengfu = -1;
            } else if (latDiff == 0) {
                zhengfu = 0;
            } else {
                zhengfu = 1;
            }
        }
        if (lonDiff > 0) {
            if (latDiff > 0) {
                zhengfu = 1;
            } else if (latDiff == 0) {
                zhengfu = 0;
            } else {
                zhengfu = -1;
            }
        }
        if (lonDiff < 0) {
            if (latDiff > 0) {
                zhengfu = 1;
            } else if (latDiff == 0) {
                zhengfu = 0;
            } else {
                zhengfu = -1;
            }
        }

        // New marker at the current point; unlike drawPolyLine's, it sets neither flat nor anchor.
        OverlayOptions ooA = new MarkerOptions().position(points.get(index))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car1))
                .draggable(true);
        //在地图上添加Marker，并显示
        mMoveMarker = (Marker) mBaiduMap.addOverlay(ooA);


        // The last point has no successor, so its marker keeps the unrotated icon. Example: a next
        // point one unit north and one unit east gives getAngle -45.
        if (points.size() - 1 > index) {
            // 设置图标的旋转角度
            mMoveMarker.setRotate((float) getAngle(points.get(index), points.get(index + 1)));
        }


        // 准备折线
        OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xFF1D7EEC).points(points);
        // 在地图上画出折线
        mBaiduMap.addOverlay(ooPolyline);
        // This sleep sets the pace at one point per second, so 120 fixes replay in about two
        // minutes. An interrupt just ends the sleep early.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //更新时间、速度、里程
        if (role.equals("old_plantform")) {//老平台
            // Text views must change on the main thread. The runnable reads index when it runs,
            // which may be after the index++ below, so the size check stops the last step from
            // reading past the list.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (index < pointsList.size()) { //必须写，防止数组索引溢出
                            tv_timetop.setText("时间：" + pointsList.get(index).getGpsTime());
                            tv_speedkm.setText("速度：" + pointsList.get(index).getSpeed() + "km/h" + "                里程：" + pointsList.get(index).getMileage() + "km");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else { //新平台
            // Same update for the other platforms, reading pointsListNew with the same bound
            // check.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (index < pointsListNew.size()) {
                            tv_timetop.setText("时间：" + pointsListNew.get(index).getGpsTime());
                            tv_speedkm.setText("速度：" + pointsListNew.get(index).getSpeed() + "km/h" + "                里程：" + pointsListNew.get(index).getMileage() + "km");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        //车标接近屏幕边缘时把地图中心移到车标处
        Point pt = mBaiduMap.getMapStatus().targetScreen;
        // targetScreen is the map centre in screen pixels, so twice its x and y are taken as the
        // map's width and height.
        Point pt1 = mBaiduMap.getProjection().toScreenLocation(points.get(index));
        if (pt1 != null) {
            // Recentres when the marker is within 100 px of the left or right edge, 200 px of the
            // top, or 50 px of the bottom. Example: a centre at x 540 sets the right limit to 980,
            // so a marker at x 1000 recentres.
            if (pt1.x < 100 || pt1.x > pt.x * 2 - 100 || pt1.y < 200 || pt1.y > pt.y * 2 - 50) {
                Log.e("pt------", "ptx:" + pt.x + "pty:" + pt.y);
                Log.e("point------", "pointx:" + pt1.x + "pointy:" + pt1.y);
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(points.get(index));
                //刷新地图
                mBaiduMap.setMapStatus(mapStatusUpdate);
                Point pt2 = mBaiduMap.getMapStatus().targetScreen;
                Log.e("pt2------", "ptx:" + pt2.x + "pty:" + pt2.y);
            }
        }
        // Advancing last keeps index valid for every read above. Reaching points.size() sends
        // message 3, and the thread's loop then ends.
        index++;
        if (index == points.size()) {
            Message msg = new Message();
            msg.what = 3;//走完了
            handler.sendMessage(msg);
        }
    }


    //计算车标的旋转角度
    private double getAngle(LatLng start, LatLng end) {
        // Returns degrees for Marker.setRotate from the start-to-end slope in latitude/longitude
        // units. The 180 offset applies when (end.latitude - start.latitude) * slope is negative,
        // which happens when the end lies west of the start on a different latitude. Example: an
        // end north-east by (1, 1) gives atan 45, offset 0, result -45; south-west by (-1, -1)
        // gives 45 + 180 - 90 = 135.
        float offsetAngle = 0;

        double slope = getSlope(start, end);
        // Equal longitudes give Double.MAX_VALUE. Due north returns 0 and anything else here
        // returns 180, including two identical points.
        if (slope == Double.MAX_VALUE) {
            //终点在起点的正上方
            if (end.latitude > start.latitude) {
                return 0;
            }
            //终点在起点的正下方
            else {
                return 180;
            }
        }

        if ((end.latitude - start.latitude) * slope < 0) {
            offsetAngle = 180;
        }

        //将斜率转为弧度
        double radian = Math.atan(slope);
        //弧度转为角度
        double angle = radian / Math.PI * 180;

        //加上偏移角度就是相对于正左方的角度了。这里是逆时针，而marker的rotate为顺时针，再减去90度
         return angle + offsetAngle - 90;
    }

    /**
     * 求斜率
     *
     * @param p1
     * @param p2
     * @return double 直线的斜率，如果计算出的斜率不存在返回Double.MAX_VALUE
     */
    private double getSlope(LatLng p1, LatLng p2) {
        // Latitude change over longitude change. Equal longitudes would divide by zero, so the
        // Double.MAX_VALUE sentinel is returned instead, and getAngle tests for it.
        if (p2.longitude == p1.longitude) {
            return Double.MAX_VALUE;
        }
        return (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude);
    }

    /**
     * 把String转换成Date
     */
    public Date getDate(String dateStr) {
        // Parses only the leading yyyy-MM-dd; DateFormat.parse(String) ignores the trailing time
        // in the labels. The result is that day's midnight in the default time zone, or null when
        // the text cannot be parsed.
        Date d = null;
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            d = sf.parse(dateStr);
        } catch (Exception e) {
            return null;
        }
        return d;
    }
    /**
     * 两个日期的时间段
     */
    public static int getGapCount(Date startDate, Date endDate) {
        // Sets both dates to midnight, then divides the millisecond difference by 86,400,000,
        // dropping any remainder. Example: day 3 at 18:00 to day 10 at 09:00 gives 7. An end
        // before the start gives a negative count.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }

}
