/*
 * Shows one vehicle handed in by its host screen: a rotated car marker on a map and, below it, a
 * list of text lines about that vehicle. The vehicle may arrive before or after the view exists.
 * setLocationInfo stores it and draws only once the map is ready, while initView draws any vehicle
 * stored earlier, so either order ends in showCar. Nothing is fetched from a server.
 */
package com.bellevan.dionline.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseFragement;
import com.bellevan.dionline.bean.CarListBean;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位（旧版）：在地图上标出主页传入的车辆，并在下方列出车辆信息。
 */
public class LocationFragment extends BaseFragement {
    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    private CarAdapter adapter;
    /**
     * The last vehicle passed in. It is null until setLocationInfo runs, and it is kept so that
     * initView can draw it later.
     */
    private CarListBean.CarDetailBean carDetailBean;
    /**
     * Lines shown by CarAdapter; each showCar call rebuilds the list in full.
     */
    private List<String> carInfoList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_location;
    }

    @Override
    protected void initView() {
        mMapView = (TextureMapView) mView.findViewById(R.id.loc_bmapView);
        ListView lvCarInfo = (ListView) mView.findViewById(R.id.lv_loc_carinfo);
        // Hides the scale bar and the zoom buttons; the view starts at zoom level 14 instead.
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14.0f));
        adapter = new CarAdapter();
        lvCarInfo.setAdapter(adapter);
        if (carDetailBean != null) {
            showCar();
        }
    }

    @Override
    protected void getDataFromServer() {
        //车辆信息由主页通过setLocationInfo传入，不单独请求
    }

    //主页传入车辆后显示；界面还未创建时先保存，创建后再显示
    public void setLocationInfo(CarListBean.CarDetailBean carDetailBean) {
        this.carDetailBean = carDetailBean;
        // mBaiduMap is set in initView, so a non-null value means the map exists and the vehicle
        // can be drawn now.
        if (mBaiduMap != null) {
            showCar();
        }
    }

    private void showCar() {
        LatLng latLng = new LatLng(carDetailBean.getLatitude(), carDetailBean.getLongitude());
        // Clearing first means only the newest vehicle's marker remains when setLocationInfo is
        // called again.
        mBaiduMap.clear();
        OverlayOptions options = new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car1)).zIndex(5);
        Marker marker = (Marker) mBaiduMap.addOverlay(options);
        // Turns the marker to the vehicle's heading, in degrees as the bean gives it.
        marker.setRotate(carDetailBean.getDirection());
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));

        carInfoList.clear();
        carInfoList.add("车牌号：" + carDetailBean.getLicencePlate());
        // An isOnline of 1 gives the online label; any other value, including 0, gives the offline
        // one.
        carInfoList.add("状态：" + (carDetailBean.getIsOnline() == 1 ? "在线" : "离线"));
        carInfoList.add("速度：" + carDetailBean.getSpeed() + " km/h");
        carInfoList.add("里程：" + carDetailBean.getMileage() + " km");
        carInfoList.add("时间：" + carDetailBean.getGpsTime());
        carInfoList.add("所属单位：" + carDetailBean.getGroupName());
        carInfoList.add("车辆状态：" + carDetailBean.getStatusDesc());
        // Must follow the list rebuild so the list view redraws with the seven new lines.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is set in initView, which runs in onCreateView before onResume, so it is
        // non-null here.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    //车辆信息列表
    public class CarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return carInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return carInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new standard one-line row for each position and shows its text as it is.
            View view = View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
            ((TextView) view.findViewById(android.R.id.text1)).setText(carInfoList.get(position));
            return view;
        }
    }
}
