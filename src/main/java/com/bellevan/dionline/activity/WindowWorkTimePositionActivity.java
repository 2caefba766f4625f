/*
 * Shows one vehicle's work-start position as a car marker on a Baidu map, with its plate as the
 * title. onCreate reads the latitude, longitude and plate from the starting intent. initView then
 * builds the map and centers it on that point. The lifecycle overrides pass resume, pause and
 * destroy on to the map view.
 */
package com.bellevan.dionline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * 作业开始位置地图显示
 */
public class WindowWorkTimePositionActivity extends BaseActivity {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Comes from the "latitude" extra, and the longitude likewise from the "longtitude" key; an
     * intent without them gives 0, so a missing pair puts the marker at 0, 0.
     */
    private double latitudePosition;
    private double longtitudePosition;
    private String licencePlate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the alarm-position layout, which must hold icon_return, bj_bmapView and tv_title
        // for initView.
        setContentView(R.layout.activity_alarmqueryposition);
        Intent intent = getIntent();
        latitudePosition = intent.getDoubleExtra("latitude", 0);
        longtitudePosition = intent.getDoubleExtra("longtitude", 0);
        licencePlate = intent.getStringExtra("licencePlate");
        initView();
    }

    private void initView() {
        ImageView icon_return = (ImageView) findViewById(R.id.icon_return);
        mMapView = (MapView) findViewById(R.id.bj_bmapView);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(licencePlate);
        icon_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowWorkTimePositionActivity.this.finish();
            }
        });
        mBaiduMap = mMapView.getMap();
        // The zoom is set first and the center after, so the marker is shown at level 14 in the
        // middle of the map.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14f));
        //作业开始位置标注，并以其为地图中心
        LatLng startPosition = new LatLng(latitudePosition, longtitudePosition);
        mBaiduMap.addOverlay(new MarkerOptions().position(startPosition)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_car)).zIndex(5));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(startPosition));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view does not follow the activity lifecycle on its own, so each of these
        // overrides forwards the matching call after the superclass call.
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
        mMapView.onDestroy();
    }
}
