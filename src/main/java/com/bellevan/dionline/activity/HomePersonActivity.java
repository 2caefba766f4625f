/*
 * Shows a chosen vehicle on a map next to the phone's own position and keeps the vehicle's details
 * fresh. Tapping the plate field opens a chooser, and its result (request 1003) gives an object
 * id. That id drives an immediate details POST and then one every 15 seconds. Each successful
 * reply stores the car's coordinates, redraws a single car marker, fills the info panel and a
 * popup view, and starts a reverse geocode. The geocode callback sends message 1 to a UI handler,
 * which writes the address, wires marker and map taps to show or hide an info window, and centres
 * the map on the car. Separately, a location client started in onStart feeds the phone's position
 * and compass heading into the map's my-location layer, centring on it once.
 */
package com.bellevan.dionline.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.CarAddressBean1;
import com.bellevan.dionline.bean.CarLocationBean_new;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.PermissionUtil;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.bellevan.dionline.videoplayer.demo.VideoMainActivity;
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

public class HomePersonActivity extends BaseActivity {
    private TextureMapView mMapView;//显示地图
    private BaiduMap mBaiduMap;//地图的控制器
    /**
     * Cleared after the first fix, so the one-second location updates that follow do not keep
     * pulling the camera back to the user.
     */
    private boolean isFirstIn = true;//第一次进入把我的位置移到中心点
    /**
     * The phone's latest position, written by MyLocationListener on every fix and read by the
     * handler when it builds its bounds.
     */
    private double mLatitude;
    private double mLongtitude;
    private MyLocationListener mLocationListener;
    private LocationClient mLocationClient;
    //传感器
    private float mCurrentX;          //记录当前的x轴的偏移量
    private MyOrientationListener myOrientationListener;
    private TextView edtType;
    private TextView mTvCarNo;//车牌号、设备号
    private TextView mTvCarStatus;//车辆状态
    private TextView mTvCarSuDu;//车辆速度
    private TextView mTvCarLiC;//车辆里程
    private TextView mTvCarPosition;//车辆位置
    private TextView mTvCarCom;//车辆所属公司
    private TextView mTvTime;//时间
    private TextView mTvSim;//SIM卡
    private TextView mTvZQ;//状态描述

    private BitmapDescriptor mMarker;//用于覆盖物的实时更新
    /**
     * The car's coordinates from the last successful reply; they are overwritten on each poll and
     * also saved to shared preferences.
     */
    private double mLatitudeCar;
    private double mLongtitudeCar;
    /**
     * The position of the current car marker; the handler centres the map on it after the address
     * arrives.
     */
    private LatLng latLng;
    /**
     * The last reply whose code was 0; addOverlays dereferences it, so it must be set before
     * initMarker runs.
     */
    private CarLocationBean_new carLocation;
    private String token;
    private String role;

    /**
     * At most one polling timer is kept; a new selection replaces it and onDestroy cancels it.
     */
    Timer updateLocationTimer;
    private Marker marker;
    private InfoWindow infoWindow;
    private CarAddressBean1 carAddressBean1;
    private GeoCoder mCoder;
    /**
     * Set by the reverse geocode callback just before it sends message 1; the handler copies it
     * into the popup and the panel.
     */
    private String address;

    private ImageView weixing;
    /**
     * Popup layout rebuilt by every addOverlays call; the marker click snapshots whichever
     * instance is current at click time.
     */
    private View markerView;
    /**
     * Map point 50 screen pixels above the car marker, used as the anchor of the info window.
     */
    private LatLng ll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeperson);
        initView();//初始化视图
        initBaiduMap();//初始化百度地图
        initLocation();//初始化定位以及传感器
        initInputCarNum();//初始化车辆选择
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser's request code is handled, and a null intent (for example when the
        // chooser is left without a pick) is ignored.
        if(requestCode == 1003 && data != null){
            // Falls back to 0 when the chooser sent no id.
            int objectId = data.getIntExtra("objectId",0 );
            String vehicleNum = data.getStringExtra("vehicleNum");
            edtType.setText(vehicleNum);
            // Fetches once right away, because the timer's first run comes only after 15 seconds.
            getCarlocation(objectId);
            startUpdateLocationTimer(objectId);
        }
    }

    private void getCarlocation(int objectId) {
        // Role is read again on every call, so the endpoint follows the role currently stored;
        // "3.0_user" picks the first host and any other value, including the empty default, picks
        // the second.
        role = (String)SharedPreferencesUtil.getData( HomePersonActivity.this,"role", "");
        String url = "";
        if(role.equals("3.0_user")){
            url = "http://203.0.113.10:8542/app/vehicleUserApp/vehicle/getDetails.do";
        }else{
            url = "http://203.0.113.20:7288/app/vehicleUserApp/vehicle/getDetails.do";
        }
        // Asynchronous POST carrying the id as a string and the token read in initView; the reply
        // is parsed into CarLocationBean_new.
        OkHttpUtils
                .post()
                .url(url)
                .addParams("objectId", objectId+"")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CarLocationBean_new>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows a toast, so the previous marker and panel
                        // stay on screen.
                        ToastUtils.showText(HomePersonActivity.this, "请检查网络");
                    }

                    @Override
                    public void onResponse(CarLocationBean_new carLocationBean_new, int id) {
                        // Code 0 means success; any other code shows the server message with a
                        // prompt to log in again, and nothing on the map changes.
                        if(carLocationBean_new.getCode() == 0){
                            carLocation = carLocationBean_new;
                            mLatitudeCar = carLocation.getData().getLatitude();
                            mLongtitudeCar = carLocation.getData().getLongitude();
                            SharedPreferencesUtil.saveData(getApplicationContext(),"mLatitudeCar", mLatitudeCar);
                            SharedPreferencesUtil.saveData(getApplicationContext(),"mLongtitudeCar", mLongtitudeCar);
                            //初始化标记
                            initMarker();
                        }else{
                            ToastUtils.showText(HomePersonActivity.this, carLocationBean_new.getMsg() + ",请重新登录！");
                        }
                    }
                });

    }


    //添加覆盖物
    private void addOverlays() {
        // Clearing every overlay first keeps only one car marker on the map across polls.
        mBaiduMap.clear();
        latLng = null;
        marker = null;
        latLng = new LatLng(carLocation.getData().getLatitude(), carLocation.getData().getLongitude());
        //构建Marker图标
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .icon(mMarker)
                .zIndex(5);
        //在地图上添加Marker，并显示
        marker = (Marker) mBaiduMap.addOverlay(option);
        // Turns the icon by 360 minus the reported direction; for example, direction 90 gives a
        // rotation of 270.
        marker.setRotate(360 - carLocation.getData().getDirection());
        // The projection uses the current zoom, so the 50-pixel lift is a screen distance, not a
        // fixed ground distance; a marker at (300,400) gives an anchor at (300,350).
        LatLng position = marker.getPosition();
        //将地理坐标转为屏幕坐标
        android.graphics.Point point = mBaiduMap.getProjection().toScreenLocation(position);
        //向上偏移50像素
        point.y-=50;
        //重新构建半透明点击区域的经纬度
         ll = mBaiduMap.getProjection().fromScreenLocation(point);
        // Debug log of the computed anchor.
        Log.e("DIOnline覆盖物位置" ,ll.toString()+"111");
        //导入图标布局
        markerView = View.inflate(this, R.layout.popwindow_car, null);
        ((TextView)markerView.findViewById(R.id.tv_licencePlate)).setText(carLocation.getData().getLicencePlate());
        ((TextView)markerView.findViewById(R.id.tv_company)).setText(carLocation.getData().getGroupName()+"");
        ((TextView)markerView.findViewById(R.id.tv_time)).setText(carLocation.getData().getGpsTime()+"");
        // An isOnline value of 1 shows online in the online colour; any other value shows offline.
        if(carLocation.getData().getIsOnline() == 1){
            ((TextView)markerView.findViewById(R.id.tv_carstatus)).setTextColor(getResources().getColor(R.color.onlin1e));
            ((TextView)markerView.findViewById(R.id.tv_carstatus)).setText("在线");
        }else{
            ((TextView)markerView.findViewById(R.id.tv_carstatus)).setTextColor(getResources().getColor(R.color.notonlin1e));
            ((TextView)markerView.findViewById(R.id.tv_carstatus)).setText("离线");
        }
        ((TextView)markerView.findViewById(R.id.tv_speed)).setText(carLocation.getData().getSpeed()+"km/s");
        ((TextView)markerView.findViewById(R.id.tv_mileage)).setText(carLocation.getData().getMileage()+"km");
        // The address arrives later, through the geocode listener and uiHandler, so the location
        // fields stay stale until then.
        getLatLngAddress(mTvCarPosition, latLng);
        mTvCarNo.setText(carLocation.getData().getLicencePlate());
        // The bottom panel repeats the popup's values with the same online rule.
        if(carLocation.getData().getIsOnline() == 1){
            mTvCarStatus.setText("在线");
            mTvCarStatus.setTextColor(getResources().getColor(R.color.onlin1e));
        }else{
            mTvCarStatus.setText("离线");
            mTvCarStatus.setTextColor(getResources().getColor(R.color.notonlin1e));
        }
        mTvCarSuDu.setText(carLocation.getData().getSpeed()+" km/s");
        mTvCarLiC.setText(carLocation.getData().getMileage()+" km");
        mTvCarCom.setText(carLocation.getData().getGroupName()+"");
        mTvTime.setText("时间:"+carLocation.getData().getGpsTime());
        Log.e("DIOnline111", carLocation.getData().getGpsTime()+"");
        mTvSim.setText("SIM卡:"+carLocation.getData().getSim());
        mTvZQ.setText(carLocation.getData().getStateStr());
    }

    /**
     * Built with the no-argument constructor on the main thread, so handleMessage runs on that
     * thread's looper and may touch views.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1, sent after a successful reverse geocode, is handled.
            if(msg.what == 1){
                ((TextView) markerView.findViewById(R.id.tv_location)).setText(address);
                mTvCarPosition.setText(address);
                //点击标记弹出小的半透明窗口
                mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                    public boolean onMarkerClick(Marker marker) {
                        Log.e("DIOnline覆盖物点击事件" ,ll.toString()+"111");

                        // The popup view is turned into a bitmap at click time, so it shows the
                        // text set by the latest poll and geocode.
                        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markerView);
                        //为弹出的InfoWindow添加点击事件
                        infoWindow = new InfoWindow(descriptor, ll, 10, new InfoWindow.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick() {
                                //隐藏InfoWindow
                                mBaiduMap.hideInfoWindow();
                            }
                        });
                        //显示InfoWindow
                        mBaiduMap.showInfoWindow(infoWindow);
                        // Returning true marks the marker tap as handled.
                        return true;
                    }
                });

                //设置地图点击事件
                mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Any tap on the plain map hides an open info window.
                        Log.e("DIOnline百度地图点击事件", "点击事件已经触发");
                        //隐藏InfoWindow
                        mBaiduMap.hideInfoWindow();
                    }

                    @Override
                    public void onMapPoiClick(MapPoi mapPoi) {
                    }
                });

                //1.获取坐标范围的数据
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                LatLng southwest = new LatLng(mLatitude,mLongtitude);
                LatLng northeast = new LatLng(mLatitudeCar,mLongtitudeCar);
                builder.include(southwest);
                builder.include(northeast);
                LatLngBounds bounds = builder.build();

                //2.将地图中心移到车辆位置
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiduMap.setMapStatus(update);

            }
        }
    };

    /**
     * Each call sends one reverse geocode for latLng; the result is handled by listener, not
     * written to the TextView passed in.
     */
    private void getLatLngAddress(TextView mTv, LatLng latLng){
        //创建GeoCoder实例对象（只建一次，onDestroy时释放）
        if (mCoder == null) {
            // Created lazily so a single coder is reused across polls and released in onDestroy.
            mCoder = GeoCoder.newInstance();
        }
        //发起反地理编码请求(经纬度->地址信息)
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        //设置反地理编码位置坐标
        reverseGeoCodeOption.location(latLng);
        //设置地理编码检索监听者
        mCoder.setOnGetGeoCodeResultListener(listener);
        // The listener is attached before the request so the result is not missed.
        mCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        //地理编码回调
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        //反地理编码结果回调
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Null or failed results are dropped, so address and the panel keep their previous
            // values.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                // The full address is followed by the semantic description of the place.
                address = result.getAddress() + result.getSematicDescription();
                Message message = new Message();
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        }
    };

    public void initMarker()
    {
        // The car icon is loaded again before each redraw, then addOverlays replaces the marker.
        mMarker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car1);
        //将标记添加到地图上
        addOverlays();
    }

    /**
     * ObjectId is final so the timer task can capture it; each poll repeats the first selection's
     * id until a new one arrives.
     */
    private void startUpdateLocationTimer(final int ObjectId) {
        // 停止轮询服务
        if (updateLocationTimer != null) {
            // Cancelling first keeps a single poll running per selection; a cancelled
            // java.util.Timer cannot be scheduled again, so a new one is made.
            updateLocationTimer.cancel();
        }
        updateLocationTimer = new Timer();
        updateLocationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread; the request is started from the UI
                // thread instead.
                HomePersonActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCarlocation(ObjectId);
                    }
                });
            }
        }, 15000, 15000);
    }

    private void initInputCarNum() {
        edtType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(HomePersonActivity.this, ChoosePersonActivity.class);
                // Request code 1003 is the value onActivityResult checks for.
                startActivityForResult(intent, 1003);
            }
        });

    }

    /**
     * 定位相关
     */
    private void initLocation() {
        //声明LocationClient类
        mLocationClient = new LocationClient(MyApplication.mContext);
        //注册监听函数
        mLocationListener = new MyLocationListener();
        // Location fixes reach MyLocationListener only after onStart starts the client.
        mLocationClient.registerLocationListener(mLocationListener);

        //配置定位
        LocationClientOption option = new LocationClientOption();
        // Asks for bd09ll coordinates so fixes line up with the map's own coordinate system.
        option.setCoorType("bd09ll");
        //设置是否返回地址信息
        option.setIsNeedAddress(true);
        //设置是否开启GPS定位
        option.setOpenGps(true);
        //设置定位间隔1s
        option.setScanSpan(1000);
        // With a 1000 ms scan span, fixes are repeated about once per second while the client
        // runs.
        mLocationClient.setLocOption(option);

        //初始化传感器
        myOrientationListener = new MyOrientationListener(this);
        // The heading is only stored here; it reaches the map on the next location fix, so the
        // arrow changes at most once per fix.
        myOrientationListener.setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });

    }

    private void initView() {//初始化视图
        // Permissions are requested before views and map are set up.
        PermissionUtil.checkPermission(this,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Views must be bound here before initBaiduMap, which uses mMapView and weixing.
        edtType = (TextView) findViewById(R.id.edt_type_new);
        mMapView = (TextureMapView) findViewById(R.id.id_bmapView);
        //信息
        mTvCarNo = (TextView)findViewById(R.id.tv_carNo);
        mTvCarStatus = (TextView)findViewById(R.id.tv_carSta);
        mTvCarSuDu = (TextView)findViewById(R.id.tv_carSpi);
        mTvCarLiC = (TextView)findViewById(R.id.tv_carLiC);
        mTvCarPosition = (TextView)findViewById(R.id.tv_CarPos);
        mTvCarCom = (TextView)findViewById(R.id.tv_Com);
        mTvTime = (TextView)findViewById(R.id.tv_time);
        mTvZQ = (TextView)findViewById(R.id.tv_loc);
        mTvSim = (TextView)findViewById(R.id.tv_sim);
        //卫星地图
        weixing = (ImageView)findViewById(R.id.weixing);
        // The token is read once and sent with every details request for the life of this screen.
        token = (String)SharedPreferencesUtil.getData( HomePersonActivity.this,"token", "");
        role = (String)SharedPreferencesUtil.getData( HomePersonActivity.this,"role", "");
        // The four menu entries open other screens without passing the selected vehicle.
        TextView gj = (TextView) findViewById(R.id.more_window_gjhf);
        TextView lc = (TextView) findViewById(R.id.more_window_licheng);
        TextView bj = (TextView) findViewById(R.id.more_window_look);
        TextView sp = (TextView) findViewById(R.id.more_window_video);

        gj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomePersonActivity.this, TrackPlayerWindowGuiJiHF.class);
                startActivity(intent);

            }
        });
        lc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomePersonActivity.this, WindowMileagePersonActivity.class);
                startActivity(intent);

            }
        });
        bj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomePersonActivity.this, WindowAlarmQueryPersonActivity.class);
                startActivity(intent);

            }
        });
        sp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomePersonActivity.this, VideoMainActivity.class);
                startActivity(intent);
            }
        });
    }


    private void initBaiduMap() {//初始化百度地图
        //隐藏地图上的第二个子控件（图标或缩放控件）
        View childAt = mMapView.getChildAt(1);
        if (childAt != null && (childAt instanceof ImageView || childAt instanceof ZoomControls)) {
            childAt.setVisibility(View.INVISIBLE);
        }
        //隐藏比例尺控件
        mMapView.showScaleControl(false);
        //隐藏缩放控件
        mMapView.showZoomControls(false);

        //获取地图的控制器
        mBaiduMap = mMapView.getMap();
        //卫星地图
        weixing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the satellite layer; nothing here switches back.
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            }
        });
        //初始化地图级别
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(14f);
        mBaiduMap.setMapStatus(update);

    }

    @Override
    public void onStart() {
        super.onStart();
        //开启定位
        mBaiduMap.setMyLocationEnabled(true);
        // Starting only when stopped avoids a second start; the one-off request gives a first fix
        // quickly, and the compass sensor starts with it.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
            Log.e("定位以及开启。。","111111111111111");
            //请求获取一次位置
            mLocationClient.requestLocation();
            //开启方向传感器
            myOrientationListener.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        //停止定位
        mBaiduMap.setMyLocationEnabled(false);
        // The location client and the sensor are stopped together in onStop, which lets the next
        // onStart start them again.
        mLocationClient.stop();

        //停止方向传感器
        myOrientationListener.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds a text watcher whose callbacks are all empty.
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
        // The map view's lifecycle calls are forwarded here and in onPause and onDestroy, as the
        // map SDK expects.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer ends the polling, and destroying the coder frees the single
        // instance made in getLatLngAddress.
        if (updateLocationTimer != null) {
            updateLocationTimer.cancel();
        }
        mMapView.onDestroy();
        if (mCoder != null) {
            mCoder.destroy();
        }
    }

    /**
     * Runs for each location fix and passes the position, accuracy and last heading to the map's
     * my-location layer.
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            //1.配置我的位置的显示
            MyLocationConfiguration configuration = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL,//定位的模型：NORMAL普通模式
                    true,//是否允许显示方向信息
                    null//用户自定义定位图标
            );
            // The configuration is applied again on every fix; a null icon keeps the SDK's default
            // location marker.
            mBaiduMap.setMyLocationConfiguration(configuration);

            //2.设置我的位置的数据
            MyLocationData locationData = new MyLocationData.Builder()

                    .accuracy(bdLocation.getRadius())//精确度
                    .direction(mCurrentX)//方向信息
                    .latitude(bdLocation.getLatitude())//纬度
                    .longitude(bdLocation.getLongitude())//经度
                    .build();
            // The phone position and heading are shown on the map.
            mBaiduMap.setMyLocationData(locationData);

            //3.把地图的位置移动到我的位置
            mLatitude = bdLocation.getLatitude();
            mLongtitude = bdLocation.getLongitude();

            // Only the first fix animates the camera to the user; later fixes leave the view
            // alone.
            if (isFirstIn) {
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
                mBaiduMap.animateMapStatus(update);
                isFirstIn = false;
            }

        }

    }

}
