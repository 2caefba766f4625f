/*
 * Shows a vehicle, chosen from a picker activity, as a rotated marker on a Baidu map, next to the
 * phone's own location dot. initView binds the views, sets up the map, location client,
 * orientation sensor and picker click; a picker result with code 1002 fetches the car once and
 * starts a 15-second timer that repeats the fetch. Each fetch chooses an endpoint and response
 * type from the stored role. A successful fetch stores the car coordinates, redraws the marker,
 * the popup view and the bottom panel, and starts a reverse geocode. The geocode result reaches
 * uiHandler as a message, which fills in the address, installs the marker and map tap listeners
 * and centres the map on the car.
 */
package com.bellevan.dionline.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.bellevan.dionline.R;
import com.bellevan.dionline.activity.ChoseCarNewActivity_NewVersion;
import com.bellevan.dionline.activity.MyOrientationListener;
import com.bellevan.dionline.base.BaseFragement;
import com.bellevan.dionline.bean.CarAddressBean1;
import com.bellevan.dionline.bean.CarLocationBean_OldVision;
import com.bellevan.dionline.bean.CarLocationBean_new;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.PermissionUtil;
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
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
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

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Fields below are shared between the network callbacks, the geocode listener, uiHandler and the
 * tap listeners, so each redraw overwrites state that later taps read.
 */
public class LocationFragment_NewVersion extends BaseFragement {

    /**
     * Last successful old-platform response; addOldOverlays reads every displayed value from it,
     * so it must be assigned before that call.
     */
    private CarLocationBean_OldVision carLocationBean_oldVision;//旧版本
    /**
     * Last successful response from the other platforms' endpoint, read the same way by
     * addOverlays.
     */
    private CarLocationBean_new carLocation;//新版本
    private CarAddressBean1 carAddressBean1;
    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Latest heading from the orientation sensor; it is only shown when the next location fix
     * rebuilds MyLocationData.
     */
    private float mCurrentX;
    /**
     * Phone position from the most recent location fix, copied in MyLocationListener.
     */
    private double mLatitude;
    private double mLongtitude;
    /**
     * Overwritten on each successful fetch and also saved to preferences under "mLatitudeCar" and
     * "mLongtitudeCar".
     */
    private double mLatitudeCar;//当前车辆位置坐标
    private double mLongtitudeCar;//当前车辆位置坐标

    /**
     * Stays true until the first location fix has moved the camera; later fixes update the dot
     * only.
     */
    private boolean isFirstIn = true;
    private BitmapDescriptor mMarker;
    /**
     * Car position of the current marker; uiHandler centres the map on it and the reverse geocode
     * request reads it.
     */
    private LatLng latLng;
    private InfoWindow infoWindow;
    /**
     * The 50-pixel offset is measured on screen, so the map distance between car and this point
     * depends on the zoom level at redraw time; it anchors the info window.
     */
    private LatLng ll;//通过car的坐标点实时转换得来，位于car正上方50像素的坐标点。
    /**
     * Inflated again on every redraw; uiHandler fills its address later, and a marker tap renders
     * it into a bitmap at that moment.
     */
    private View markerView;

    private MyLocationListener mLocationListener;
    private LocationClient mLocationClient;
    /**
     * Written by the geocode listener and read by uiHandler, which runs after it through the
     * message.
     */
    private String address;

    private MyOrientationListener myOrientationListener;
    private Marker marker;
    private TextView mTvCarNo;
    private TextView mTvCarStatus;
    private TextView mTvCarSuDu;
    private TextView mTvCarLiC;
    private TextView mTvCarPosition;

    /**
     * Created once on first use in getLatLngAddress and destroyed in onDestroy.
     */
    private GeoCoder mCoder;
    private TextView mTvCarCom;
    private TextView mTvTime;
    private TextView mTvSim;

    private TextView mTvZQ;
    private TextView edtType;
    private String token;

    /**
     * Set in onCreateView so setUserVisibleHint, which can arrive before the view exists, only
     * touches edtType afterwards.
     */
    private boolean isCreate = false;
    private ImageView weixing;
    /**
     * Set by getCarlocation immediately before each request, because getOldData and getDataNew
     * read it rather than taking a parameter.
     */
    private String Url_Sever;
    /**
     * Read once in initView; getCarlocation dispatches on it, and a value matching none of its
     * five branches sends no request.
     */
    private String role;
    private LayoutInflater mInflater;
    /**
     * Cached so later onCreateView calls reuse the same view tree and the views bound in initView
     * stay valid.
     */
    private View rootView;
    /**
     * Passed to the picker, but onActivityResult checks only the result code.
     */
    private int Request_Code_ChoseCar = 1001;

    /**
     * Nothing is loaded at startup; car data arrives only after a car is picked.
     */
    @Override
    protected void getDataFromServer() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_location_newversion;
    }

    /**
     * Order matters: views are bound first, initBaiduMap needs mMapView and weixing, and mBaiduMap
     * must exist before onStart or any location fix uses it.
     */
    @Override
    protected void initView() {
        //6.0以上版本运行时权限添加
        String[] mPermissionList = new String[]{Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Asks for the permissions but does not wait for the answer; setup continues either way.
        PermissionUtil.checkPermission(getActivity(), mPermissionList);//版本动态权限访问

        // Read once; every request sends this value, "" when nothing was stored.
        token = (String) SharedPreferencesUtil.getData(getActivity(), "token", "");
        edtType = (TextView) mView.findViewById(R.id.edt_type_new);
        mMapView = (TextureMapView) mView.findViewById(R.id.id_bmapView);
        mTvCarNo = (TextView) mView.findViewById(R.id.tv_carNo);
        mTvCarStatus = (TextView) mView.findViewById(R.id.tv_carSta);
        mTvCarSuDu = (TextView) mView.findViewById(R.id.tv_carSpi);
        mTvCarLiC = (TextView) mView.findViewById(R.id.tv_carLiC);
        mTvCarPosition = (TextView) mView.findViewById(R.id.tv_CarPos);
        mTvCarCom = (TextView) mView.findViewById(R.id.tv_Com);
        mTvTime = (TextView) mView.findViewById(R.id.tv_time);
        mTvZQ = (TextView) mView.findViewById(R.id.tv_loc);
        mTvSim = (TextView) mView.findViewById(R.id.tv_sim);
        weixing = (ImageView) mView.findViewById(R.id.weixing);
        role = (String) SharedPreferencesUtil.getData(getActivity(), "role", "");
        initBaiduMap();
        initLocation();//位置感应
        initInputCarNum();

    }

    /**
     * Tapping the plate field opens the car picker; its result is handled in onActivityResult.
     */
    private void initInputCarNum() {
        edtType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChoseCarNewActivity_NewVersion.class);
                startActivityForResult(intent, Request_Code_ChoseCar);//requestcode = 1001
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates, through the base class; later calls return the cached
        // tree.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        // A view can have only one parent, so it is detached from the previous container before
        // being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        mInflater = inflater;
        isCreate = true;
        return rootView;
    }

    //requestcode = 1001;//选择车辆后，resultCode返回值为1002
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes, such as a cancelled picker, leave the current car and timer running
        // unchanged.
        if (resultCode == 1002) {
            // Falls back to 0 when the picker sets no objectId.
            int objectId = data.getIntExtra("objectId", 0);
            String licencePlate = data.getStringExtra("licencePlate");
            // The chosen plate is saved under "carnum1".
            SharedPreferencesUtil.saveData(getActivity(), "carnum1", licencePlate);
            edtType.setText(licencePlate);//重新显示车辆信息
            // Fetches at once, because the timer's first run comes only 15 seconds later.
            getCarlocation(objectId);//刷新地图上的车辆标记
            startUpdateLocationTimer(objectId);
        }
    }

    //位置感应
    private void initLocation() {
        // Uses the application context, so the client is not tied to the hosting activity.
        mLocationClient = new LocationClient(MyApplication.mContext);  // 声明LocationClient类实例并配置定位参数
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener); //注册监听函数
        LocationClientOption option = new LocationClientOption();
        // bd09ll is the Baidu map's own coordinate type, so fixes can be passed straight to
        // MyLocationData.
        option.setCoorType("bd09ll"); //设置坐标类型
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // Requests a fix about every 1000 ms while the client is started.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        //初始化方向感应器
        myOrientationListener = new MyOrientationListener(mContext);
        // The sensor callback only stores the heading; it is applied at the next location fix.
        myOrientationListener.setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });
    }

    //获取服务器端车辆位置坐标信息
    private void getCarlocation(int objectId) {
        // Four roles post to getDetails.do on different hosts and parse CarLocationBean_new;
        // old_plantform uses another path and the old bean type.
        if (role.equals("heke_plantform")) {
            Url_Sever = "http://203.0.113.1:9415/app/vehicle/getDetails.do";
            getDataNew(objectId);//post Method
        } else if (role.equals("new_plantform")) {
            Url_Sever = "http://203.0.113.2:8542/app/vehicle/getDetails.do";
            getDataNew(objectId);//post Method
        } else if (role.equals("old_plantform")) {
            Url_Sever = "http://203.0.113.3:7289/vehicle/details";
            getOldData(objectId);//post Method
        } else if (role.equals("wuhu_plantform")) {
            Url_Sever = "http://203.0.113.4:3003/app/vehicle/getDetails.do";
            getDataNew(objectId);//post Method
        } else if (role.equals("shaoxin_plantform")) {
            Url_Sever = "http://203.0.113.5:7288/app/vehicle/getDetails.do";
            getDataNew(objectId);//post Method
        }
    }


    //旧版本
    private void getOldData(int objectId) {
        // objectId is sent as a string with the stored token; the callback parses JSON into
        // CarLocationBean_OldVision.
        OkHttpUtils
                .post()
                .url(Url_Sever)
                .addParams("objectId", objectId + "")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CarLocationBean_OldVision>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Any transport or parse failure only shows a toast; the map keeps the
                        // previous marker.
                        Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(CarLocationBean_OldVision response, int id) {
                        // Code 0 means success; any other code shows the server message with a
                        // re-login prompt and leaves the map unchanged.
                        if (response.getCode() == 0){
                            carLocationBean_oldVision = response;
                            mLatitudeCar = response.getData().getLatitude();
                            mLongtitudeCar = response.getData().getLongitude();
                            // Saved to preferences in addition to the fields.
                            SharedPreferencesUtil.saveData(mContext,"mLatitudeCar",mLatitudeCar);
                            SharedPreferencesUtil.saveData(mContext,"mLongtitudeCar",mLongtitudeCar);
                            initOldMarker();
                        }else {
                            ToastUtils.showText(getActivity(), (response.getMsg()+",请重新登录！"));
                        }
                    }
                });
    }

    //根据车辆位置的坐标点将车辆的标记画在地图上，同时根据车辆位置的坐标点转换成其正上方的一个50像素位置的坐标点
    public void initOldMarker() {
        mMarker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car1);
        addOldOverlays();//创建和添加图层
    }

    //创建和添加图层
    private void addOldOverlays() {
        // Clearing first removes the previous car marker, so each refresh leaves one car marker on
        // the map.
        mBaiduMap.clear();
        latLng = null;
        marker = null;
        latLng = new LatLng(carLocationBean_oldVision.getData().getLatitude(), carLocationBean_oldVision.getData().getLongitude());
        //adding the location
        OverlayOptions oos = new MarkerOptions().position(latLng).icon(mMarker).zIndex(5);
        marker = (Marker) (mBaiduMap.addOverlay(oos));
        // Subtracting from 360 reverses the angle's sense: a direction of 90 gives a rotation of
        // 270, and 0 gives 360, the same as no rotation.
        marker.setRotate(360 - carLocationBean_oldVision.getData().getDirection());
        LatLng point = marker.getPosition();
        // Round trip through the projection: a car drawn at screen point (540, 960) gives (540,
        // 910), which is turned back into a map coordinate; smaller y is higher on screen.
        Point point1 = mBaiduMap.getProjection().toScreenLocation(point);//将坐标转换成屏幕上的坐标点
        point1.y = point1.y - 50;//往坐标上面偏移50个像素
        ll = mBaiduMap.getProjection().fromScreenLocation(point1);//将屏幕上的坐标点转换成坐标
        Log.e("DIOnline覆盖物位置", ll.toString() + "111");
        //车辆数据信息窗口的视图
        markerView = View.inflate(getActivity(), R.layout.popwindow_car, null);
        ((TextView) markerView.findViewById(R.id.tv_licencePlate)).setText(carLocationBean_oldVision.getData().getLicencePlate());
        ((TextView) markerView.findViewById(R.id.tv_company)).setText(carLocationBean_oldVision.getData().getGroupName() + "");
        ((TextView) markerView.findViewById(R.id.tv_time)).setText(carLocationBean_oldVision.getData().getGpstime() + "");
        // Only the value 1 counts as online; any other value shows offline.
        if (carLocationBean_oldVision.getData().getIsOnline() == 1) {
            ((TextView) markerView.findViewById(R.id.tv_carstatus)).setTextColor(getResources().getColor(R.color.onlin1e));
            ((TextView) markerView.findViewById(R.id.tv_carstatus)).setText("在线");
        } else {
            ((TextView) markerView.findViewById(R.id.tv_carstatus)).setTextColor(getResources().getColor(R.color.notonlin1e));
            ((TextView) markerView.findViewById(R.id.tv_carstatus)).setText("离线");
        }
        ((TextView) markerView.findViewById(R.id.tv_speed)).setText(carLocationBean_oldVision.getData().getSpeed() + "km/s");
        ((TextView) markerView.findViewById(R.id.tv_mileage)).setText(carLocationBean_oldVision.getData().getMileage() + "km");
        // Asynchronous; the address fields are filled later by uiHandler.
        getLatLngAddress(mTvCarPosition, ll);//根据车辆坐标位置地址反转义成位置文字信息
        //底部车辆状态信息显示
        mTvCarNo.setText(carLocationBean_oldVision.getData().getLicencePlate());
        // The bottom panel repeats the popup's values outside the map.
        if (carLocationBean_oldVision.getData().getIsOnline() == 1) {
            mTvCarStatus.setText("在线");
            mTvCarStatus.setTextColor(getResources().getColor(R.color.onlin1e));
        } else {
            mTvCarStatus.setText("离线");
            mTvCarStatus.setTextColor(getResources().getColor(R.color.notonlin1e));
        }
        mTvCarSuDu.setText(carLocationBean_oldVision.getData().getSpeed() + " km/s");
        mTvCarLiC.setText(carLocationBean_oldVision.getData().getMileage() + " km");
        mTvCarCom.setText(carLocationBean_oldVision.getData().getGroupName() + "");
        mTvTime.setText("时间:" + carLocationBean_oldVision.getData().getGpstime());
        Log.e("DIOnline111", carLocationBean_oldVision.getData().getGpstime() + "");
        mTvSim.setText("SIM卡:" + carLocationBean_oldVision.getData().getSim());
        // Status text comes from getStatusDesc in the old bean.
        mTvZQ.setText(carLocationBean_oldVision.getData().getStatusDesc());
    }


    //获取服务器端车辆位置坐标信息
    private void getDataNew(int objectId) {
        OkHttpUtils
                .post()
                .url(Url_Sever)
                .addParams("objectId", String.valueOf(objectId))
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CarLocationBean_new>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Failure only shows a toast; the previous marker stays.
                        Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(CarLocationBean_new response, int id) {
                        // Non-zero code shows the server message with a re-login prompt; fields
                        // and map keep their previous state.
                        if (response.getCode() == 0) {
                            carLocation = response;
                            mLatitudeCar = response.getData().getLatitude();
                            mLongtitudeCar = response.getData().getLongitude();
                            SharedPreferencesUtil.saveData(mContext, "mLatitudeCar", mLatitudeCar);
                            SharedPreferencesUtil.saveData(mContext, "mLongtitudeCar", mLongtitudeCar);
                            initMarker();
                        } else {
                            ToastUtils.showText(getActivity(), (response.getMsg() + ",请重新登录！"));
                        }
                    }
                });
    }

    //根据车辆位置的坐标点将车辆的标记画在地图上，同时根据车辆位置的坐标点转换成其正上方的一个50像素位置的坐标点
    public void initMarker() {
        mMarker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car1);
        addOverlays();//创建和添加图层
    }

    //创建和添加图层
    private void addOverlays() {
        // Removes every overlay, including the previous car marker, before drawing the new one.
        mBaiduMap.clear();
        latLng = null;
        marker = null;
        latLng = new LatLng(carLocation.getData().getLatitude(), carLocation.getData().getLongitude());
        //adding the location
        OverlayOptions oos = new MarkerOptions().position(latLng).icon(mMarker).zIndex(5);
        marker = (Marker) (mBaiduMap.addOverlay(oos));
        // Same conversion as the old path: direction 90 gives rotation 270.
        marker.setRotate(360 - carLocation.getData().getDirection());
        LatLng point = marker.getPosition();
        Point point1 = mBaiduMap.getProjection().toScreenLocation(point);//将坐标转换成屏幕上的坐标点
        // Moves 50 pixels up on screen at the current zoom before converting back to a coordinate.
        point1.y = point1.y - 50;//往坐标上面偏移50个像素
        ll = mBaiduMap.getProjection().fromScreenLocation(point1);//将屏幕上的坐标点转换成坐标
        Log.e("DIOnline覆盖物位置", ll.toString() + "111");
        //车辆数据信息窗口的视图
        markerView = View.inflate(getActivity(), R.layout.popwindow_car, null);
        ((TextView) markerView.findViewById(R.id.tv_licencePlate)).setText(carLocation.getData().getLicencePlate());
        ((TextView) markerView.findViewById(R.id.tv_company)).setText(carLocation.getData().getGroupName() + "");
        ((TextView) markerView.findViewById(R.id.tv_time)).setText(carLocation.getData().getGpsTime() + "");
        // Only 1 means online.
        if (carLocation.getData().getIsOnline() == 1) {
            ((TextView) markerView.findViewById(R.id.tv_carstatus)).setTextColor(getResources().getColor(R.color.onlin1e));
            ((TextView) markerView.findViewById(R.id.tv_carstatus)).setText("在线");
        } else {
            ((TextView) markerView.findViewById(R.id.tv_carstatus)).setTextColor(getResources().getColor(R.color.notonlin1e));
            ((TextView) markerView.findViewById(R.id.tv_carstatus)).setText("离线");
        }
        ((TextView) markerView.findViewById(R.id.tv_speed)).setText(carLocation.getData().getSpeed() + "km/s");
        ((TextView) markerView.findViewById(R.id.tv_mileage)).setText(carLocation.getData().getMileage() + "km");
        // The address appears only after the geocode result reaches uiHandler.
        getLatLngAddress(mTvCarPosition, ll);//根据车辆坐标位置地址反转义成位置文字信息
        //底部车辆状态信息显示
        mTvCarNo.setText(carLocation.getData().getLicencePlate());
        if (carLocation.getData().getIsOnline() == 1) {
            mTvCarStatus.setText("在线");
            mTvCarStatus.setTextColor(getResources().getColor(R.color.onlin1e));
        } else {
            mTvCarStatus.setText("离线");
            mTvCarStatus.setTextColor(getResources().getColor(R.color.notonlin1e));
        }
        mTvCarSuDu.setText(carLocation.getData().getSpeed() + " km/s");
        mTvCarLiC.setText(carLocation.getData().getMileage() + " km");
        mTvCarCom.setText(carLocation.getData().getGroupName() + "");
        mTvTime.setText("时间:" + carLocation.getData().getGpsTime());
        Log.e("DIOnline111", carLocation.getData().getGpsTime() + "");
        mTvSim.setText("SIM卡:" + carLocation.getData().getSim());
        // This bean's status text comes from getStateStr rather than getStatusDesc.
        mTvZQ.setText(carLocation.getData().getStateStr());
    }

    //百度地图定位监听器
    private class MyLocationListener implements BDLocationListener {

        //接收百度地图定位信息，显示百度地图的当前位置
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // NORMAL mode keeps the camera still; true enables the direction arrow, and null keeps
            // the default location icon.
            MyLocationConfiguration configuration = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, null);

            //设置定位模式有3个普通的，跟随的，罗盘的
            mBaiduMap.setMyLocationConfiguration(configuration);
            //定位所需的信息
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())//设置获取到位置信息的精度，设置自己的坐标
                    .direction(mCurrentX)
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();//构建MyLocationData
            // Draws the phone's dot with the fix's accuracy radius and the last sensor heading.
            mBaiduMap.setMyLocationData(data);
            mLatitude = data.latitude;
            mLongtitude = data.longitude;
            // Only the first fix animates the camera to the phone, so later fixes don't pull the
            // view away from the car.
            if (isFirstIn) {
                LatLng latLng = new LatLng(bdLocation.getLatitude(),
                        bdLocation.getLongitude());
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiduMap.animateMapStatus(update);
                isFirstIn = false;
            }
        }
    }

    //通过经纬度反转义地址并将地址显示在地图上
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        // A null or failed result sends no message, so the address text keeps its previous value.
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if ((result != null) && (result.error == SearchResult.ERRORNO.NO_ERROR)) {
                // Street address and the semantic description are joined with no separator.
                address = result.getAddress() + result.getSematicDescription();//获取反转义地址
                Message message = new Message();
                // What 1 is the only code uiHandler acts on.
                message.what = 1;
                uiHandler.sendMessage(message);

            }
        }
    };

    /**
     * Runs on the looper of the thread that built the fragment, where it updates the views once an
     * address arrives.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ((TextView) markerView.findViewById(R.id.tv_location)).setText(address);
                mTvCarPosition.setText(address);
                // The tap handler renders markerView at tap time and reads ll, so it shows
                // whatever the latest redraw left in those fields.
                mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Log.e("DIOnline覆盖物点击事件", ll.toString() + "111");
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
                        InfoWindow.OnInfoWindowClickListener onInfoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick() {
                                mBaiduMap.hideInfoWindow();//隐藏信息窗口
                            }
                        };
                        // Shown at ll, the point 50 pixels above the car, with a y offset of 10;
                        // tapping the window hides it.
                        infoWindow = new InfoWindow(bitmapDescriptor, ll, 10, onInfoWindowClickListener);
                        mBaiduMap.showInfoWindow(infoWindow);
                        // Returning true marks the tap as consumed.
                        return true;
                    }
                });
                // A tap on the map outside the marker hides any open info window.
                mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        Log.e("DIOnline百度地图点击事件", "点击事件已经触发");
                        mBaiduMap.hideInfoWindow();
                    }

                    @Override
                    public void onMapPoiClick(MapPoi mapPoi) {
                    }
                });

                LatLngBounds latLngBounds = new LatLngBounds.Builder().include(new LatLng(mLatitude, mLongtitude)).
                        include(new LatLng(mLatitudeCar, mLongtitudeCar)).build();


                // Jumps without animation to the car position of the last redraw, unlike the
                // animated first-fix move.
                MapStatusUpdate update1 = MapStatusUpdateFactory.newLatLng(latLng);//将地图中心移到车辆位置
                mBaiduMap.setMapStatus(update1);
            }
        }
    };

    /**
     * The geocoder is built once; the listener is set on each call, and the result arrives later
     * in listener.
     */
    private void getLatLngAddress(TextView mTvAddress, LatLng point) {

        if (mCoder == null) {//只建一次，onDestroy时释放
            mCoder = GeoCoder.newInstance();
        }
        // 给geoCoder实例对象设置监听器
        mCoder.setOnGetGeoCodeResultListener(listener);
        ReverseGeoCodeOption reverseOption = new ReverseGeoCodeOption().location(latLng);
        // 调用方法发出请求后,结果在响应监听器中OnGetGeoCoderResultListener中
        mCoder.reverseGeoCode(reverseOption);
    }

    /**
     * The isStarted guard prevents starting the client twice; the sensor is started inside the
     * same guard.
     */
    @Override
    public void onStart() {
        super.onStart();
        //开启图层定位
        mBaiduMap.setMyLocationEnabled(true);
        if (!mLocationClient.isStarted()) {//判断是否定位
            mLocationClient.start();
            Log.e("定位以及开启。。", "111111111111111");
            // Asks for a fix at once instead of waiting for the first scan interval.
            mLocationClient.requestLocation();
            // 开启方向传感器
            myOrientationListener.start();
        }

    }

    /**
     * Stops fixes and sensor updates while the fragment is not visible; onStart restarts them.
     */
    @Override
    public void onStop() {
        super.onStop();
        //关闭图层定位
        mBaiduMap.setMyLocationEnabled(false);
        mLocationClient.stop();
        // 停止方向传感器
        myOrientationListener.stop();
    }

    /**
     * Clears focus from the plate field when the page becomes visible, only once the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isCreate) {
                edtType.clearFocus();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        edtType.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The TextureMapView needs the fragment's resume and pause forwarded to it.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Cancelling the timer stops the repeated fetches after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateLocationTimer != null) {
            updateLocationTimer.cancel();
        }
        if (mMapView != null) { // 视图未创建过的页面没有地图
            mMapView.onDestroy();
        }
        if (mCoder != null) {
            // Releases the geocoder created in getLatLngAddress.
            mCoder.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    //初始化百度地图
    private void initBaiduMap() {
        // 隐去百度的logo
        View child = mMapView.getChildAt(1);
        // Hidden only when that child is an ImageView or ZoomControls, so a different child order
        // leaves other views visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        // 取消比例尺
        mMapView.showScaleControl(false);
        // 取消地图自带的缩放
        mMapView.showZoomControls(false);
        // Other calls in this class use mBaiduMap, so it is taken here from the map view during
        // initView.
        mBaiduMap = mMapView.getMap();
        weixing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sets satellite mode; nothing in this class switches back to the normal
                // map.
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);//卫星地图模式
            }
        });
        // Starting zoom level 14, applied before any marker or location fix.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
    }


    /**
     * Holds the refresh timer for the currently chosen car; cancelled in onDestroy.
     */
    Timer updateLocationTimer;

    //每15秒刷新一次车辆位置
    private void startUpdateLocationTimer(final int ObjectId) {
        // Cancelling the previous timer keeps a single refresh loop, for the most recently picked
        // car only.
        if (updateLocationTimer != null) {
            updateLocationTimer.cancel();
        }
        updateLocationTimer = new Timer();
        // First run after 15000 ms, then every 15000 ms.
        updateLocationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer calls run on its own thread; posting to the UI thread keeps every
                // getCarlocation call, and its Url_Sever write, on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCarlocation(ObjectId);
                    }
                });

            }
        }, 15000, 15000);
    }

}
