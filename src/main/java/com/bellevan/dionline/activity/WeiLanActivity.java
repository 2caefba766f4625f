/*
 * Lets the user tap points on a Baidu map to outline either a polygon or a road path, posts those
 * points to a server that returns the vehicles inside, and draws each vehicle as a rotated car
 * marker. Taps collect in polygonPoints and markerList until the search button sends them or the
 * delete button clears everything, and weiLanType picks which shape is drawn and checked. Tapping
 * a car marker fetches its details into a dialog, and a reverse geocode then fills in that
 * dialog's address. onCreate must call initLocation before onStart runs, because onStart starts
 * the location client and orientation sensor that initLocation creates, and onDestroy stops them
 * again.
 */
package com.bellevan.dionline.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.CarLocationBean_new;
import com.bellevan.dionline.bean.WeiLanListBean;
import com.bellevan.dionline.tools.DialogCarUtil;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.baidu.geofence.GeoFenceClient;
import com.baidu.geofence.model.DPoint;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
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

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

/**
 * 电子围栏
 */

public class WeiLanActivity extends BaseActivity implements View.OnClickListener,
        BaiduMap.OnMapClickListener {

    // 百度地图控件
    private MapView mapView = null;
    // 百度地图对象
    private BaiduMap mBaiduMap = null;
    // 定位相关
    private LocationClient mLocClient;
    /**
     * Registered with mLocClient in initLocation; every location fix it receives recenters the map
     * on the device.
     */
    private MyLocationListener myListener = new MyLocationListener();
    // 方向传感器监听
    private MyOrientationListener myOrientationListener;
    // 车辆标记图标
    private BitmapDescriptor mMarker;

    /**
     * addWeiLan selects polygon mode and delWeiLan clears all overlays and tapped points.
     */
    private Button addWeiLan, delWeiLan;

    private Activity activity;

    /**
     * A new GeoCoder is created for each successful detail response; its result arrives through
     * listener.
     */
    private GeoCoder mCoder;

    /**
     * Last reverse-geocoded address, set to an empty string when the lookup fails.
     */
    private String address;

    /**
     * Loading dialog shown before each request and dismissed in both the error and the response
     * callback.
     */
    private SpotsDialog sportdialog;
    /**
     * Read once in onCreate and sent with detail requests; getCars reads its own copy.
     */
    private String token;
    /**
     * Detail endpoint picked in onCreate from the stored role; it stays unset when the role
     * matches none of the five values checked.
     */
    private String Url_Sever;
    private AlertDialog carDialog;

    @BindView(R.id.add_line)
    Button addLine;

    @BindView(R.id.search_car)
    Button searchCar;


    // 地理围栏客户端
    private GeoFenceClient fenceClient = null;
    private static final String GEOFENCE_BROADCAST_ACTION = "com.example.geofence";
    /**
     * Latest heading reported by the orientation sensor.
     */
    private float mCurrentX;
    /**
     * Tapped points in tap order, shared by both modes; cleared after each search and by
     * deleteAll.
     */
    private List<LatLng> polygonPoints = new ArrayList<LatLng>(); // 用于记录已经添加的点
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * One options object is reused for every corner marker, so each tap only changes its position;
     * it is created in initLocation.
     */
    private MarkerOptions markerOption = null;
    /**
     * Corner markers, removed from the map when a search runs.
     */
    private List<Marker> markerList = new ArrayList<Marker>();
    /**
     * 1 is polygon mode and 2 is road mode; the default 1 matches the startup toast.
     */
    private int weiLanType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_lan);
        // Must run before the addLine and searchCar listeners are set below, since those fields
        // stay null until bound.
        ButterKnife.bind(this);
        activity = this;
        sportdialog=new SpotsDialog(this);
        imgBack = (ImageView) findViewById(R.id.icon_return_alarmquery);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        // 初始化地图
        mapView = findViewById(R.id.mapView);
        mBaiduMap = mapView.getMap();
        // Each tap goes to onMapClick, which records the point and draws the outline.
        mBaiduMap.setOnMapClickListener(this); // 添加地图点击事件
        addWeiLan = (Button) findViewById(R.id.add_weilan);
        addWeiLan.setOnClickListener(this);
        delWeiLan = (Button) findViewById(R.id.del_weilan);
        delWeiLan.setOnClickListener(this);

        addLine.setOnClickListener(this);
        searchCar.setOnClickListener(this);

        Toast.makeText(getApplicationContext(), "当前默认是多边形区域，可点击下方道路区域切换！", Toast.LENGTH_LONG).show();
        // 初始化定位及地图参数
        initLocation();
        // The role decides which server getCarInfo asks for vehicle details.
        String role = (String) SharedPreferencesUtil.getData(getApplicationContext(), "role", "");
        token = (String) SharedPreferencesUtil.getData(getApplicationContext(), "token", "");
        if (role.equals("heke_plantform")) {
            Url_Sever = "http://203.0.113.1:9415/app/vehicle/getDetails.do";
        } else if (role.equals("new_plantform")) {
            Url_Sever = "http://203.0.113.2:8542/app/vehicle/getDetails.do";
        } else if (role.equals("old_plantform")) {
            Url_Sever = "http://203.0.113.3:7289/vehicle/details";
        } else if (role.equals("wuhu_plantform")) {
            Url_Sever = "http://203.0.113.4:3003/app/vehicle/getDetails.do";
        } else if (role.equals("shaoxin_plantform")) {
            Url_Sever = "http://203.0.113.5:7288/app/vehicle/getDetails.do";
        }

    }


    // 定位相关
    public void initLocation() {
        markerOption = new MarkerOptions().draggable(true); // 设置 Marker
                                                            // Icon 描述文件
        mLocClient = new LocationClient(this);
        // 注册定位监听函数
        mLocClient.registerLocationListener(myListener);
        // 配置定位SDK参数
        LocationClientOption option = new LocationClientOption();
        // 开启室内图
        mBaiduMap.setIndoorEnable(true);
        // 使用GPS定位
        option.setOpenGps(true);
        // 设置坐标系为bd09ll
        option.setCoorType("bd09ll");
        // 缩放级别
        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().zoom(15).build()));
        // 设置定位参数
        mLocClient.setLocOption(option);
        // 获取方向传感器
        myOrientationListener = new MyOrientationListener(getApplicationContext());
        // 注册监听函数
        myOrientationListener.setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers made by addCarsMark carry the carId and carNum extras read below.
                Bundle extraInfo = marker.getExtraInfo();
                if (extraInfo == null) return false; // a drawn corner, not a car
                String carId = extraInfo.getString("carId");
                String carNum = extraInfo.getString("carNum");
                Log.e("DIOnline", "点击了："+carId);
                getCarInfo(carId,carNum);
                return false;
            }
        });

    }

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The icon is set again on every tap before the shared options are used.
        markerOption.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon_markb));
        if (polygonPoints == null) {
            polygonPoints = new ArrayList<LatLng>();
        }
        polygonPoints.add(latLng);
        addPolygonMarker(latLng);
        // From the second tap on, a new polyline through all points so far is added without
        // removing the old one; after three taps two polylines overlap. Road mode draws it wider
        // (10 against 4) to mark the road area.
        if (polygonPoints.size() > 1) {
            if(weiLanType == 1){
                PolylineOptions polyline = new PolylineOptions().width(4)
                        .color(0xAA4874DF).points(polygonPoints);
                mBaiduMap.addOverlay(polyline);
            }else {
                PolylineOptions polyline = new PolylineOptions().width(10)
                        .color(0xAA4874DF).points(polygonPoints);
                mBaiduMap.addOverlay(polyline);
            }
        }
    }

    // 添加多边形marker
    private void addPolygonMarker(LatLng latLng) {
        // Moves the shared options to the tapped point; addOverlay then creates a separate marker.
        markerOption.position(latLng);
        Marker marker = (Marker) mBaiduMap.addOverlay(markerOption);
        markerList.add(marker);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View view) {
        // The two mode buttons swap weiLanType and their highlight colours; switching mode keeps
        // any points already tapped.
        switch (view.getId()) {
            case R.id.add_weilan:
                   weiLanType =1;
                   addWeiLan.setBackgroundColor(Color.parseColor("#4874DF"));
                   addLine.setBackgroundColor(Color.parseColor("#797979"));
                break;
            case R.id.add_line:
                weiLanType =2;
                addWeiLan.setBackgroundColor(Color.parseColor("#797979"));
                addLine.setBackgroundColor(Color.parseColor("#4874DF"));
                break;
            case R.id.del_weilan:
                deleteAll();
                break;
            case R.id.search_car:
                // A polygon needs at least three points and a road path at least two; on too few
                // the points are kept so the user can keep tapping.
                if(weiLanType == 1){
                    if (polygonPoints == null || polygonPoints.size() < 3) {
                        Toast.makeText(getApplicationContext(), "区域至少选择三个点！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    addPolygonFence();
                }
                // Only one branch runs, since addPolygonFence only runs in mode 1 and nothing in
                // it changes weiLanType.
                if(weiLanType == 2){
                    if (polygonPoints == null || polygonPoints.size() < 2) {
                        Toast.makeText(getApplicationContext(), "区域至少选择两个点！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    addLineFence();
                }
                break;
        }
    }
    /**
     * 删除所有覆盖物及已选的点
     */
    private void deleteAll() {
        // clear removes every overlay, including drawn polygons, lines and car markers, and the
        // lists are emptied so the next tap starts a new shape.
        if (mapView != null) {
            mBaiduMap.clear();
        }
        markerList.clear();
        polygonPoints.clear();
    }

    /**
     * 绘制多边形区域并查询区域内的车辆
     */
    private void addPolygonFence() {
        if (polygonPoints == null || polygonPoints.size() < 3) {
            Toast.makeText(getApplicationContext(), "区域至少选择三个点！", Toast.LENGTH_SHORT).show();
            return;
        }
        List<DPoint> boundList = new ArrayList<DPoint>();
        for (LatLng latlng : polygonPoints) {
            // 把latlng转成DPoint对象
            boundList.add(new DPoint(latlng.latitude, latlng.longitude));
        }
        // The filled polygon stays on the map after the points are cleared; only deleteAll removes
        // it.
        mBaiduMap.addOverlay(new PolygonOptions().points(polygonPoints)
                .fillColor(0x33FF4081).stroke(new Stroke(4, 0xAA4874DF)));
        // Only the corner markers go; the outline polylines and polygon remain visible.
        mBaiduMap.removeOverLays(Collections.unmodifiableList(markerList));
        // getCars turns the points into a string before it returns, so clearing the list right
        // after does not change the request.
        getCars(polygonPoints);
        if (polygonPoints != null && polygonPoints.size() > 0) {
            polygonPoints.clear();
        }
    }

    /**
     * 按道路区域查询车辆
     */
    private void addLineFence() {
        // Road mode draws no polygon; the wide polyline left by the taps marks the searched road.
        mBaiduMap.removeOverLays(Collections.unmodifiableList(markerList));
        getCars(polygonPoints);
        if (polygonPoints != null && polygonPoints.size() > 0) {
            polygonPoints.clear();
        }
    }

    public void getCars(final List<LatLng> list) {

        sportdialog.show();
        // Each point is written longitude first, as "lon,lat;"; for example, taps at (31.2, 121.4)
        // and (31.3, 121.5) give "121.4,31.2;121.5,31.3;", with a trailing semicolon.
        String pointList = "";
        for (int i = 0;i<list.size();i ++){
            pointList += ""+list.get(i).longitude +"," + list.get(i).latitude +";";
        }

        Log.e("HTTP_LOG",pointList);
        String token = (String) SharedPreferencesUtil.getData(getApplicationContext(), "token", "");
        // The stored groupId is sent as holdID.
        String groupId = (String) SharedPreferencesUtil.getData(getApplicationContext(), "groupId", "");
                // The area search uses this one fixed endpoint whatever the role.
                OkHttpUtils.post()
                .url("http://203.0.113.2:8542/app/vehicle/areaCheckCar.do")
                .addParams("token", token)
                .addParams("pointList", pointList)
                .addParams("holdID",groupId)
                .build()
                .execute(new GenericsCallback<WeiLanListBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        sportdialog.dismiss();
                        ToastUtils.showText(getApplicationContext(),"网络异常");
                    }

                    @Override
                    public void onResponse(WeiLanListBean response, int i) {
                        sportdialog.dismiss();
                        // Code 0 means success; other codes only close the loading dialog.
                        if (response!=null){
                            if (response.getCode()== 0){
                                // New car markers are added without removing earlier ones, so
                                // repeated searches pile up until deleteAll.
                                if (response.getListCar().size()>0){
                                    addCarsMark(response.getListCar());
                                }else {
                                    ToastUtils.showText(getApplicationContext(),"此区域暂无车辆！");
                                }
                            }
                        }

                    }
                });
    }

    public void getCarInfo(String carId, String carNum) {

        sportdialog.show();

        OkHttpUtils
                .post()
                .url(Url_Sever)
                .addParams("objectId", carId)
                .addParams("token",token)
                .build()
                .execute(new GenericsCallback<CarLocationBean_new>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        sportdialog.dismiss();
                        Toast.makeText(getApplicationContext(), "空结果", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(CarLocationBean_new response, int i) {
                        sportdialog.dismiss();
                        // On code 0 the dialog opens at once, and its address is filled in later
                        // when the reverse geocode reaches listener.
                        if (response.getCode()== 0){
                            carDialog = DialogCarUtil.showAlertDialog(activity, response);
                            mCoder = GeoCoder.newInstance();
                            mCoder.setOnGetGeoCodeResultListener(listener);
                            LatLng latLng = new LatLng(response.getData().getLatitude(), response.getData().getLongitude());
                            // Runs in the background; the result goes to
                            // onGetReverseGeoCodeResult, which passes it to
                            // DialogCarUtil.setLacation.
                            mCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                    }else {
                            ToastUtils.showText(getApplicationContext(),""+response.getMsg());

                        }
                    }
                });
    }
    public void addCarsMark(List<WeiLanListBean.ListCarBean> listCar){
        for (int i = 0;i<listCar.size();i ++){
            // For each car a small layout is inflated with the plate number and an online or
            // offline icon, where isOnline 0 means offline.
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.weilan_car_layout, null);
            TextView tvn =  view.findViewById(R.id.carNum);
            ImageView iv =  view.findViewById(R.id.imgCar);
            tvn.setText(listCar.get(i).getVehicleNum());
            if (listCar.get(i).getIsOnline() == 0) {
                iv.setImageResource(R.mipmap.caroffline1);
            } else {
                iv.setImageResource(R.mipmap.icon_car);
            }
            // The icon resource is taken back out as a bitmap, rotated by the car's direction and
            // put back, so the view snapshot below shows the car facing its heading.
            BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
            Bitmap bm = bd.getBitmap();
            iv.setImageBitmap(rota(listCar.get(i).getDirection(), bm));

            // Renders the whole view, text and rotated icon, into one marker image; mMarker is
            // replaced on each pass.
            mMarker = BitmapDescriptorFactory.fromView(view);
            LatLng latLng = new LatLng(listCar.get(i).getLat(), listCar.get(i).getLon());
            MarkerOptions options = new MarkerOptions().position(latLng)
                    .icon(mMarker).zIndex(5);
            Marker marker = (Marker) mBaiduMap.addOverlay(options);
            Bundle bundle = new Bundle();
            // carId is stored as a string and carNum as given, and the marker click listener reads
            // both back to request details.
            bundle.putSerializable("carNum", listCar.get(i).getVehicleNum());
            bundle.putSerializable("carId", "" + listCar.get(i).getObjectID());
            marker.setExtraInfo(bundle);

        }
    }



    /**
     * Rotates about the bitmap centre (integer halves, so a 41 px width turns about x 20);
     * createBitmap returns the bounding box of the rotated image, so 90 degrees on 40x20 gives
     * 20x40, and filtering smooths other angles.
     */
    public static Bitmap rota(float angel, Bitmap src) {
        // 创建新的图片
        Matrix matrix = new Matrix();
        // 设置旋转角度
        matrix.setRotate(angel, src.getWidth() / 2, src.getHeight() / 2);
        // 按新的矩阵旋转图片
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
    /**
     * view 转换 bitmap
     */
    private Bitmap getViewBitmap(View addViewContent) {

        // Measures the view with unspecified specs so it takes its natural size, lays it out at
        // that size, then builds the drawing cache and makes a bitmap from it.
        addViewContent.setDrawingCacheEnabled(true);

        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());

        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();

        return Bitmap.createBitmap(cacheBitmap);
    }
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // On a null result or any error the address becomes empty and the dialog is left as it
            // was; otherwise the street address and the semantic description are joined with no
            // separator.
            if (reverseGeoCodeResult == null
                    || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                address = "";
                return;
            }else {
                address = reverseGeoCodeResult.getAddress()+reverseGeoCodeResult.getSematicDescription();
                DialogCarUtil.setLacation(address);
            }
        }
    };

    // 地图相关
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // On each fix the location layer is set to normal mode, the fix and its accuracy
            // radius are shown, and the map animates to centre on it.
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, null);
            mBaiduMap.setMyLocationConfiguration(config);
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // 开启图层定位
        mBaiduMap.setMyLocationEnabled(true);
        // Starts location and the orientation sensor only when the client is not already running,
        // so returning to the activity does not start them twice.
        if (!mLocClient.isStarted()) {
            mLocClient.start();
            Log.e("定位以及开启。。", "111111111111111");
            mLocClient.requestLocation();
            // 开启方向传感器
            myOrientationListener.start();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mapView. onResume ()，实现地图生命周期管理
        mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mapView. onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed first, then location and the sensor are stopped so no further
        // fixes reach the destroyed map.
        super.onDestroy();
        // 在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        // 退出时销毁定位
        mLocClient.stop();
        // 停止方向传感器
        myOrientationListener.stop();
        // deleteAll checks mapView before clearing overlays, so it skips the map once this is
        // null.
        mapView = null;
    }


}
