/*
 * Shows a fleet's vehicles as markers on a Baidu map, alongside the device's own live position.
 * The code reads the token and role from shared preferences, and the role picks the endpoint and
 * the request form. The response is filtered to vehicles that have a position and capped at 500.
 * After a short delay the filtered list becomes rotated car markers, each carrying its details in
 * a bundle. Marker and map click handlers are installed only after the markers exist. Tapping a
 * car fills a shared popup view and starts a reverse geocode, whose result shows that view as an
 * info window above the car.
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

/**
 * Fields here are shared across callbacks: the network responses fill the car lists, the location
 * listener updates the device position, and the marker click and geocode listener both use
 * markerView and marker.
 */
public class GroupMinitorActivity extends BaseActivity {


    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Starts true so that only the first location fix animates the map to the device position;
     * later fixes just move the location dot.
     */
    private boolean isFirstIn = true;
    //定位类型，经纬度，地址
    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    /**
     * The cars actually drawn: the located cars, capped at 500. When fewer than 500 are located,
     * this field points at the same list object as carDetailList_all.
     */
    public List<CarListBean.CarDetailBean> carDetailList = new ArrayList<>();
    /**
     * Every car from the latest response whose latitude is non-zero.
     */
    public List<CarListBean.CarDetailBean> carDetailList_all = new ArrayList<>();
    private CarLocationBean carLocation;

    //自定义图标
    private BitmapDescriptor mIconLocation;
    private ImageView icon_return;
    //传感器-->方向
    private float mCurrentX;
    private MyOrientationListener myOrientationListener;

    /**
     * Device position, overwritten on every location fix, about once a second.
     */
    private double mLatitude;
    private double mLongtitude;

    /**
     * Loading dialog, opened only by getCarList and closed after the markers are drawn or when the
     * request fails.
     */
    private Dialog mWeiboDialog;
    private String token, Url_GroupMintor;
    /**
     * One popup view, inflated once and reused for every tapped car; each tap overwrites its text
     * fields.
     */
    private View markerView;
    private BitmapDescriptor mMarker;
    private String address;
    private GeoCoder mCoder;
    /**
     * The most recently tapped marker. The geocode listener reads it when the address arrives, to
     * place the info window.
     */
    private Marker marker;
    private int carNo;
    private InfoWindow infoWindow;
    private int i;


    private double mLatitudeCar;//车的纬度
    private double mLongtitudeCar;//车的经度
    private LatLng latLng = new LatLng(0, 0);
    private LatLng latLng1;
    private LatLng ll;
    private List carAddressList = new ArrayList();
    private CarAddressBean1 carAddressBean1;
    private String role;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupminitor);
        initView();

    }

    private void initView() {
        // Both preference reads default to an empty string. An unknown or empty role matches no
        // branch, so Url_GroupMintor stays null.
        token = (String) SharedPreferencesUtil.getData(this, "token", "");
        mMapView = (TextureMapView) findViewById(R.id.id_bmapView);
        role = (String) SharedPreferencesUtil.getData(GroupMinitorActivity.this, "role", "");
        // heke_plantform and new_plantform post to the same endpoint. old_plantform's URL is set
        // here but never used, because getCarList posts to its own fixed URL. shaoxin_plantform
        // uses a third host.
        if (role.equals("heke_plantform")) {
            Url_GroupMintor = "http://203.0.113.1:8542/app/vehicle/groupCarList.do";

        } else if (role.equals("new_plantform")) {
            Url_GroupMintor = "http://203.0.113.1:8542/app/vehicle/groupCarList.do";

        } else if (role.equals("old_plantform")) {
            Url_GroupMintor = "http://203.0.113.2:7289/account/PersonalCenter";

        } else if (role.equals("shaoxin_plantform")) {
            Url_GroupMintor = "http://203.0.113.3:7288/app/vehicle/groupCarList.do";

        }
        icon_return = (ImageView) findViewById(R.id.icon_return);
        icon_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBaiduMap = mMapView.getMap();
        //设置缩放比例，
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
        mBaiduMap.setMapStatus(msu);
        // The location client is created here but only starts in onStart, which runs after
        // onCreate.
        initLocation();
        //获取当前车辆的信息及位置信息
        if (role.equals("heke_plantform")) {
            getHeKeCarMintor();

        } else if (role.equals("new_plantform")) {
            getHeKeCarMintor();

        } else if (role.equals("old_plantform")) {
            getCarList();

        } else if (Url_GroupMintor != null) {
            getHeKeCarMintor();
        }

    }


    /**
     * 获取车队车辆位置信息
     */
    private void getHeKeCarMintor() {
        // Posts only the token. GenericsCallback parses the JSON into CarListBean, and the
        // overrides below handle the parsed result.
        OkHttpUtils
                .post()
                .url(Url_GroupMintor)
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CarListBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onResponse(CarListBean response, int id) {
                        // Both lists are cleared before refilling, so a repeated response never
                        // duplicates markers.
                        carDetailList_all.clear();
                        carDetailList.clear();
                        // A code other than 0 is treated as an expired login; the data is not read
                        // and no markers are drawn.
                        if (response.getCode() == 0) {
                            if (!response.getData().isEmpty()) {
                                Log.e("dionline", "成功获取车辆监控列表" + response.getData().get(0).getLicencePlate());
                            }
                            //查询筛选获取定位车辆
                            for (int i = 0; i < response.getData().size(); i++) {
                                // A latitude of exactly 0 counts as "no position"; such cars never
                                // reach the map.
                                if (response.getData().get(i).getLatitude() != 0) {
                                    carDetailList_all.add(response.getData().get(i));
                                }
                            }
                            Log.e("dionline", "成功获取有位置车辆监控列表" + carDetailList_all.size());
                            // Caps the drawn markers at 500. For example, 620 located cars draw
                            // the first 500 in response order, while 320 draw all 320.
                            if (carDetailList_all.size() < 500) {
                                carDetailList = carDetailList_all;
                            } else {
                                for (int i = 0; i < 500; i++) {
                                    carDetailList.add(carDetailList_all.get(i));
                                }
                            }
                            Log.e("dionline", "成功获取车辆监控列表" + carDetailList.size());
                            // Drawing is deferred through initMarker rather than done here
                            // directly.
                            initMarker();
                        } else {
                            Toast.makeText(GroupMinitorActivity.this, "登录失效，请重新登录！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(GroupMinitorActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * 获取车队车辆位置信息（分页接口）
     */
    private void getCarList() {
        Log.e("请求URL地址", "http://203.0.113.2:7289/vehicle/Monitoring?location=1&isOnline=0&video=0&pageSize=15&pageIndex=1");
        // The dialog opens before the request and is closed in every outcome: after drawing, on a
        // bad code, or on a network error.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(GroupMinitorActivity.this, "加载中...");
        // Asks for page 1 with a page size of 5000, so a single request can cover large fleets.
        // The same filter and 500 cap as in getHeKeCarMintor are then applied.
        OkHttpUtils
                .post()
                .url("http://203.0.113.2:7289/vehicle/Monitoring")
                .addParams("location", "0")
                .addParams("isOnline", "0")
                .addParams("video", "0")
                .addParams("pageSize", "5000")
                .addParams("pageIndex", "1")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CarListBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onResponse(CarListBean response, int id) {
                        carDetailList_all.clear();
                        carDetailList.clear();
                        if (response.getCode() == 0) {
                            if (!response.getData().isEmpty()) {
                                Log.e("dionline", "成功获取车辆监控列表" + response.getData().get(0).getLicencePlate());
                            }
                            //查询筛选获取定位车辆
                            for (int i = 0; i < response.getData().size(); i++) {
                                if (response.getData().get(i).getLatitude() != 0) {
                                    carDetailList_all.add(response.getData().get(i));
                                }
                            }
                            Log.e("dionline", "成功获取有位置车辆监控列表" + carDetailList_all.size());
                            if (carDetailList_all.size() < 500) {
                                carDetailList = carDetailList_all;
                            } else {
                                for (int i = 0; i < 500; i++) {
                                    carDetailList.add(carDetailList_all.get(i));
                                }
                            }
                            Log.e("dionline", "成功获取车辆监控列表" + carDetailList.size());
                            initMarker();
                        } else {
                            // This path never reaches addOverlays, so the dialog has to be closed
                            // here.
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            Toast.makeText(GroupMinitorActivity.this, "登录失效，请重新登录！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        Toast.makeText(GroupMinitorActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 定位车辆当前位置
     **/
    private void initMarker() {
        // This icon is replaced inside addOverlays, where each car picks an online or offline
        // icon.
        mMarker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car1);
        // A one-off handler delays addOverlays by 500 ms on the thread that creates it; markers
        // are drawn only then.
        new Handler() {
            public void handleMessage(Message msg) {
                addOverlays();
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Redraws the whole car layer, attaches each car's details to its marker, then tells uiHandler
     * to install the click handlers.
     */
    private void addOverlays() {
        //先清除地图上所有的Overlay
        mBaiduMap.clear();
        for (i = 0; i < carDetailList.size(); i++) {
            // Only isOnline == 1 gets the online icon; every other value gets the offline icon.
            if (carDetailList.get(i).getIsOnline() == 1) {
                mMarker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car);
            } else {
                mMarker = BitmapDescriptorFactory.fromResource(R.mipmap.caroffline1);
            }

            mLatitudeCar = carDetailList.get(i).getLatitude();
            mLongtitudeCar = carDetailList.get(i).getLongitude();
            // Also kept in the latLng field, which ends up holding the last car's position.
            latLng = new LatLng(carDetailList.get(i).getLatitude(), carDetailList.get(i).getLongitude());

            //添加车辆标记
            MarkerOptions option = new MarkerOptions().position(latLng).icon(mMarker).rotate(360 - carDetailList.get(i).getDirection()).zIndex(5);
            //获得marker
            Marker marker = (Marker) mBaiduMap.addOverlay(option);

            // The click handler reads these keys back. Speed and mileage are stored as ready-made
            // display strings, and the online flag is stored as a string such as "1" or "0".
            Bundle bundle = new Bundle();
            bundle.putString("licencePlate", carDetailList.get(i).getLicencePlate());
            bundle.putString("statusDesc", carDetailList.get(i).getIsOnline() + "");
            bundle.putString("Speed", carDetailList.get(i).getSpeed() + "km/s");
            bundle.putString("Mileage", carDetailList.get(i).getMileage() + "km");
            bundle.putString("time", carDetailList.get(i).getGpsTime());
            bundle.putString("company", carDetailList.get(i).getGroupName());
            bundle.putDouble("latitude", carDetailList.get(i).getLatitude());
            bundle.putDouble("longitude", carDetailList.get(i).getLongitude());
            marker.setExtraInfo(bundle);
            marker.setRotate(360 - carDetailList.get(i).getDirection());
            // Inflated on the first car only; later cars and later redraws reuse the same view.
            if (markerView == null) {
                markerView = View.inflate(this, R.layout.popwindow_car, null);
            }

            LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(mLatitude, mLongtitude)).include(new LatLng(mLatitudeCar, mLongtitudeCar)).build();
            // The map is recentered on each car in turn, so after the loop it sits on the last car
            // in carDetailList.
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
            mBaiduMap.setMapStatus(msu);


        }
        // On the heke and new role paths no dialog was created, so mWeiboDialog may be unset here.
        WeiboDialogUtils.closeDialog(mWeiboDialog);
        Message message = new Message();
        message.what = 1;
        // The click listeners are installed only now, after markers with extra info exist, so a
        // click always finds a bundle.
        uiHandler.sendMessage(message);
    }

    /**
     * Runs on the main thread because it is created as a field initializer of the activity.
     * Message 1 installs the listeners, and later messages replace them.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                    // Fills the shared popup from the marker's bundle but does not show it; it is
                    // shown only when the reverse geocode returns an address. Returning true marks
                    // the click as handled.
                    public boolean onMarkerClick(final Marker marker) {
                        Bundle extraInfo = marker.getExtraInfo();
                        ((TextView) markerView.findViewById(R.id.tv_licencePlate)).setText(extraInfo.getString("licencePlate"));
                        // Only the string "0" shows red "not online"; any other stored value shows
                        // green "online".
                        if (extraInfo.getString("statusDesc").equals("0")) {
                            ((TextView) markerView.findViewById(R.id.tv_carstatus)).setTextColor(Color.parseColor("#CC0000"));
                            ((TextView) markerView.findViewById(R.id.tv_carstatus)).setText("未上线");
                        } else {
                            ((TextView) markerView.findViewById(R.id.tv_carstatus)).setTextColor(Color.parseColor("#00CC00"));
                            ((TextView) markerView.findViewById(R.id.tv_carstatus)).setText("在线");
                        }
                        ((TextView) markerView.findViewById(R.id.tv_time)).setText(extraInfo.getString("time"));
                        ((TextView) markerView.findViewById(R.id.tv_company)).setText(extraInfo.getString("company"));
                        ((TextView) markerView.findViewById(R.id.tv_speed)).setText(extraInfo.getString("Speed") + "");
                        ((TextView) markerView.findViewById(R.id.tv_mileage)).setText(extraInfo.getString("Mileage") + "");
                        LatLng ll_car = new LatLng(extraInfo.getDouble("latitude"), extraInfo.getDouble("longitude"));
                        // The info window appears later, from the geocode listener, so a failed
                        // lookup leaves nothing shown.
                        getLatLngAddress(ll_car, marker);
                        return true;
                    }
                });

                mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Tapping empty map hides the current info window; tapping the window
                        // itself does the same.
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
     * 初始化定位配置
     */
    private void initLocation() {
        // Uses the application context, so the location client is not tied to this activity's
        // context.
        mLocationClient = new LocationClient(MyApplication.mContext);
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);

        LocationClientOption option = new LocationClientOption();
        // bd09ll coordinates match the Baidu map, so device and car positions share one coordinate
        // system.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // Requests a fix every 1000 ms once the client is started.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        //初始化图标
        mIconLocation = BitmapDescriptorFactory.fromResource(R.drawable.icon_car);

        // The heading it reports is stored in mCurrentX and used by later location fixes.
        myOrientationListener = new MyOrientationListener(this);
        //设置监听器
        myOrientationListener.setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });

    }

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Builds the device's location dot from the fix's radius, the latest heading and the
            // coordinates.
            MyLocationData data = new MyLocationData.Builder().accuracy(bdLocation.getRadius())//设置精度
                    //设置方向
                    .direction(mCurrentX).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(data);

            mLatitude = bdLocation.getLatitude();
            mLongtitude = bdLocation.getLongitude();
            if (isFirstIn) {
                LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(msu);
                isFirstIn = false;
            }
        }
    }

    /**
     * 根据坐标获取地址
     */
    private void getLatLngAddress(LatLng ll_car, Marker marker) {
        // Stored so the result callback knows which marker to anchor the window to. A quick second
        // tap replaces it, so the window goes to the latest tapped marker.
        this.marker = marker;
        //创建地址编码请求对象
        mCoder = GeoCoder.newInstance();
        //设置地址编码的监听者
        mCoder.setOnGetGeoCodeResultListener(listener);
        //反地址编码请求
        mCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll_car));


    }

    //反地址位置解析的监听者
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A null result or any error code is ignored, and no info window is shown.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            } else {
                // The full address and the semantic description are joined with no separator.
                address = result.getAddress() + result.getSematicDescription();
                Log.e("TTT", address);
                if (marker != null) {
                    ((TextView) markerView.findViewById(R.id.tv_location)).setText(address);
                    LatLng ll = marker.getPosition();
                    // The marker position is turned into screen pixels and moved 40 pixels up,
                    // then turned back into map coordinates, so the window sits above the car
                    // icon.
                    Point point = mBaiduMap.getProjection().toScreenLocation(ll);
                    point.y -= 40;
                    LatLng latLng = mBaiduMap.getProjection().fromScreenLocation(point);
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markerView);
                    // The view is captured as a bitmap at this moment, so it shows the text set by
                    // the last click plus this address. The third argument, 10, is an extra y
                    // offset, and tapping the window hides it.
                    infoWindow = new InfoWindow(descriptor, latLng, 10, new InfoWindow.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick() {
                            mBaiduMap.hideInfoWindow();
                        }
                    });
                    mBaiduMap.showInfoWindow(infoWindow);
                }
            }
        }
    };


    /**
     * Starts location and orientation updates only if the client is not already running, so
     * returning to the activity does not start them twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        //开启定位
        mBaiduMap.setMyLocationEnabled(true);
        //如果定位没有开启
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
            Log.e("定位以及开启。。", "111111111111111");
            //使定位请求生效
            mLocationClient.requestLocation();
            //开启方向定位
            myOrientationListener.start();
        }
    }

    @Override
    public void onResume() {
        // Map view lifecycle calls are forwarded in step with the activity so the texture map
        // pauses and resumes with it.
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
        super.onDestroy();
        // Stops the periodic location fixes and the heading updates before the map view is
        // destroyed.
        mLocationClient.stop();
        myOrientationListener.stop();
        mMapView.onDestroy();
    }


}
