/*
 * Read-only Baidu map screen opened through MapActivity.goDetail. It hides the submit button and
 * configures the map with a fixed zoom and no tilt or rotation. It then lets callMapReady center
 * and mark the passed location. Device location fixes from the base class update the my-location
 * dot, and the MapView is driven through the activity lifecycle callbacks.
 */
package com.welranex.map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.welranex.R;
import com.welranex.core.utils.ViewUtils;

public class SeeBaiduMapActivity extends MapActivity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    public static final String INTENT_KEY_LAT = "INTENT_KEY_LAT";
    public static final String INTENT_KEY_LNG = "INTENT_KEY_LNG";
    public static final String INTENT_KEY_NAME = "INTENT_KEY_NAME";
    public static final String INTENT_KEY_ADDRESS = "INTENT_KEY_ADDRESS";
    private TextView mTvSearch;

    private static final int SEARCH_ADDRESS_REQUEST_CODE = 10000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // btn_assist is also the id returned by getSubmitButtonId, so hiding it leaves the screen
        // view-only.
        findView(R.id.btn_assist).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null checks guard the MapView callbacks in case bindView has not assigned mMapView.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // My-location display is switched off before the MapView is destroyed.
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }


    @Override
    public int getLayoutId() {
        return R.layout.lm_activity_baidu_map;
    }

    @Override
    public void bindView() {
        // initMap dereferences mMapView, so this lookup has to happen before initMap runs.
        mMapView = findView(R.id.baidu_map_view);
    }


    @Override
    public int getSubmitButtonId() {
        return R.id.btn_assist;
    }

    @Override
    public int getSearchResultId() {
        return R.id.tv_search;
    }



    @Override
    public void initMap() {
        mMapView.showZoomControls(true);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(DEFAULT_ZOOM_LEVEL);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        callMapReady();
    }

    @Override
    public void setListener() {
    }

    @Override
    public void locateCurrentPositionByMap(BDLocation location) {
        // Accuracy is fixed at 1000. Only the first call recenters the map; if callMapReady
        // already moved to the passed coordinates, later device fixes update only the dot.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(1000)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(location.getDirection()).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        if(isFirstMoveMapToCurrentPosition) {
            moveMapToPosition(location.getLatitude(), location.getLongitude());
        }
        isFirstMoveMapToCurrentPosition = false;
    }

    @Override
    public void locateCurrentPositionByMap(double lat, double lng) {
        if(isFirstMoveMapToCurrentPosition) {
            moveMapToPosition(lat, lng);
        }
        isFirstMoveMapToCurrentPosition = false;
    }


    @Override
    public void moveMapToPosition(double lat, double lng) {
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(new LatLng(lat, lng));
        mBaiduMap.setMapStatus(u);
    }

    @Override
    public void mark(double lat, double lng, String address) {
        mResLat = lat;
        mResLng = lng;
        // Clearing all overlays first leaves exactly one marker, drawn 5 dp higher via yOffset.
        mBaiduMap.clear();
        LatLng pos = new LatLng(mResLat, mResLng);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.lm_locate_icon);
        MarkerOptions option = new MarkerOptions().position(pos).icon(bitmap).
                yOffset(ViewUtils.dp2px(this, -5));
        mBaiduMap.addOverlay(option);
    }

    @Override
    public int getCurrentMapType() {
        return 0;
    }
}
