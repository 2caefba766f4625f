/*
 * Plays back a chosen vehicle's recorded GPS track on a map screen. It also shows the device's own
 * location. A vehicle comes back from a chooser screen as a number and a numeric id. The user
 * picks a start and end time and taps play. getGuiji posts these to a history endpoint, which
 * depends on the stored role. It fills the parallel lists points and pointsListNew, draws the
 * route and sends message 1 to handler. handler starts a worker thread that calls start() once per
 * second. Each call moves and rotates the car marker, shows time, speed, mileage and a
 * reverse-geocoded address, and advances the shared index. Messages 2 and 3 pause playback or mark
 * it finished, through the volatile flag.
 */
package com.bellevan.dionline.activity;

import android.content.Context;
import android.content.Intent;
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
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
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

public class TrackPlayerWindowGuiJiHF extends BaseActivity {
    /**
     * Position in points of the next point start() will show. getGuiji resets it to 0. When it
     * equals points.size(), playback has finished, and the next play tap refetches the track.
     */
    Integer index = 0;
    private FrameLayout frly;
    private ListView listview;
    private CarAdapter adapter;
    /**
     * Backs CarAdapter, which initView installs on the list view.
     */
    private List<CarListBean_New.GroupVehicleListBean> carlist = new ArrayList<>();

    /**
     * getCarList replaces this with its response list, and CarAdapterOld reads it.
     */
    private List<CatsList.DataBean> carlist_old = new ArrayList<>();
    private List<CatsList.DataBean> carlisttem_old = new ArrayList<>();

    private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<>();

    private String role;
    /**
     * car_textName2 holds the plate chosen on the picker screen. Each play tap copies it into
     * car_textName1.
     */
    String car_textName1;
    String car_textName2;
    private String token;
    /**
     * Makes the map pan to the device only on the first location fix, so later fixes don't pull
     * the view away from the track.
     */
    private boolean isFirstIn = true;

    private ImageView img_paly;
    private TextView tv_strat;
    private TextView tv_end;

    private Button button_worktime_query;
    private TextView tv_timetop;
    private TextView tv_speedkm;
    private TextView tv_guiji_position;
    private LinearLayout ly_pop, ly_message;
    private TextView ed_number;
    /**
     * The exact instants sent as startTime and endTime by getGuiji. The time pickers update them,
     * separately from the minute-precision text shown in tv_strat and tv_end.
     */
    private Date startData, endData;
    private InputMethodManager imm;

    /**
     * Loading indicator. It is shown before a fetch and dismissed in the network callbacks.
     */
    private SpotsDialog sportdialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_window_guijihf_person);
        sportdialog = new SpotsDialog(TrackPlayerWindowGuiJiHF.this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both values fall back to an empty string, so role.equals below cannot hit null. The role
        // only selects which history endpoint getGuiji posts to.
        token = (String) SharedPreferencesUtil.getData(this, "token", "");
        role=(String)SharedPreferencesUtil.getData(this,"role","");
        if(role.equals("3.0_user")) {
            Url_HisGps = "http://203.0.113.1:8542/app/vehicleUserApp/vehicle/getHisGPS.do";
        }else{
         Url_HisGps="http://203.0.113.2:7288/app/vehicleUserApp/vehicle/getHisGPS.do";
        }
        // initView must run first. It finds mMapView and, through initLocation, sets mBaiduMap,
        // which the play and vehicle listeners from initPopWindow use.
        initView();
        initPopWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 12222 is acted on; the request code is not checked. carNo is parsed
        // from the carNo extra, so a non-numeric value throws NumberFormatException. Setting
        // isFirstCarNum makes the next play tap drop cached points and fetch the new vehicle's
        // track.
        if (resultCode == 12222) {
            final String vehicleNum = data.getStringExtra("vehicleNum");
            String carNo1 = data.getStringExtra("carNo");
            // An empty vehicle number keeps the previous selection unchanged.
            if (!vehicleNum.equals("")) {
                ed_number.setText(vehicleNum);
                car_textName2 = vehicleNum;
                carNo = Integer.parseInt(carNo1);
                isFirstCarNum = true;

            }
        }
    }


    private void initView() {

        ly_message = findViewById(R.id.ly_message);
        frly = (FrameLayout) findViewById(R.id.title_fly);
        listview = (ListView) findViewById(R.id.listview);
        adapter = new CarAdapter();
        listview.setAdapter(adapter);

        ImageView icon_return = (ImageView) findViewById(R.id.icon_return);
        ImageView icon_shuaixuan = (ImageView) findViewById(R.id.icon_shuaixuan);

        mMapView = (MapView) findViewById(R.id.gj_bmapView);

        icon_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        icon_shuaixuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the filter panel. When the panel closes, the message panel comes back
                // only while playback is running (flag true).
                if (ly_pop.getVisibility() == View.GONE) {
                    ly_pop.setVisibility(View.VISIBLE);
                    ly_message.setVisibility(View.GONE);
                } else {
                    ly_pop.setVisibility(View.GONE);
                    if (flag)
                        ly_message.setVisibility(View.VISIBLE);
                }

            }
        });
        // Needs mMapView, which was found above, to get the map.
        initLocation();

    }

    private void initPopWindow() {
        tv_timetop = findViewById(R.id.tv_timetop);
        tv_speedkm = findViewById(R.id.tv_speedkm);
        tv_guiji_position = findViewById(R.id.tv_guiji_position);

        ly_pop = findViewById(R.id.ly_pop);
        ed_number = findViewById(R.id.edt_number);
        tv_strat = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        img_paly = findViewById(R.id.img_play);
        // Default range is from today at 00:00:00 until now.
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        ca.setTime(new Date());//设置时间
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        startData = ca.getTime();
        endData = new Date();
        tv_strat.setText(getTime(startData));
        tv_end.setText(getTime(new Date()));
        img_paly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: plate, then start text, then end text, then the
                // seven-day span, then the numeric car id. The first failure shows its toast and
                // stops.
                if (ed_number.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "车牌号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    car_textName1 = car_textName2;
                    if (tv_strat.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "开始时间不能为空", Toast.LENGTH_SHORT).show();
                    } else if (tv_end.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "结束时间不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        //判断日期是否在一个星期内
                        Date startTime = getDate(tv_strat.getText().toString().trim());
                        Date endTime = getDate(tv_end.getText().toString().trim());
                        int count = getGapCount(startTime, endTime);
                        if (count > 7) {
                            Toast.makeText(getApplicationContext(
                            ), "日期需要在一个星期内", Toast.LENGTH_SHORT).show();
                        } else {
                            // carNo keeps the int default 0 until a vehicle is chosen.
                            if (carNo != 0) {
                                sportdialog.show();
                                // A newly chosen vehicle, or no cached points, forces a fetch.
                                // Otherwise a tap while playing (flag true) pauses through message
                                // 2. A tap while paused either restarts from a fresh fetch, when
                                // index has reached the end, or resumes with message 1.
                                if (isFirstCarNum) {
                                    points.clear();
                                    Log.e("Dionline", "111111111111");
                                    getGuiji();
                                } else if (points.size() == 0) {
                                    Log.e("Dionline", "222222");
                                    getGuiji();
                                } else if (flag) {
                                    sportdialog.dismiss();
                                    img_paly.setImageResource(R.drawable.icon_play);
                                    ly_message.setVisibility(View.VISIBLE);
                                    ly_pop.setVisibility(View.GONE);
                                    // Message 2 only clears flag. The worker's loop then exits
                                    // after its current step, leaving index on the next point for
                                    // a later resume.
                                    Message message = new Message();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                } else {
                                    sportdialog.dismiss();
                                    // index equals points.size() only after the last point has
                                    // been shown, so the map is cleared and the track downloaded
                                    // again from point 0.
                                    if (index == points.size()) {
                                        mBaiduMap.clear();
                                        index = 0;
                                        getGuiji();
                                    } else {
                                        sportdialog.dismiss();
                                        img_paly.setImageResource(R.drawable.icon_pause);
                                        ly_message.setVisibility(View.VISIBLE);
                                        ly_pop.setVisibility(View.GONE);
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "车牌号为空了!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
        tv_strat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //时间选择器，最早可选2016年
                Calendar startDate = Calendar.getInstance();
                startDate.set(2016, 1, 1, 0, 0);

                // The six flags show year, month, day, hour and minute and hide seconds.
                // setRangDate gives only a lower bound, and the picker opens on the current time.
                TimePickerView pvTime = new TimePickerView.Builder(TrackPlayerWindowGuiJiHF.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Stores the full picked Date for the request while the label shows it at
                        // minute precision.
                        startData = date;
                        tv_strat.setText(getTime(date));

                    }
                }).setCancelText("取消")//取消按钮文字
                        .setSubmitText("确定")//确认按钮文字
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(startDate, null)
                        .build();
                pvTime.setDate(Calendar.getInstance());

                pvTime.show();

            }
        });

        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //时间选择器，最早可选2016年
                Calendar startDate = Calendar.getInstance();
                startDate.set(2016, 1, 1, 0, 0);
                TimePickerView pvTime = new TimePickerView.Builder(TrackPlayerWindowGuiJiHF.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Updates endData, which getGuiji sends as endTime; the label shows minute
                        // precision only.
                        endData = date;
                        tv_end.setText(getTime(date));
                    }
                }).setCancelText("取消")//取消按钮文字
                        .setSubmitText("确定")//确认按钮文字
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(startDate, null)
                        .build();
                pvTime.setDate(Calendar.getInstance());

                pvTime.show();

            }
        });
        ed_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //当对车牌号重新选择时候，将数据清空
                if (thread != null && thread.isAlive()) {
                    thread.interrupt();
                    img_paly.setImageResource(R.drawable.icon_play);
                    flag = false;
                    isFirstCarNum = false;
                    mBaiduMap.clear();
                }
                Intent intent = new Intent();
                intent.setClass(TrackPlayerWindowGuiJiHF.this, TrackPbChooseCarPersonActivity.class);
                // The answer arrives in onActivityResult, which checks only the result code.
                startActivityForResult(intent, 1211);

            }
        });
    }

    private MapView mMapView;

    private BaiduMap mBaiduMap;


    private LocationClient mLocationClient;

    private MyLocationListener mLocationListener;

    /**
     * Latest device latitude and longitude, written on every location fix.
     */
    private double mLatitude;

    private double mLongtitude;

    private BitmapDescriptor mIconLocation;

    /**
     * Started and stopped with the location client in onStart and onStop; its orientation callback
     * does nothing.
     */
    private MyOrientationListener myOrientationListener;

    private Handler mHandler;

    /**
     * Posts carNo, both times as yyyy-MM-dd HH:mm:ss and the token. A non-empty reply replaces
     * points and pointsListNew in a single loop, so the same index addresses a point's coordinates
     * and its details. It then resets index, draws the route and starts playback with message 1.
     */
    void getGuiji() {
        OkHttpUtils
                .post()
                .url(Url_HisGps)
                .addParams("objectId", carNo + "")
                .addParams("startTime", getTimeFormart(startData))
                .addParams("endTime", getTimeFormart(endData))
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CarPointList_NewVersion>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // On failure only the dialog is closed; any previously loaded track and
                        // index stay as they were.
                        sportdialog.dismiss();
                    }

                    @Override
                    public void onResponse(CarPointList_NewVersion response, int i) {
                        sportdialog.dismiss();
                        Log.e("dionline===>", response.getData().size() + "数据大小");
                        // An empty reply keeps the current map and cached points and just shows a
                        // toast.
                        if (response.getData().size() > 0) {
                            Log.e("dionline", "3333");
                            mBaiduMap.clear();
                            ly_pop.setVisibility(View.GONE);
                            ly_message.setVisibility(View.VISIBLE);
                            points.clear();
                            pointsListNew.clear();
                            index = 0;
                            for (int i1 = 0; i1 < response.getData().size(); i1++) {
                                points.add(new LatLng(response.getData().get(i1).getLatitude(), response.getData().get(i1).getLongitude()));
                                pointsListNew.add(response.getData().get(i1));
                            }
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();


                            for (int i1 = 0; i1 < points.size(); i1++) {
                                builder.include(points.get(i1));
                            }
                            builder.build();
                            if (mHandler == null) {
                                mHandler = new Handler(Looper.getMainLooper());
                            }

                            drawPolyLine();
                            // The pause icon means playback is running; message 3 switches it back
                            // to play when the track ends.
                            img_paly.setImageResource(R.drawable.icon_pause);
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        } else {
                            Toast.makeText(getApplicationContext(), "暂无对应车辆轨迹", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Request format with seconds. getTime is the minute-precision format used for the labels.
     */
    private String getTimeFormart(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    private void initLocation() {

        mBaiduMap = mMapView.getMap();
        // Starts at zoom level 13 before any location is known.
        MapStatusUpdate msuC = MapStatusUpdateFactory.zoomTo(13);//调节地图
        mBaiduMap.setMapStatus(msuC);

        mLocationClient = new LocationClient(MyApplication.mContext);
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);

        // bd09ll coordinates with address lookup and GPS on. The client repeats a fix every 1000
        // ms, so MyLocationListener fires about once a second while started.
        LocationClientOption option = new LocationClientOption();
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 需要地址信息
        option.setIsNeedAddress(true);
        // 使用gps
        option.setOpenGps(true);

        // 设置发起定位请求的间隔，单位为ms
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);

        mIconLocation = BitmapDescriptorFactory.fromResource(R.mipmap.icon_window_mylocation);

        myOrientationListener = new MyOrientationListener(TrackPlayerWindowGuiJiHF.this);
        myOrientationListener.setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {

            }
        });
    }

    @Override
    public void onStart() {

        // The client and orientation listener start only when the client isn't already running, so
        // repeated onStart calls don't start them twice.
        mBaiduMap.setMyLocationEnabled(true); // 设置可以获取地图自身位置的图层
        if (!mLocationClient.isStarted()) // 判断这个客户端是否已经开始
        {
            mLocationClient.start(); // 开始客户端
            mLocationClient.requestLocation(); // 开始定位
            // 开始方向传感器
            myOrientationListener.start();
        }
        super.onStart();
    }

    @Override
    public void onStop() {

        // Stops location updates while the screen is not visible.
        mBaiduMap.setMyLocationEnabled(false); // 设置不可以获取地图的位置信息
        mLocationClient.stop(); // 停止客户端
        myOrientationListener.stop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        mMapView.onResume(); // 同步mapView生命周期
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause(); // 同步mapView生命周期
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Interrupting cuts the worker's one-second sleep short, so join returns after its current
        // step instead of waiting out the pause. Only then is the map cleared and destroyed.
        flag = false; // 停止轨迹播放，等播放线程结束后再销毁地图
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
     * On each fix it refreshes the own-location layer with the radius as accuracy and stores the
     * coordinates. On the first fix only, it animates the map to the device.
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mIconLocation);
            mBaiduMap.setMyLocationConfiguration(config);

            MyLocationData myLocationData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius()) // 设置精度
                    .latitude(bdLocation.getLatitude()) // 设置纬度
                    .longitude(bdLocation.getLongitude()) // 设置经度
                    .build();
            mBaiduMap.setMyLocationData(myLocationData); // 设置定位数据
            mLatitude = bdLocation.getLatitude();
            mLongtitude = bdLocation.getLongitude();

            if (isFirstIn) {
                LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiduMap.animateMapStatus(update);
                isFirstIn = false;
            }

        }
    }

    /**
     * The car marker. start() removes it and adds a fresh one at each step.
     */
    private Marker mMoveMarker;
    private Polyline mPolyline;
    private double mLatitudeCar;
    private double mLongtitudeCar;
    private double marker_latitude;
    private double marker_longitude;
    private String Url_HisGps ;
    BitmapDescriptor icon;

    /**
     * Route coordinates. getGuiji writes them on the main thread, while the worker thread reads
     * them in start().
     */
    List<LatLng> points = new ArrayList<LatLng>();

    /**
     * Draws a 6-pixel blue line through a copy of points and a flat car marker centred on the
     * first point. Because it reads list.get(0), it needs at least one point; getGuiji only calls
     * it for a non-empty reply.
     */
    private void drawPolyLine() {
        List<LatLng> list = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            list.add(points.get(i));
        }
        PolylineOptions overlayOptions = new PolylineOptions().points(list).width(6).color(0xFF1D7EEC);

        mPolyline = (Polyline) mBaiduMap.addOverlay(overlayOptions);

        MarkerOptions markerOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car1)).position(list.get(0));
        mMoveMarker = (Marker) mBaiduMap.addOverlay(markerOptions);


    }

    List<CarPointList.DataBean> pointsList = new ArrayList<>();

    /**
     * Point details (time, speed, mileage, coordinates) at the same positions as points, shown by
     * start().
     */
    List<CarPointList_NewVersion.DataBean> pointsListNew = new ArrayList<>();

    List<CarPointList_NewVersion.DataBean> pointsList111 = new ArrayList<>();

    /**
     * Built during activity construction, so it runs on the main thread. Message 1 starts or
     * resumes playback, 2 pauses it, and 3 marks the end and resets the play icon.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                flag = true;
                isFirstCarNum = false;
                if (thread != null && thread.isAlive()) {
                    return false; // 暂停后线程还在当前点上，由它接着播放，不再开第二个线程
                }
                // The loop calls start() until flag is cleared or every point has been shown. Each
                // call sleeps one second, so playback advances one point per second.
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
            if (msg.what == 2) {
                flag = false;
                isFirstCarNum = false;
            }
            if (msg.what == 3) {
                img_paly.setImageResource(R.drawable.icon_play);
                flag = false;
                isFirstCarNum = false;
            }
            return false;
        }
    });

    boolean isFirstCarNum;
    private Thread thread;
    /**
     * volatile so the worker thread sees the main thread clearing or setting it between steps.
     */
    volatile boolean flag = false;


    /**
     * One playback step for points[index]. It replaces and rotates the marker, adds the route
     * line, and waits a second. It then posts the info panel update, recentres the map if the
     * marker is near the edge, and advances index. The caller must ensure index < points.size().
     */
    public void start() {
        if (!flag) return;
        if (flag) {
            if (null != mMoveMarker) {
                mMoveMarker.remove();
            }

            // The last point uses the point two back (never below 0) as its partner. With 5
            // points, index 4 pairs with 2; with a single point, index 0 pairs with itself.
            int nextIndex = index + 1 == points.size() ? Math.max(0, index - 2) : index + 1;
            double lat_a = points.get(index).latitude;
            double lat_b = points.get(nextIndex).latitude;
            double lon_a = points.get(index).longitude;
            double lon_b = points.get(nextIndex).longitude;
            double lat_diff = lat_a - lat_b;
            double lat_abs = Math.abs(lat_diff);
            double lon_diff = lon_a - lon_b;
            double lon_abs = Math.abs(lon_diff);
            // temp takes the angle from the latitude axis as asin(|dlon| / distance), in degrees,
            // then adjusts by the signs of the differences. For a=(0,0), b=(1,1) it is 45. For
            // lat_diff=1 and lon_diff=1 it becomes 180-45=135.
            double sqrt = Math.sqrt(lat_abs * lat_abs + lon_abs * lon_abs);
            double asin = Math.asin(lon_abs / sqrt);
            int temp = Math.round((float) (asin / Math.PI * 180));

            if (lon_diff > 0) {
                if (lat_diff < 0) {
                    temp = temp * (-1);
                } else if (lat_diff == 0) {
                    temp = temp * 0;
                }
            }
            if (lon_diff > 0 && lat_diff > 0) {
                temp = 180 - temp;
            }
            if (lon_diff < 0 && lat_diff > 0) {
                temp = temp + 180;
            }

            MarkerOptions markerOptions = new MarkerOptions().position(points.get(index)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car1)).draggable(true);
            mMoveMarker = (Marker) (mBaiduMap.addOverlay(markerOptions));
            // Only a point with a successor is rotated, toward that next point using getAngle; the
            // last point keeps the icon's default orientation.
            if ((points.size() - 1) > index) {
                double angle = getAngle(points.get(index), points.get(index + 1));
                mMoveMarker.setRotate((float) angle);
            }
            // Adds another full-route overlay on every step.
            PolylineOptions ooPolyline = new PolylineOptions().width(5).color(0xFF1D7EEC).points(points);
            mBaiduMap.addOverlay(ooPolyline);
            // This sleep sets the playback pace. An interrupt ends it early and the rest of the
            // step still runs.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
            // Text views and the geocoder are used on the UI thread. index is read when this
            // runnable runs, so it is checked against pointsListNew's size before any lookup.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GeoCoder mSearch = null;
                        if (index < pointsListNew.size()) {
                            tv_timetop.setText("时间：" + pointsListNew.get(index).getGpsTime());
                            // Speed is shown in km/h and mileage in km, both as the point carries
                            // them.
                            tv_speedkm.setText("速度：" + pointsListNew.get(index).getSpeed() + "km/h                里程：" + (pointsListNew.get(index)).getMileage() + "km");

                            // 初始化搜索模块，注册事件监听
                            mSearch = GeoCoder.newInstance();
                            final GeoCoder search = mSearch;
                            mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                                @Override
                                public void onGetGeoCodeResult(GeoCodeResult result) {
                                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

                                    }
                                }

                                @Override
                                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                                        // A missing or failed result shows a network hint instead
                                        // of an address.
                                        tv_guiji_position.setText("请检查网络是否开启");
                                    } else {
                                        tv_guiji_position.setText("位置：" + result.getAddress() + result.getSematicDescription());
                                    }
                                    search.destroy();
                                }
                            });
                            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location((new LatLng(pointsListNew.get(index).getLatitude(), pointsListNew.get(index).getLongitude()))));

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // targetScreen is the map centre in screen pixels, so doubling it approximates the view
        // size. With centre (540,960), the map recentres on the car when x<100, x>980, y<200 or
        // y>1870.
        Point acenterPoint = mBaiduMap.getMapStatus().targetScreen;
        Point apoint = mBaiduMap.getProjection().toScreenLocation(points.get(index));
        if (apoint != null) {
            // 车辆移出屏幕边缘时把地图中心移到车辆位置
            if (apoint.x < 100 || apoint.x > acenterPoint.x * 2 - 100 || apoint.y < 200 || apoint.y > acenterPoint.y * 2 - 50) {
                Log.e("pt------", "ptx:" + acenterPoint.x + "pty:" + acenterPoint.y);
                Log.e("point------", "pointx:" + apoint.x + "pointy:" + apoint.y);
                MapStatusUpdate mapstatus = MapStatusUpdateFactory.newLatLng(points.get(index));
                mBaiduMap.setMapStatus(mapstatus);
                Point acenterPoint2 = mBaiduMap.getMapStatus().targetScreen;
                Log.e("pt2------", "ptx:" + acenterPoint2.x + "pty:" + acenterPoint2.y);
            }
        }
        // Advancing after the step lets a paused loop resume at the next point. Reaching the end
        // sends message 3, which clears flag and ends the worker's loop.
        index++;
        if (index == points.size()) {
            Message message1 = new Message();
            message1.what = 3;
            handler.sendMessage(message1);
        }

    }


    /**
     * Slope as latitude change over longitude change. Double.MAX_VALUE marks equal longitudes (a
     * north–south move or identical points) so that getAngle can handle it.
     */
    private double getSlope(LatLng p1, LatLng p2) {
        if (p2.longitude == p1.longitude) {
            return Double.MAX_VALUE;
        }
        return (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude);
    }

    /**
     * Marker rotation in degrees: 0 when moving north, 180 when moving south or staying put,
     * otherwise atan(slope)-90 plus 180 when dlat*slope<0. For example, moving north-east with
     * slope 1 gives -45, and north-west with slope -1 gives 45.
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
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
        return radio / Math.PI * 180 + deltAngle - 90;
    }

    /**
     * Minute-precision label format, also the text getDate later reads back.
     */
    private String getTime(Date date) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format1.format(date);
    }


    /**
     * Both dates are cut to local midnight and the millisecond difference is divided by 86,400,000
     * with integer truncation. An end before the start gives a negative count.
     */
    public static int getGapCount(Date startDate, Date endDate) {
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

    /**
     * Parses only a leading yyyy-MM-dd and returns null if the text doesn't start with one.
     */
    public Date getDate(String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return format.parse(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Searches vehicles by plate, always page 1 of 30, with isOnline and video sent as 0. A reply
     * with code 0 and data replaces carlist_old and swaps the list view to CarAdapterOld.
     */
    void getCarList(String num) {
        sportdialog.show();
        OkHttpUtils
                .post()
                .url("http://203.0.113.3:7289/vehicle/List")
                .addParams("licencePlate", num)
                .addParams("isOnline", "0")
                .addParams("video", "0")
                .addParams("pageSize", "30")
                .addParams("pageIndex", "1")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CatsList>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }

                    @Override
                    public void onResponse(CatsList response, int i) {
                        sportdialog.dismiss();
                        if (response.getCode() == 0 && response.getData().size() > 0) {
                            carlist_old.clear();
                            carlist_old = response.getData();
                            CarAdapterOld carAdapter = new CarAdapterOld();
                            listview.setAdapter(carAdapter);
                        }

                    }
                });

    }

    private int carNo;

    /**
     * Each row is inflated fresh, ignoring convertView, and shows the licence plate of carlist_old
     * at that position.
     */
    class CarAdapterOld extends BaseAdapter {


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
            View view = View.inflate(getApplicationContext(), R.layout.list_item_car, null);
            TextView caNum = view.findViewById(R.id.tv_carNum);
            caNum.setText(carlist_old.get(position).getLicencePlate());
            return view;

        }
    }

    /**
     * The adapter installed by initView; rows show the vehicle number from carlist.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getApplicationContext(), R.layout.list_item_car, null);
            TextView caNum = view.findViewById(R.id.tv_carNum);
            caNum.setText(carlist.get(position).getVehicleNum());

            return view;

        }
    }

    /**
     * Shows plates from carlisttem_old and logs each row's online flag, video count and plate as
     * it is drawn.
     */
    class CarAdapterGXTem extends BaseAdapter {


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
            View view = View.inflate(TrackPlayerWindowGuiJiHF.this, R.layout.list_item_car, null);
            TextView caNum = view.findViewById(R.id.tv_carNum);
            caNum.setText(carlisttem_old.get(position).getLicencePlate());

            Log.e("DIOnline_IsOnline", carlisttem_old.get(position).getIsOnline() + "");
            Log.e("DIOnline_VideoCount", carlisttem_old.get(position).getVideoCount() + "");
            Log.e("DIOnline_CarNo", carlisttem_old.get(position).getLicencePlate() + "");
            return view;

        }
    }

    /**
     * Shows vehicle numbers from carListTem and logs each row's online flag, video count and
     * number.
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
            View view = View.inflate(TrackPlayerWindowGuiJiHF.this, R.layout.list_item_car, null);
            TextView caNum = view.findViewById(R.id.tv_carNum);
            caNum.setText(carListTem.get(position).getVehicleNum());

            Log.e("DIOnline_IsOnline", carListTem.get(position).getIsOnline() + "");
            Log.e("DIOnline_VideoCount", carListTem.get(position).getVideoCount() + "");
            Log.e("DIOnline_CarNo", carListTem.get(position).getVehicleNum() + "");
            return view;

        }
    }
}
