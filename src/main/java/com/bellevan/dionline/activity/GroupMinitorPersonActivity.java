/*
 * Shows every located vehicle of the user's group as a rotated car marker on a map, plus the
 * user's own live position. The stored "role" picks which vehicle-list request to send. The chosen
 * response handler keeps only vehicles with a non-zero latitude and caps them at 500. After a 500
 * ms delay, markers are drawn and a message on uiHandler installs the marker and map click
 * listeners, so clicks do nothing until the first list has been drawn. A marker click fills the
 * shared popup view, reverse-geocodes the car's position and shows the popup as an info window
 * once the address arrives.
 */
package com.bellevan.dionline.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.CarAddressBean1;
import com.bellevan.dionline.bean.CarListBean;
import com.bellevan.dionline.bean.CarLocationBean;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.WeiboDialogUtils;
import com.bellevan.dionline.view.MyApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class GroupMinitorPersonActivity extends BaseActivity {
    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Cleared after the first location fix, so the map pans to the user only once; later fixes
     * just move the location dot.
     */
    private boolean isFirstIn = true;
    /**
     * Updated on every fix by MyLocationListener; addOverlays reads them, and they stay 0 until
     * the first fix arrives.
     */
    private double mLatitude;
    private double mLongtitude;
    /**
     * Overwritten for each car in addOverlays, so after the loop they hold the last drawn car.
     */
    private double mLongtitudeCar;
    private double mLatitudeCar;
    //自定义图标
    private BitmapDescriptor mIconLocation,mMarker;
    /**
     * Latest heading from the orientation sensor, used as the direction of the my-location arrow.
     */
    private float mCurrentX;

    private MyOrientationListener myOrientationListener;
    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    private ImageView icon_return;
    private int carNo;
    /**
     * The vehicles actually drawn, at most 500. When fewer than 500 have a location, this field
     * becomes the same list object as carDetailList_all.
     */
    public List<CarListBean.CarDetailBean> carDetailList = new ArrayList<>();
    /**
     * Every vehicle from the last response whose latitude is non-zero, in response order.
     */
    public List<CarListBean.CarDetailBean> carDetailList_all = new ArrayList<>();
    private int i;
    private Marker marker;
    private Dialog mWeiboDialog;
    /**
     * The popup layout that every marker click fills and renders. It is re-inflated once per car
     * in addOverlays, so the click handler uses the last inflated instance.
     */
    private View markerView;
    private InfoWindow infoWindow;
    private String token;
    private LatLng latLng1,ll;
    private GeoCoder mCoder;
    private CarAddressBean1 carAddressBean1;
    private CarLocationBean carLocation;

    private LatLng latLng=new LatLng(0,0);
    private  List  carAddressList = new ArrayList();
    /**
     * Stays null when the role matches none of the three known values.
     */
    private String Url_GroupMintor ;
    private String role;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupminitor);
        initView();


    }

    private void initView() {
        // Both token and role default to an empty string, so a missing value matches no role
        // branch and no vehicle list is requested.
        token = (String) SharedPreferencesUtil.getData(this,"token","");
        mMapView = (TextureMapView) findViewById(R.id.id_bmapView);

        //判断登录用户属于什么平台

        role = (String) SharedPreferencesUtil.getData(this,"role","");
        // The first two roles use the same endpoint and the same handler (getHeKeCarMintor); the
        // third uses getCarList, which posts to its own fixed endpoint rather than this field.
        if(role.equals("heke_plantform")){
            Url_GroupMintor="http://203.0.113.18:8542/app/vehicle/groupCarList.do";
        }else if (role.equals("new_plantform")){
            //新平台
            Url_GroupMintor="http://203.0.113.18:8542/app/vehicle/groupCarList.do";
        }else if(role.equals("old_plantform")){
            //原始平台
            Url_GroupMintor="http://203.0.113.19:7289/account/PersonalCenter";
        }

        icon_return = (ImageView) findViewById(R.id.icon_return);
        icon_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GroupMinitorPersonActivity.this.finish();
            }
        });


        // Zoom level 13 is set before any location or markers arrive; later map moves only change
        // the centre, not the zoom.
        mBaiduMap = mMapView.getMap();
        // 设置地图比例尺级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13f);
        mBaiduMap.setMapStatus(msu);
        // Only builds the location client and orientation listener; onStart is what starts them.
        initLocation();
        if(role.equals("heke_plantform")){
            getHeKeCarMintor();
        }else if (role.equals("new_plantform")){
            getHeKeCarMintor();
        }else if(role.equals("old_plantform")){
            getCarList();
        }





    }

    /**
     * Posts only the token. No loading dialog is opened here, unlike getCarList.
     */
    private void getHeKeCarMintor() {
        OkHttpUtils.post()
                .url(Url_GroupMintor)
                .addParams("token",token)
                .build()
                .execute(new GenericsCallback<CarListBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(GroupMinitorPersonActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(CarListBean response, int id) {
                        // Both lists are emptied before filling. If they are one object from an
                        // earlier response, both calls empty the same list.
                        carDetailList_all.clear();
                        carDetailList.clear();
                        // A code of 0 means success. Any other code is reported to the user as an
                        // expired login and no markers are redrawn.
                        if (response.getCode() == 0) {
                            Log.e("dionline", "成功获取车辆监控列表" + (response.getData().isEmpty() ? "" : response.getData().get(0).getLicencePlate()));
                            for (int m = 0; m < response.getData().size(); m++) {
                                //过滤未获取GPS位置信息的车辆
                                if (response.getData().get(m).getLatitude() != 0) {
                                    carDetailList_all.add(response.getData().get(m));
                                }

                            }
                            Log.e("dionline", "成功获取有位置车辆监控列表" + carDetailList_all.size());

                            //限制最多车辆为500辆
                            if (carDetailList_all.size() < 500) {
                                carDetailList = carDetailList_all;
                            } else {
                                // Copies only the first 500 entries in response order; with 620
                                // vehicles, entries 500 to 619 are not drawn.
                                for (int x = 0; x < 500; x++) {
                                    carDetailList.add(carDetailList_all.get(x));
                                }
                            }

                            Log.e("dionline", "成功获取车辆监控列表" + carDetailList.size());
                            // Drawing is deferred; see initMarker.
                            initMarker();
                        } else {
                            Toast.makeText(GroupMinitorPersonActivity.this, "登录失效，请重新登录！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //请求车辆监控列表
    private void getCarList(){
        // Only logs; the request actually sent below uses different parameter values.
        Log.e("请求URL地址","http://203.0.113.19:7289/vehicle/Monitoring?location=1&isOnline=0&video=0&pageSize=15&pageIndex=1");
        // This dialog is closed on network error, on a non-zero code, or at the end of addOverlays
        // after the markers are drawn.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        // Asks for page 1 with a page size of 5000, so a single request returns up to 5000
        // vehicles. Vehicles beyond that are never fetched.
        OkHttpUtils.post()
                .url("http://203.0.113.19:7289/vehicle/Monitoring")
                .addParams("location", "0")
                .addParams("isOnline", "0")
                .addParams("video", "0")
                .addParams("pageSize","5000")
                .addParams("pageIndex","1")
                .addParams("token",token)
                .build()
                .execute(new GenericsCallback<CarListBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                       WeiboDialogUtils.closeDialog(mWeiboDialog);
                       Toast.makeText(GroupMinitorPersonActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(CarListBean response, int id) {
                        carDetailList_all.clear();
                        carDetailList.clear();
                        if(response.getCode()==0){
                            Log.e("dionline","成功获取车辆监控列表"+(response.getData().isEmpty() ? "" : response.getData().get(0).getLicencePlate()));
                            for(int m=0;m<response.getData().size();m++){
                                //过滤未获取GPS位置信息的车辆
                                if(response.getData().get(m).getLatitude()!=0){
                                    carDetailList_all.add(response.getData().get(m));
                                }

                            }
                            Log.e("dionline","成功获取有位置车辆监控列表"+carDetailList_all.size());

                            //限制最多车辆为500辆
                            if(carDetailList_all.size()<500){
                                carDetailList = carDetailList_all;
                            }else {
                                for(int x=0;x<500;x++){
                                    carDetailList.add(carDetailList_all.get(x));
                                }
                            }

                            Log.e("dionline","成功获取车辆监控列表"+carDetailList.size());
                            initMarker();
                        }else {
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            Toast.makeText(GroupMinitorPersonActivity.this,"登录失效，请重新登录！",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    //初始化marker图标
    private void initMarker()
    {
        // Loads the car icon, then runs addOverlays 500 ms later through a one-off Handler bound
        // to the calling thread's looper.
        mMarker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car1);
        // 延迟操作，相当于Js中的延迟函数
        new Handler(){
            public void handleMessage(Message msg) {
                addOverlays();
            }
        }.sendEmptyMessageDelayed(0, 500);
    }



    /**
     * 添加marker点
     */

    private void addOverlays() {
        // Removes all earlier overlays first, so repeated responses never stack duplicate markers.
        mBaiduMap.clear();

        // The loop uses the field i as its counter.
        for(i=0;i<carDetailList.size();i++)
        {

            //定义Marker坐标点
            mLatitudeCar = carDetailList.get(i).getLatitude();
            mLongtitudeCar = carDetailList.get(i).getLongitude();
            // Besides placing the marker, the map is recentred on each car in turn, so it ends
            // centred on the last car in the list.
            latLng = new LatLng(carDetailList.get(i).getLatitude(),carDetailList.get(i).getLongitude());

            //构建MarkerOption，用于在地图上添加Marker
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .icon(mMarker).rotate(360 - carDetailList.get(i).getDirection())
                    .zIndex(5);
            //在地图上添加Marker，并显示
            Marker marker = (Marker)mBaiduMap.addOverlay(options);
            // The bundle carries everything the click handler needs, so a click never looks back
            // into carDetailList. Speed and mileage are stored as strings with their unit suffix
            // already added.
            Bundle bundle = new Bundle();
            bundle.putString("licencePlate",carDetailList.get(i).getLicencePlate());
            bundle.putString("statusDesc",carDetailList.get(i).getStatusDesc());
            bundle.putString("Speed",carDetailList.get(i).getSpeed()+"km/s");
            bundle.putString("Mileage",carDetailList.get(i).getMileage()+"km");
            bundle.putString("time",carDetailList.get(i).getGpsTime());
            bundle.putString("company",carDetailList.get(i).getGroupName());
            double latitude = carDetailList.get(i).getLatitude();
            double longitude = carDetailList.get(i).getLongitude();
            bundle.putDouble("latitude",latitude);
            bundle.putDouble("longitude",longitude);
            marker.setExtraInfo(bundle);
            // Rotation is 360 minus the vehicle's direction, for example 90 becomes 270 and 0
            // becomes 360. It is set both in the options and again on the marker.
            marker.setRotate(360 - carDetailList.get(i).getDirection());

            // Inflating a fresh view for each car leaves markerView pointing at the one from the
            // final pass.
            markerView = View.inflate(this,R.layout.popwindow_car,null);
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(new LatLng(mLatitude, mLongtitude))
                    .include(new LatLng(mLatitudeCar, mLongtitudeCar)).build();
            // The bounds built just above are not passed to any call; only this recentre on the
            // current car takes effect.
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
            mBaiduMap.setMapStatus(msu);

        }
        // Closes the loading dialog from getCarList. The request path through getHeKeCarMintor
        // never opens one.
        WeiboDialogUtils.closeDialog(mWeiboDialog);
        Message msg = new Message();
        msg.what=1;
        uiHandler.sendMessage(msg);


    }
    /**
     * Receives what == 1 from addOverlays and only then registers the click listeners. Other
     * message codes are ignored.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                // Each click overwrites the text fields of the one shared markerView, then hands
                // off to reverse geocoding. The info window is shown only from the geocoder
                // callback. Returning true consumes the click.
                mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Bundle extraInfo = marker.getExtraInfo();
                        TextView tv_licencePlate = (TextView)markerView.findViewById(R.id.tv_licencePlate);
                        tv_licencePlate.setText(extraInfo.getString("licencePlate"));
                        // A null status shows red "未上线". The exact text "在线" shows green. Any
                        // other status shows red with its own text.
                        if(extraInfo.getString("statusDesc")==null){
                            TextView tv_carstatus = (TextView)markerView.findViewById(R.id.tv_carstatus);
                            tv_carstatus.setTextColor(Color.parseColor("#CC0000"));
                            tv_carstatus.setText("未上线");
                        }else if (extraInfo.getString("statusDesc").equals("在线")){
                            TextView tv_carstatus = (TextView)markerView.findViewById(R.id.tv_carstatus);
                            tv_carstatus.setTextColor(Color.parseColor("#00CC00"));
                            tv_carstatus.setText(extraInfo.getString("statusDesc"));
                        }else {
                            TextView tv_carstatus = (TextView)markerView.findViewById(R.id.tv_carstatus);
                            tv_carstatus.setTextColor(Color.parseColor("#CC0000"));
                            tv_carstatus.setText(extraInfo.getString("statusDesc"));
                        }
                        TextView tv_time = (TextView)markerView.findViewById(R.id.tv_time);
                        tv_time.setText(extraInfo.getString("time"));
                        TextView tv_company = (TextView)markerView.findViewById(R.id.tv_company);
                        tv_company.setText(extraInfo.getString("company"));
                        TextView tv_speed = (TextView)markerView.findViewById(R.id.tv_speed);
                        tv_speed.setText(""+extraInfo.getString("Speed"));
                        TextView tv_mileage = (TextView)markerView.findViewById(R.id.tv_mileage);
                        tv_mileage.setText(""+extraInfo.getString("Mileage"));
                        // The position comes from the bundle, which holds the same coordinates the
                        // marker was placed at.
                        LatLng latLng = new LatLng(extraInfo.getDouble("latitude"),extraInfo.getDouble("longitude"));
                        getLatLngAddress(latLng,marker);
                        return true;
                    }
                });
                // Tapping empty map area hides any open info window. Tapping a point of interest
                // is ignored.
                mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        mBaiduMap.hideInfoWindow();
                    }

                    @Override
                    public void onMapPoiClick(MapPoi mapPoi) {

                    }
                });
            }
        }
    };


    /**
     * 初始化定位相关信息
     */
    private void initLocation()
    {

        // Uses the application context, so the client is not tied to this activity's context.
        mLocationClient = new LocationClient(MyApplication.mContext);
        mLocationListener = new MyLocationListener();
        // 注册监听函数
        mLocationClient.registerLocationListener(mLocationListener);

        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // Coordinates are requested in bd09ll, with address data and GPS enabled. A scan span of
        // 1000 ms asks for a new fix about every second while the client runs.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        //初始化图标
        mIconLocation = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_car);
        //初始化自定义OrientationListener
        myOrientationListener = new MyOrientationListener(this);
        // The callback only stores the heading; it takes effect on the next location fix.
        myOrientationListener.setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });

    }
    /**
     * Stores the clicked marker in a field so the asynchronous callback places the window at the
     * most recently clicked marker. A new GeoCoder is created on each click.
     */
    private void getLatLngAddress(LatLng latLng, Marker marker) {
        this.marker=marker;
        mCoder = GeoCoder.newInstance();
        mCoder.setOnGetGeoCodeResultListener(listener);
        mCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

        //反地理编码查询结果回调函数
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

            // On a null result or any error code, nothing is shown, so the popup never appears for
            // that click.
            if(result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
                // 未找到结果时不显示信息窗
            }else{

                // The displayed text is the formatted address followed directly by the semantic
                // description, with no separator.
                String strInfo = result.getAddress()+result.getSematicDescription();
                Log.e("TTT",strInfo);
                if(marker!=null){
                    TextView tv_location = (TextView)markerView.findViewById(R.id.tv_location);
                    tv_location.setText(strInfo);
                    LatLng latLng1 = marker.getPosition();
                    // Lifts the anchor 40 screen pixels above the marker. For example, a marker
                    // drawn at (300, 500) anchors at (300, 460), which is converted back to a map
                    // coordinate.
                    Point markerPoint = mBaiduMap.getProjection().toScreenLocation(latLng1);
                    markerPoint.y -= 40;
                    LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(markerPoint);
                    // The popup is turned into a bitmap at this moment, so later edits to
                    // markerView don't change a window already shown. The y offset of 10 is added
                    // on top of the 40-pixel lift, and tapping the window hides it.
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
                    // 为弹出的InfoWindow添加点击事件
                    infoWindow = new InfoWindow(bitmap, llInfo, 10, new InfoWindow.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick() {
                            mBaiduMap.hideInfoWindow();
                        }
                    });
                    mBaiduMap.showInfoWindow(infoWindow);
                }
            }
        }
        //地理编码查询结果回调函数
        public void onGetGeoCodeResult(GeoCodeResult result) {}
    };


    /**
     * 定位基础类扩展
     */
    private class MyLocationListener implements BDLocationListener
    {

        @Override
        public void onReceiveLocation(BDLocation result) {
            // Every fix updates the my-location layer using the fix radius as accuracy and the
            // latest sensor heading as direction, then records the user's coordinates for
            // addOverlays.
            MyLocationData data = new MyLocationData.Builder()//
                    .accuracy(result.getRadius())//
                    .direction(mCurrentX)//
                    .latitude(result.getLatitude())//
                    .longitude(result.getLongitude())//
                    .build();
            mBaiduMap.setMyLocationData(data);
            mLatitude = result.getLatitude();
            mLongtitude = result.getLongitude();

            // The first fix pans the map with an animation to the user. Markers drawn later still
            // recentre it on the last car.
            if (isFirstIn)
            {
                LatLng latLng = new LatLng(result.getLatitude(), result.getLongitude());
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiduMap.animateMapStatus(msu);
                isFirstIn = false;


            }
        }

    }
    /**
     * Turns on the my-location layer each time the activity starts. The client and orientation
     * sensor are started only when the client is not already running, and an immediate fix is
     * requested alongside the periodic scans.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // 开启图层定位
        mBaiduMap.setMyLocationEnabled(true);
        if (!mLocationClient.isStarted())
        {

            mLocationClient.start();
            Log.e("定位以及开启。。", "111111111111111");
            mLocationClient.requestLocation();
            // 开启方向传感器
            myOrientationListener.start();
        }
    }


    @Override
    public void onResume() {
        // Forwarding lifecycle calls to the map view keeps its rendering paused and resumed with
        // the activity.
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
        // Stops location updates and the orientation sensor before the map view is destroyed, so
        // no further fix is delivered to the map after this point.
        super.onDestroy();
        mLocationClient.stop();
        myOrientationListener.stop();
        mMapView.onDestroy();
    }



}
