/*
 * Shows one alarm location on a map as a car marker centred in the view, and also tracks and shows
 * the device's own position. onCreate reads the coordinates, plate and id from the launching
 * intent. initView then sets the title and calls initLocation before initCarLocation, because
 * initLocation gets the map that addOverlays draws on. The location client reports the device
 * position about once a second through MyLocationListener. The map view and the client follow the
 * activity lifecycle in onResume, onPause and onDestroy.
 */
package com.bellevan.dionline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.CarLocationBean;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import dmax.dialog.SpotsDialog;

/**
 * 报警位置地图显示
 */

public class WindowAlarmQueryPositionActivity extends BaseActivity {
    private InputMethodManager imm;

    private String token;
    private SpotsDialog sportdialog;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private double mLatitude;
    private double mLongtitude;
    private MyLocationListener mLocationListener;
    private BitmapDescriptor mIconLocation;
    private LocationClient mLocationClient;
    private BitmapDescriptor mMarker;
    /**
     * Only the first fix moves the map. Later fixes update the device marker without moving the
     * view.
     */
    private boolean isFirstIn = true;

    private MyOrientationListener myOrientationListener;
    private CarLocationBean carLocation;
    private double mLatitudeCar;
    private double mLongtitudeCar;
    private int carNum;
    private double latitudePosition;
    private double longtitudePosition;
    private String licencePlate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmqueryposition);
        sportdialog=new SpotsDialog(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        token=(String) SharedPreferencesUtil.getData(WindowAlarmQueryPositionActivity.this,"token","");
        Intent intent = getIntent();
        // Missing extras default to 0, and initCarLocation treats a 0 coordinate as absent.
        carNum = intent.getIntExtra("objectId",0);
        latitudePosition = intent.getDoubleExtra("latitude",0);
        longtitudePosition = intent.getDoubleExtra("longtitude",0);
        licencePlate = intent.getStringExtra("licencePlate");
        initView();
    }

    private void initView(){
        ImageView icon_return = (ImageView) findViewById(R.id.icon_return);
        mMapView = (MapView) findViewById(R.id.bj_bmapView);//绑定
        TextView tv_title = (TextView) findViewById(R.id.tv_title);//绑定
        tv_title.setText(licencePlate);
        icon_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowAlarmQueryPositionActivity.this.finish();
            }
        });

        // This order is required: initLocation assigns mBaiduMap, which addOverlays uses through
        // initCarLocation.
        initLocation();//定位
        initCarLocation();
    }

    /**
     * 位置传递
     */
    private void initCarLocation() {
        // A zero coordinate from the intent is skipped, so that field stays at its default of 0.0.
        if(latitudePosition!=0){
            mLatitudeCar=latitudePosition;
        }
        if(longtitudePosition!=0){
            mLongtitudeCar=longtitudePosition;
        }

        // Saves the car coordinates to shared preferences under these keys, replacing any earlier
        // values.
        SharedPreferencesUtil.saveData(WindowAlarmQueryPositionActivity.this, "mLatitudeCar", mLatitudeCar);
        SharedPreferencesUtil.saveData(WindowAlarmQueryPositionActivity.this, "mLongtitudeCar", mLongtitudeCar);
        initMarker();//实时车辆标注

    }

    void initMarker() {//实时车辆标注
        mMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_car);
        addOverlays();
    }

    /***
     *
     * 添加覆盖物
     *
     * ***/
    void addOverlays() {

        //清空地图
        mBaiduMap.clear();
        //车的位置
        LatLng Car_Position = new LatLng(mLatitudeCar, mLongtitudeCar);


        //自己的位置
        LatLng MyPosition = new LatLng(mLatitude,mLongtitude);

        //创建Marker参数配置类
        MarkerOptions carOption = new MarkerOptions().position(Car_Position).icon(mMarker).zIndex(5);
        //在地图添加Marker覆盖物,并获取到添加的对象覆盖物对象
        Marker mMarkar = (Marker) mBaiduMap.addOverlay(carOption);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(MyPosition);
        builder.include(Car_Position);
        LatLngBounds bounds = builder.build();
        //以车辆位置为地图中心
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(Car_Position);
        // Centres the view on the car and keeps the zoom level of 14 set in initLocation.
        mBaiduMap.setMapStatus(status);
    }

    void initLocation(){
        mBaiduMap = mMapView.getMap();//获取地图设置
        //初始化比例尺
        float level = 14f;
        // Zoom is set before any fix arrives, so the first recentring happens at this scale.
        MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(level);
        mBaiduMap.setMapStatus(status);
        mLocationClient = new LocationClient(MyApplication.mContext);//地图信息类
        mLocationListener = new MyLocationListener();

        mLocationClient.registerLocationListener(mLocationListener);

        LocationClientOption option1 = new LocationClientOption();

        // Fixes are requested in bd09ll coordinates and handed to the map below without
        // conversion.
        option1.setCoorType("bd09ll");
        //设置使用地址，都是设置true;
        option1.setIsNeedAddress(true);
        //是否打开gps定位
        option1.setOpenGps(true);
        //定位时间间隔;
        option1.setScanSpan(1000);
        // With a scan span of 1000 ms, the client reports a new fix about every second after
        // start.
        mLocationClient.setLocOption(option1);
        //初始化Icon;
        mIconLocation = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mylocation);
        myOrientationListener = new MyOrientationListener(WindowAlarmQueryPositionActivity.this);
        myOrientationListener.setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {

            }
        });
        // Must be enabled for setMyLocationData in the listener to draw the device marker.
        mBaiduMap.setMyLocationEnabled(true);
        mLocationClient.start();
    }

    /**
     *
     * 定位监听器
     * **/

    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // NORMAL mode shows the device marker without making the map follow it. The custom
            // icon replaces the default marker, and the configuration is rebuilt on every fix.
            MyLocationConfiguration  configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                    true,mIconLocation);
            //设置定位模式
            mBaiduMap.setMyLocationConfiguration(configuration);

            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(data);
            // The latest fix is stored here, and addOverlays reads it as the device point.
            mLatitude=bdLocation.getLatitude();
            mLongtitude=bdLocation.getLongitude();
            if (isFirstIn){
                MapStatusUpdate status=  MapStatusUpdateFactory.newLatLng
                        (new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude()));
                //更新最新显示位置
                mBaiduMap.animateMapStatus(status);
                isFirstIn=false;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is stopped first so it no longer sends fixes to the listener, and then the
        // map view is released.
        mLocationClient.stop();
        mMapView.onDestroy();
    }
}
