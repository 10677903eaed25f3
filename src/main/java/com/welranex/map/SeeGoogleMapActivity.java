/*
 * Google Maps form of MapActivity that only shows a place. It hides the assist button and loads
 * the map asynchronously. Once the map is ready, it sets the gestures and calls callMapReady.
 * Location fixes move the camera only on the first fix after the map is ready, through the shared
 * isFirstMoveMapToCurrentPosition flag. mark keeps a single marker and stores its coordinates in
 * the base class's result fields.
 */
package com.welranex.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.baidu.location.BDLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welranex.R;

/**
 * View-only Google map showing the passed place; it reports type 1 to the switch dialog logic.
 */
public class SeeGoogleMapActivity extends MapActivity implements OnMapReadyCallback {

    private GoogleMap mGoogleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen only shows a place and has nothing to submit, so the button that
        // getSubmitButtonId names is hidden.
        findView(R.id.btn_assist).setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lm_activity_google_map;
    }

    @Override
    public void bindView() {
    }

    @Override
    public void setListener() {
    }

    @Override
    public int getSubmitButtonId() {
        // The same view that onCreate hides.
        return R.id.btn_assist;
    }

    @Override
    public int getSearchResultId() {
        return R.id.tv_search;
    }

    /**
     * mGoogleMap stays null until onMapReady, so the locate methods return early before it.
     */
    @Override
    public void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // findFragmentById returns null if the layout has no fragment with id map. The map arrives
        // later in onMapReady on this activity.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Same gestures as SeeBaiduMapActivity: zoom buttons shown, the map kept flat and north-up.
        UiSettings uiSettings = mGoogleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        // Called last, so whatever runs on ready sees mGoogleMap already set and configured.
        callMapReady();
    }

    @Override
    public void locateCurrentPositionByMap(BDLocation location) {
        // Only the coordinates of the location are used.
        locateCurrentPositionByMap(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void locateCurrentPositionByMap(double lat, double lng) {
        // Fixes that arrive before onMapReady are dropped without clearing the flag, so the first
        // fix after the map is ready still centers it.
        if (mGoogleMap == null) {
            return;
        }
        if (isFirstMoveMapToCurrentPosition) {
            moveMapToPosition(lat, lng);
        }
        // Cleared after the first fix that reaches a ready map, so later fixes leave the camera
        // where the user moved it.
        isFirstMoveMapToCurrentPosition = false;
    }

    @Override
    public void moveMapToPosition(double lat, double lng) {
        // The camera jumps without animation to the point at the base class's DEFAULT_ZOOM_LEVEL.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), DEFAULT_ZOOM_LEVEL));
        // The location dot needs a location permission; without one only the camera moves.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Either the fine or the coarse permission is enough to turn on the blue location
            // layer.
            mGoogleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Replaces the previous marker, so only one is ever shown.
     */
    @Override
    public void mark(double lat, double lng, String address) {
        // Stored in the base class fields so the marked place stays available after marking.
        mResLat = lat;
        mResLng = lng;
        // clear removes every marker and overlay on the map, not only the last marker.
        mGoogleMap.clear();
        mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(address)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.lm_locate_icon))).showInfoWindow();
    }

    @Override
    public int getCurrentMapType() {
        // Same numbering as MapUtils.getDefaultMapSdk, where 0 is Baidu and 1 is Google.
        return 1;
    }
}
