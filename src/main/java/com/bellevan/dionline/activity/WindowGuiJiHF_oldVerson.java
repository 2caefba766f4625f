/*
 * Replays a vehicle's recorded GPS track on a Baidu map. The user picks a plate from a server list
 * and sets a start and end time; the play button then fetches the track, draws it as a line and
 * moves a car marker along it about once a second. A worker thread calls start() in a loop while
 * flag is true and index is below points.size(), and the handler turns messages 1, 2 and 3 into
 * start, pause and end of playback. The points, pointsList, index, flag and thread fields are
 * shared between the main thread and that worker. The device's own position is shown through a
 * location client started in onStart and stopped in onStop.
 */
package com.bellevan.dionline.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.bellevan.dionline.bean.CatsList;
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
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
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

public class WindowGuiJiHF_oldVerson extends BaseActivity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;


    private TextView tv_timetop;
    private TextView tv_speedkm;
    private TextView tv_guiji_position;
    private LinearLayout ly_pop;
    private EditText ed_number;
    private TextView tv_strat;
    private TextView tv_end;
    private Button button_worktime_query;
    private ImageView img_paly;
    private Handler mHandler;
    /**
     * objectID of the vehicle picked from the list, sent as objectId when the track is fetched; it
     * stays 0 until a vehicle is picked, and the play button refuses to run while it is 0.
     */
    private int carNo;
    /**
     * Bounds of the track query, set by the time pickers and defaulting to today's midnight and
     * the moment the screen opened; getGuiji sends these fields, not the text shown in tv_strat
     * and tv_end.
     */
    private Date startData;
    private Date endData;
    private SpotsDialog sportdialog;
    private String token;


    /**
     * The car marker currently on the map; start() removes it and adds a replacement at each step.
     */
    private Marker mMoveMarker;

    private LinearLayout ly_message;
    private FrameLayout frly;
    private ListView listview;


    private Polyline mPolyline;


// 定位相关
    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    private boolean isFirstIn = true;
    private double mLatitude;
    private double mLongtitude;
    private double mLatitudeCar;
    private double mLongtitudeCar;
//    marker标记属性
    private double marker_latitude;
    private double marker_longitude;
    String car_textName1;
    String car_textName2;

    //    自定义图标
    private BitmapDescriptor mIconLocation;
    private MyOrientationListener myOrientationListener;
    BitmapDescriptor icon;

    private InputMethodManager imm;

    private List<CarListBean_New.GroupVehicleListBean> carlist = new ArrayList<>();
    private CarAdapter adapter;
    /**
     * Position in points of the next point start() will show. The worker advances it, and it is
     * reset to 0 when a track loads or a finished one is replayed; index equal to points.size()
     * means playback is over.
     */
    Integer index=0;
    /**
     * True while playback should run; volatile because the worker polls it in its loop and in
     * start() while the main thread sets it through the handler.
     */
    volatile boolean flag=false;
    /**
     * Playback worker; isAlive is checked before a new one is made, and it is interrupted and
     * joined in onDestroy.
     */
    private Thread thread;
    /**
     * points and pointsList are filled in the same order from one response, so one index gives a
     * point's coordinates and its time, speed and mileage record.
     */
    List<LatLng> points = new ArrayList<>();
    List<CarPointList.DataBean> pointsList = new ArrayList<>();
    /**
     * Set when a plate is picked from the list so the next play press refetches instead of
     * resuming the old track; each handler message clears it.
     */
    boolean isFirstCarNum;


    /**
     * Built on the main thread during field setup, so messages are handled there. Message 1 starts
     * or resumes playback, 2 pauses it, and 3 marks it finished and restores the play icon.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==1){
                flag=true;
                isFirstCarNum=false;
                if(thread!=null&&thread.isAlive()){
                    return false; // 暂停后线程还在当前点上，由它接着走，不再开第二个线程
                }

                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Ends on pause or after the last point; each start() call sleeps about a
                        // second, which sets the playback pace.
                        while(flag&&index<points.size()){
                            start();
                        }
                    }
                });
                thread.start();

            }
            // Pause: clearing flag ends the loop after the step in progress, and index is kept so
            // a later message 1 resumes at that point.
            if(msg.what==2){
                flag=false;
                isFirstCarNum=false;
            }
            // Sent by start() after the last point has been shown.
            if(msg.what==3){
                img_paly.setImageResource(R.drawable.icon_play);
                flag=false;
                isFirstCarNum=false;
            }
            return false;
        }
    });


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before initPopWindow because the listeners set up there reference
        // listview, ly_message and mBaiduMap, which initView assigns.
        setContentView(R.layout.activity_window_guijihf);
        sportdialog = new SpotsDialog(this);
        imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
        // Read once here and sent with every request in this class.
        token = (String) SharedPreferencesUtil.getData(this, "token", "");

        initView();
        initPopWindow();
        initData();
    }

    private void initPopWindow() {
        tv_timetop = (TextView) findViewById(R.id.tv_timetop);
        tv_speedkm = (TextView) findViewById(R.id.tv_speedkm);
        tv_guiji_position = (TextView) findViewById(R.id.tv_guiji_position);
        ly_pop = (LinearLayout) findViewById(R.id.ly_pop);
        ed_number = (EditText) findViewById(R.id.edt_number);
        ed_number.setFocusableInTouchMode(true); // the shared layout makes it a non-focusable field for WindowGuiJiHF
        tv_strat = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        img_paly = (ImageView) findViewById(R.id.img_play);
        //获取当天零点时间
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(new Date());
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        startData = mCalendar.getTime();
        endData = new Date();
        tv_strat.setText(getTime(startData));
        tv_end.setText(getTime(new Date()));


        // Validates the form, then loads a track, pauses, replays from the start or resumes. The
        // choice depends on isFirstCarNum, whether points is empty, flag and index.
        img_paly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ed_number.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "车牌号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                car_textName1=car_textName2;

                if (tv_strat.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "开始时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tv_end.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "结束时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // getDate reads only the yyyy-MM-dd part of the displayed text, so the day check
                // below ignores the time of day.
                Date stardate = getDate(tv_strat.getText().toString().trim());
                Date endDate = getDate(tv_end.getText().toString().trim());

                // Whole days between the two dates' midnights. A start on day 1 and an end on day
                // 22 give 21, which is above 20 and is rejected. An end before the start gives a
                // negative count and passes this check.
                int gapCount = getGapCount(stardate, endDate);
                if(gapCount>20){
                    Toast.makeText(getApplicationContext(), "日期需要在一个月份内", Toast.LENGTH_SHORT).show();
                    return;
                }
                // carNo is set only by a list pick, so a plate typed without picking from the list
                // stops here.
                if (carNo == 0) {
                    Toast.makeText(getApplicationContext(), "车牌号为空了!", Toast.LENGTH_SHORT).show();

                    return;
                }
                //开始获取轨迹

                sportdialog.show();
                // A newly picked plate always refetches, and the previous car's points are dropped
                // first.
                if(isFirstCarNum){
                    points.clear();
                    getGuiji();
                }else if(points.size()==0){
                    //需要加载轨迹
                    getGuiji();
                }else{
                    // Track loaded and playing: this press pauses through message 2 and swaps the
                    // icon back to play.
                    if(flag){
                        sportdialog.dismiss();
                        img_paly.setImageResource(R.drawable.icon_play);
                        ly_message.setVisibility(View.VISIBLE);
                        ly_pop.setVisibility(View.GONE);
                        Message message=new Message();
                        message.what=2;
                        handler.sendMessage(message);
                    }else {
                        sportdialog.dismiss();
                        // Finished track: the map is cleared and the track fetched again, which
                        // redraws the line and restarts at index 0.
                        if(index==points.size()){
                            mBaiduMap.clear();
                            index=0;
                            getGuiji();
                        }else{
                            // Paused partway through: playback resumes from the current index
                            // through message 1.
                            sportdialog.dismiss();
                            img_paly.setImageResource(R.drawable.icon_pause);

                            ly_message.setVisibility(View.VISIBLE);
                            ly_pop.setVisibility(View.GONE);
                            Message message=new Message();
                            message.what=1;
                            handler.sendMessage(message);
                        }

                    }
                }

            }
        });

        tv_strat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker offers year through minute with a fixed lower bound and no upper
                // bound, and it opens on the current time rather than on the stored value.
                Calendar mcl = Calendar.getInstance();
                mcl.set(2016, 1, 1, 0,0);
                TimePickerView build = new TimePickerView.Builder(WindowGuiJiHF_oldVerson.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The picked Date is stored as well as shown; getGuiji sends the stored
                        // value.
                        startData = date;
                        tv_strat.setText(getTime(date));
                    }
                }).setCancelText("取消").setSubmitText("确定")

                        .setType(new boolean[]{true, true, true, true, true, false}).setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(mcl, null).build();
                build.setDate(Calendar.getInstance());
                build.show();
            }
        });

        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcl = Calendar.getInstance();
                mcl.set(2016, 1, 1, 0,0);
                TimePickerView build = new TimePickerView.Builder(WindowGuiJiHF_oldVerson.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        endData = date;
                        tv_end.setText(getTime(date));
                    }
                }).setCancelText("取消").setSubmitText("确定")

                        .setType(new boolean[]{true, true, true, true, true, false}).setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(mcl, null).build();
                build.setDate(Calendar.getInstance());
                build.show();
            }
        });

        // Focusing the plate field shows the vehicle list and loads the full vehicle list into it.
        ed_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listview.setVisibility(View.VISIBLE);
                    //联网获取所有车牌号
                    getAllCarListNew("");
                }
            }
        });
        ed_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Editing the plate during playback stops it: the interrupt cuts the worker's
                // sleep short, clearing flag ends its loop, and the old track is cleared from the
                // map.
                if(thread!=null&&thread.isAlive()){
                    thread.interrupt();

                    img_paly.setImageResource(R.drawable.icon_play);
                    flag=false;
                    isFirstCarNum=false;
                    mBaiduMap.clear();
                }
                listview.setVisibility(View.VISIBLE);
                // Keeps the cursor at the end of the text. The setText from a list pick also lands
                // here and triggers a search.
                ed_number.setSelection(s.length());
                // Each edit sends a server search for the current text, so every keystroke means
                // one request and a loading dialog.
                getCarList(ed_number.getText().toString().trim());
            }


        });

    }

    /**
     * Fetches the picked vehicle's GPS points between startData and endData. A non-empty result
     * replaces points and pointsList, resets index, draws the line and starts playback through
     * message 1. An empty list or a non-zero code only shows a toast and keeps the old track; a
     * network error only dismisses the dialog.
     */
    void getGuiji() {
        OkHttpUtils.post()
                .url("http://203.0.113.18:8542/app/vehicle/getHisGPS.do")
                .addParams("objectId", carNo + "")
                .addParams("startTime", getTimeFormart(startData))
                .addParams("endTime", getTimeFormart(endData))
                .addParams("token", token)

                .build()
                .execute(new GenericsCallback<CarPointList>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();

                    }

                    @Override
                    public void onResponse(CarPointList response, int id) {
                        sportdialog.dismiss();
                        if (response.getCode() == 0) {
                            if (response.getData().size() > 0) {
                                mBaiduMap.clear();
                                ly_pop.setVisibility(View.GONE);
                                ly_message.setVisibility(View.VISIBLE);
                                // Both lists are cleared and refilled in one loop so their indexes
                                // stay aligned.
                                points.clear();
                                pointsList.clear();
                                index=0;
                                for (int i = 0; i < response.getData().size(); i++) {
                                    points.add(new LatLng(response.getData().get(i).getLatitude(), response.getData().get(i).getLongitude()));
                                    pointsList.add(response.getData().get(i));
                                }
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                for (int i = 0; i < points.size(); i++) {
                                    builder.include(points.get(i));

                                }
                                LatLngBounds bounds = builder.build();

                                if(mHandler ==null){

                                    mHandler = new Handler(Looper.getMainLooper());
                                }
                                // drawPolyLine reads the first point, which the size check above
                                // guarantees exists.
                                drawPolyLine();
                                img_paly.setImageResource(R.drawable.icon_pause);
                                Message message=new Message();
                                message.what=1;
                                handler.sendMessage(message);

                            } else {
                                Toast.makeText(getApplicationContext(), "暂无对应车辆轨迹", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "暂无对应车辆轨迹", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    /**
     * Server time format with seconds, unlike getTime, which the text fields show to the minute.
     */
    private String getTimeFormart(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return sdf.format(date);
    }


    private void initView() {
        ly_message = (LinearLayout) findViewById(R.id.ly_message);
        frly = (FrameLayout) findViewById(R.id.title_fly);
        listview = (ListView) findViewById(R.id.listview);
        adapter = new CarAdapter();
        listview.setAdapter(adapter);
        // Picking a vehicle fills the plate field, stores its objectID in carNo and sets
        // isFirstCarNum so the next play press loads a fresh track.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ed_number.setText(carlist.get(position).getVehicleNum());
                car_textName2=carlist.get(position).getVehicleNum();
                carNo=carlist.get(position).getObjectID();

                listview.setVisibility(View.GONE);
                // toggleSoftInput flips the keyboard state, which hides it when it was left open
                // from typing the plate.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                isFirstCarNum=true;
            }
        });

        ImageView icon_return = (ImageView) findViewById(R.id.icon_return);
        ImageView icon_shuaxuan = (ImageView) findViewById(R.id.icon_shuaixuan);
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.gj_bmapView);

        icon_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Filter button switches between the query form and the playback info panel; the info
        // panel comes back only while playback is running.
        icon_shuaxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_pop.getVisibility() == View.GONE) {
                    ly_pop.setVisibility(View.VISIBLE);
                    ly_message.setVisibility(View.GONE);
                } else {
                    ly_pop.setVisibility(View.GONE);
                    if(flag){
                        ly_message.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        //定位地图，这几行代码必不可少
        initLocation();



    }

    /**
     * Sets the map zoom and configures the location client for bd09ll coordinates, with address,
     * GPS and a 1000 ms scan span. It also prepares the location icon and the orientation
     * listener; the client is started in onStart, not here.
     */
    private void initLocation() {
        //获取地图控件引用
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
        mBaiduMap.setMapStatus(msu);

        //定位地图
        mLocationClient = new LocationClient(MyApplication.mContext);//声明LocationClient类
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);//注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");//设置坐标类型
        option.setIsNeedAddress(true);
        option.setOpenGps(true);//打开gps
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);//设置定位参数

        //自定义图标
        mIconLocation = BitmapDescriptorFactory.fromResource(R.mipmap.icon_window_mylocation);
        myOrientationListener = new MyOrientationListener(this);
        // The orientation callback does nothing; the listener is only started and stopped together
        // with the location client.
        myOrientationListener.setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
            }
        });
    }


    /**
     * 开启图层定位
     */
    @Override
    public void onStart() {
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        //定位初始化
        if (!mLocationClient.isStarted()) {
            // Skipped while the client is already running, so requestLocation and the orientation
            // listener start together with the client.
            mLocationClient.start();
            mLocationClient.requestLocation();
            myOrientationListener.start();
        }
        super.onStart();
    }

    /**
     * 停止定位
     */
    @Override
    public void onStop() {
        //关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // Location updates stop while the screen is hidden and resume in onStart.
        mLocationClient.stop();
        myOrientationListener.stop();
        super.onStop();
    }

    //当 Activity SHow 在屏幕的时候 ，执行
    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    //当 Activity 暂停时，执行
    @Override
    public void onPause() {
        mMapView.onPause();

        super.onPause();
    }

    //当这个Activity销毁的时候 ，执行
    @Override
    public void onDestroy() {
        //当哪个界面不需要了，销毁掉；
        flag=false; // 停止轨迹播放，等播放线程结束后再销毁地图
        // interrupt cuts the worker's one-second sleep short so join does not wait it out; join
        // blocks the main thread until the current start() call returns.
        if(thread!=null){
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
     * Display format to the minute for the time fields; getDate later reads back only its date
     * part.
     */
    private String getTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);

    }

    /**
     * Searches vehicles by plate text, asking for the first page with a page size of 30. Each
     * result's id and plate are copied into a GroupVehicleListBean so the adapter works with one
     * type. An empty or failed result leaves carlist unchanged.
     */
    void getCarList(String carNumberNmae) {
        sportdialog.show();
        OkHttpUtils
                .post()
                .url("http://203.0.113.19:7289/vehicle/List")
                .addParams("licencePlate", carNumberNmae)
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
                        if (response.getCode() == 0) {
                            if (response.getData().size() > 0) {
                                carlist.clear();
                                for (CatsList.DataBean car : response.getData()) {
                                    CarListBean_New.GroupVehicleListBean bean = new CarListBean_New.GroupVehicleListBean();
                                    bean.setObjectID(car.getObjectId());
                                    bean.setVehicleNum(car.getLicencePlate());
                                    carlist.add(bean);
                                }
                                adapter.notifyDataSetChanged();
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
     * Loads the full vehicle list. On success, carlist is cleared and then pointed at the
     * response's own list, which the adapter reads through the field.
     */
    void getAllCarListNew(String carnum) {

        OkHttpUtils.post()//获得车牌号
                .url("http://203.0.113.18:8542/app/vehicle/getAllVehicle.do")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                        ToastUtils.showText(WindowGuiJiHF_oldVerson.this, "请检查网络是否开启");
                    }

                    @Override
                    public void onResponse(CarListBean_New response, int id) {

                        if (response.getCode() == 0) {
                            Log.e("DIOnline获取到的车辆列表", response.getGroupVehicleList().size() + "");
                            if (response.getGroupVehicleList().size() > 0) {
                                carlist.clear();
                                carlist = response.getGroupVehicleList();
                                adapter.notifyDataSetChanged();
                            }

                        } else {

                            ToastUtils.showText(WindowGuiJiHF_oldVerson.this, response.getMsg());
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                    }

                });

    }

    /**
     * Reads carlist on every call, so a reassigned list shows after notifyDataSetChanged; every
     * row is inflated fresh rather than reusing convertView.
     */
    class CarAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getApplicationContext(), R.layout.list_item_car, null);
            TextView tv_carNum = (TextView) view.findViewById(R.id.tv_carNum);
            tv_carNum.setText(carlist.get(position).getVehicleNum());
            return view;
        }
    }

    /**
     * Copies points into a new list, draws it as one line and adds a flat car marker anchored at
     * its centre on the first point; points must not be empty.
     */
    private void drawPolyLine() {

        List<LatLng> polylines = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            polylines.add(points.get(i));
        }
        PolylineOptions polylineOptions = new PolylineOptions()
                .points(polylines)
                .width(6)
                .color(0xff1D7EEC);

        mPolyline = (Polyline) mBaiduMap.addOverlay(polylineOptions);
        MarkerOptions markerOptions = new MarkerOptions()
                .flat(true).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car1))
                .position(polylines.get(0));
        mMoveMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
    }

    private void initData() {


    }
    /**
     * One playback step on the worker thread; it does nothing when flag is false. It re-adds the
     * car marker at points[index], turns it toward the next point, adds the track line and sleeps
     * about a second. It then posts that point's time, speed, mileage and address to the main
     * thread, recenters the map if the point nears the screen edge, advances index, and sends
     * message 3 after the last point.
     */
    public void start(){

        if(flag){
            if(mMoveMarker!=null){
                // Removing the previous step's marker leaves only one car marker on the map.
                mMoveMarker.remove();
            }

            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.icon_car);
            Matrix matrix = new Matrix();

            double distanceLat=0;
            double distanceLng=0;
            distanceLat=points.get(index).latitude-points.get(index+1==points.size()?Math.max(0,index-2):index+1).latitude;
            distanceLng=points.get(index).longitude-points.get(index+1==points.size()?Math.max(0,index-2):index+1).longitude;
            if(distanceLng>0&&distanceLat<0){
                double getrota= Math.atan(Math.abs (distanceLat)  / Math.abs(distanceLng))/3.141592627*180;

                Math.round(getrota);
            }
            if(distanceLng>0&&distanceLat==0){
                double getrota= Math.atan(Math.abs (distanceLat)  / Math.abs(distanceLng))/3.141592627*180;

                Math.round(getrota);
            }
            if(distanceLng>0&&distanceLat>0){
                double getrota= Math.atan(Math.abs (distanceLat)  / Math.abs(distanceLng))/3.141592627*180;

                Math.round(getrota);
            }
            if(distanceLng<0&&distanceLat>0){
                double getrota= Math.atan(Math.abs (distanceLat)  / Math.abs(distanceLng))/3.141592627*180;

                Math.round(getrota);
            }
            MarkerOptions markerOptionsa = new MarkerOptions()
                    .position(points.get(index))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car1))
                    .draggable(true);
            mMoveMarker = (Marker) mBaiduMap.addOverlay(markerOptionsa);
            // The last point has no next point, so its marker keeps its default rotation.
            if(points.size()-1>index){
                mMoveMarker.setRotate((float) getAngle(points.get(index),points.get(index+1)));
            }


            PolylineOptions options = new PolylineOptions().width(5)
                    .color(0xff1D7EEC).points(points);

            mBaiduMap.addOverlay(options);


            // The sleep sets the pace; an interrupt only ends it early, and the rest of the step
            // still runs.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {


                @Override
                public void run() {
                    try {
                        // index is read when this runnable runs on the main thread, not when it
                        // was posted, so it is checked against the list size here.
                        if (index < pointsList.size()) {
                            // getGpsTime is passed to the Date constructor, which takes epoch
                            // milliseconds.
                            tv_timetop.setText("时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pointsList.get(index).getGpsTime())));
                            tv_speedkm.setText("速度：" + pointsList.get(index).getSpeed() + "km/h                里程：" + pointsList.get(index).getMileage() + "km");
                            // A new GeoCoder is made for each step and destroyed in its own
                            // reverse-geocode callback once the address has been shown.
                            GeoCoder geoCoder = GeoCoder.newInstance();
                            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                                // 地理编码查询结果回调函数
                                @Override
                                public void onGetGeoCodeResult(GeoCodeResult result) {

                                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                                        // 详情请查看GeoCodeResult类
                                    }
                                }

                                // 反地理编码查询结果回调函数
                                @Override
                                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                                    if (result == null
                                            || result.error != SearchResult.ERRORNO.NO_ERROR) {
                                        tv_guiji_position.setText("请检查网络是否开启");
                                    } else {
                                        tv_guiji_position.setText("位置：" + result.getAddress() + result.getSematicDescription());
                                    }
                                    geoCoder.destroy();
                                }

                            });
                            geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                                    .location(new LatLng(pointsList.get(index).getLatitude(), pointsList.get(index).getLongitude())));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Point centerPoint;

            MapStatus mapStatus = mBaiduMap.getMapStatus();
            centerPoint = mapStatus.targetScreen;

            // Recenters on the point when it falls within 100 px of either side, 200 px of the top
            // or 50 px of the bottom, taking twice the targetScreen coordinates as the screen's
            // width and height. For a target at (540, 960), the map moves when x < 100, x > 980, y
            // < 200 or y > 1870.
            Point screenLocation = mBaiduMap.getProjection().toScreenLocation(points.get(index));
            if(screenLocation!=null){
                if(screenLocation.x<100||screenLocation.x>2*centerPoint.x-100||screenLocation.y<200||screenLocation.y>2*centerPoint.y-50){
                    //当前位置在屏幕外
                    Log.e("pt------","ptx:"+centerPoint.x+"pty:"+centerPoint.y);
                    Log.e("point------","pointx:"+screenLocation.x+"pointy:"+screenLocation.y);
                    MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(points.get(index));
                    mBaiduMap.setMapStatus(msu);
                    MapStatus mapStatus1 = mBaiduMap.getMapStatus();
                    Point centerPoint1=mapStatus1.targetScreen;

                    Log.e("pt2------","ptx:"+centerPoint1.x+"pty:"+centerPoint1.y);


                }
            }




            // After the last point, index equals points.size(), which ends the worker loop;
            // message 3 then restores the play button.
            index+=1;
            if(index==points.size()){
                Message message=new Message();
                message.what=3;
                handler.sendMessage(message);

            }



        }



    }
    //方位角 计算
private double getAngle(LatLng fromPoint, LatLng toPoint) {
    // Marker rotation in degrees, with north as 0 and east as -90: the atan of the slope, plus 180
    // when latitude change times slope is negative, minus 90. Going from (0,0) to (1,1) gives 45 +
    // 0 - 90 = -45; going from (0,0) to (-1,-1) gives 45 + 180 - 90 = 135.
    double slope = getSlope(fromPoint, toPoint);
    // Equal longitudes: a northward step gives 0, and any other step gives 180.
    if (slope == Double.MAX_VALUE) {
        if (toPoint.latitude > fromPoint.latitude) {
            return 0;
        } else {
            return 180;
        }
    }
    float deltAngle = 0;
    if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
        deltAngle = 180;
    }
    double radio = Math.atan(slope);
    return 180 * (radio / Math.PI) + deltAngle - 90;

}

    /**
     * Latitude change over longitude change; Double.MAX_VALUE marks equal longitudes, where the
     * division would be by zero.
     */
    private double getSlope(LatLng p1, LatLng p2) {
        if (p2.longitude == p1.longitude) {
            return Double.MAX_VALUE;
        }
        return (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude);

    }



    /**
     * 获取对象化的日期
     *
     * @param dateStr yyyy-MM-dd格式的日期字符串
     * @return 对应的日期对象，解析失败时为null
     */

    public Date getDate(String dateStr) {
        // Parses only the leading yyyy-MM-dd part, so any trailing time is ignored; it returns
        // null when the text does not start with such a date.
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取两个日期之间相差的天数
     *
     * @param oDate 较小的时间
     * @param lDate 较大的时间
     * @return 相差天数
     */
    public static int getGapCount(Date oDate, Date lDate) {

        // Both dates are truncated to midnight so the time of day does not change the count, then
        // the millisecond difference is divided by 86,400,000.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(oDate);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(lDate);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);

        Date beginDate = cal1.getTime();
        Date endDate = cal2.getTime();

        return (int) ((endDate.getTime() - beginDate.getTime()) / (1000 * 60 * 60 * 24));
    }


    /**
     * Each fix updates the my-location layer with the custom icon, direction and accuracy radius,
     * and stores the coordinates; only the first fix moves the map.
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //自定义图标的设置

            MyLocationConfiguration configuarion = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL,//定位模式
                    true,//是否显示方向
                    mIconLocation);
            mBaiduMap.setMyLocationConfiguration(configuarion);

            //设置定位数据
            MyLocationData data = new MyLocationData.Builder()
                    //设置定位数据的精度信息，单位：米
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();

            //设置 定位数据
            mBaiduMap.setMyLocationData(data);


            mLatitude = location.getLatitude();
            mLongtitude = location.getLongitude();
            // After the first fix, the camera stays where it is, so later fixes do not pull the
            // view away from a replay.
            if (isFirstIn) {
                //获取经纬度
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);

                mBaiduMap.animateMapStatus(u);

                isFirstIn = false;

            }
        }

    }
}
