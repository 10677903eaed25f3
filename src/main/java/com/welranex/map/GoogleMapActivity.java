/*
 * Lets the user pick a location on a Google map, either through the full-screen Places
 * Autocomplete search or from a list of nearby places that is refreshed whenever the map camera
 * moves. onCreate reads the API key from manifest metadata and initialises the Places SDK. initMap
 * asks the map fragment for the map, and onMapReady stores it, hides the built-in controls,
 * centres on the stored location fix and registers the camera listener that drives the nearby
 * search. Both ways of choosing write mResult, mResLat and mResLng, then call confirm(). Nearby
 * results are parsed with Gson on the OkHttp callback thread and bound to the list on the UI
 * thread.
 */
package com.welranex.map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.Gson;
import com.welranex.R;
import com.welranex.core.Constants;
import com.welranex.core.utils.AppUtils;
import com.welranex.locate.BDLocationHelper;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Google Maps version of the map picker; the base class drives setup through getLayoutId, initMap,
 * setListener and the locate and mark hooks.
 */
public class GoogleMapActivity extends MapActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    /**
     * Nearby Search endpoint in its JSON form; the query string is added by getSpliceRequestUrl.
     */
    private static final String PLACES_API_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
    private GoogleMap mGoogleMap;
    /**
     * Read from manifest metadata; used both to initialise the Places SDK and as the key query
     * parameter of every nearby search.
     */
    private String mGoogleMapKey;
    /**
     * One client shared by every nearby search the camera listener starts.
     */
    private OkHttpClient mOkHttpClient;

    // 打开places 请求码
    private static final int REQUEST_PLACES_CODE = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOkHttpClient = new OkHttpClient();
        // Places.initialize on the next line needs this key before the search bar can start
        // Autocomplete.
        mGoogleMapKey = AppUtils.getMetaValue(this, Constants.GOOGLE_MAP_API_KEY);
        // 初始化places sdk
        Places.initialize(this, mGoogleMapKey);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lm_activity_google_map;
    }

    @Override
    public void setListener() {
        // 搜索位置
        findView(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 指定应该返回的地点数据
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
                // 定义意图通过Autocomplete创建Intent
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(GoogleMapActivity.this);
                // The chosen place comes back in onActivityResult under this request code.
                startActivityForResult(intent, REQUEST_PLACES_CODE);
            }
        });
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
        // 初始化地图
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady receives the map later; until then mGoogleMap is null, and the locate methods
        // ignore calls made before that.
        mapFragment.getMapAsync(this);
    }

    @Override
    public int getCurrentMapType() {
        return 1;
    }

    @Override
    public void locateCurrentPositionByMap(BDLocation location) {
        // A fix that arrives before the map is ready is dropped, not queued, and the first-move
        // flag stays set.
        if (mGoogleMap == null) {
            return;
        }
        // Only the first fix after the map is ready moves the camera, so later fixes do not pull
        // the view away from where the user panned.
        if (isFirstMoveMapToCurrentPosition) {
            moveMapToPosition(location.getLatitude(), location.getLongitude());
        }
        isFirstMoveMapToCurrentPosition = false;
    }

    @Override
    public void locateCurrentPositionByMap(double latitude, double longitude) {
        if (mGoogleMap == null) {
            return;
        }
        if (isFirstMoveMapToCurrentPosition) {
            moveMapToPosition(latitude, longitude);
        }
        isFirstMoveMapToCurrentPosition = false;
    }

    @Override
    public void moveMapToPosition(double latitude, double longitude) {
        // Jumps straight to the point at DEFAULT_ZOOM_LEVEL without animation; this camera change
        // also starts a nearby search.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM_LEVEL));
        // setMyLocationEnabled throws a SecurityException without location permission, so the
        // blue-dot layer is only turned on if fine or coarse access is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGoogleMap.setMyLocationEnabled(true);
    }

    @Override
    public void mark(double lat, double lng, String title) {
        // The marked point becomes the pending result that confirm() will return.
        mResLat = lat;
        mResLng = lng;
        // showInfoWindow opens the title bubble at once, without waiting for a tap.
        mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(title)).showInfoWindow();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first, because the locate and mark methods reached through callMapReady and
        // locateCurrentPositionByMap use this field.
        this.mGoogleMap = googleMap;
        //启用/禁用指南针。
        //启用/禁用缩放按钮
        //启用/禁用我的位置按钮。
        //启用/禁用地图工具栏。
        UiSettings uiSettings = this.mGoogleMap.getUiSettings();
        // The screen has its own search bar and list, so the map's zoom, my-location, toolbar and
        // compass controls are all hidden.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(false);
        // 地图初始化完成后,绑定事件
        this.mGoogleMap.setOnMapClickListener(this);
        callMapReady();

        // 视图绑定当前位置
        BDLocationHelper.BasicLocation basicLocation = BDLocationHelper.getInstance().getBasicLocation();
        // A zero latitude or longitude counts as no fix; for example 0.0, 30.5 is skipped even
        // though it is a real point.
        if (basicLocation != null && basicLocation.getLatitude() != 0 && basicLocation.getLongitude() != 0) {
            locateCurrentPositionByMap(basicLocation.getLatitude(), basicLocation.getLongitude());
        }

        this.mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {

            }
        });
        this.mGoogleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {

            }
        });
        this.mGoogleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {

            }
        });
        // Runs after each camera move settles and starts a fresh nearby search around the new
        // centre, replacing the list when a response arrives.
        this.mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                double lat = cameraPosition.target.latitude;
                double lng = cameraPosition.target.longitude;
                Map<String, String> params = new HashMap<String, String>();
                // For a centre of 22.5, 114.1 this gives location=22.5,114.1; rankby=distance
                // sorts results nearest first.
                params.put("location", lat + "," + lng);
                params.put("language", "en");
                params.put("rankby", "distance");
                params.put("key", mGoogleMapKey);
                // Because params is a HashMap, the order of the query parameters in the URL is not
                // fixed.
                Request request = new Request.Builder().get().url(getSpliceRequestUrl(PLACES_API_URL, params)).build();
                // enqueue runs the request off the main thread; both callbacks also run on an
                // OkHttp worker thread.
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // HTTP errors and failed requests leave the list as it was.
                        if (!response.isSuccessful()) {
                            return;
                        }
                        String res = response.body().string();
                        if (res == null || res.length() == 0) {
                            return;
                        }
                        Gson gson = new Gson();
                        // Parsing into a raw Map makes Gson build nested maps and lists with every
                        // JSON number as a Double, which is why the coordinates are later cast to
                        // Double.
                        Map map = gson.fromJson(res, Map.class);
                        // Any status other than OK, such as ZERO_RESULTS, leaves the previous list
                        // in place.
                        if (map.get("status") == null || !map.get("status").toString().equals("OK")) {
                            return;
                        }
                        if (map.get("results") == null) {
                            return;
                        }
                        List list = (List) map.get("results");
                        // The RecyclerView may only be touched on the main thread, so binding is
                        // posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A new adapter is built for each successful response, so the list
                                // always shows the latest search only.
                                RecyclerViewHelper.quickInitRecyclerView(findView(R.id.rv_neighbor), RecyclerView.VERTICAL, R.layout.lm_item_search_result, new RecyclerViewHelper.Counter() {
                                    @Override
                                    public int size() {
                                        if (list == null) {
                                            return 0;
                                        }
                                        return list.size();
                                    }
                                }, 0.5F, getColor(R.color.ui_component_welranex_divided_line_color), new RecyclerViewHelper.BindViewHolderProxy() {
                                    @Override
                                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                                        Map item = (Map) list.get(position);
                                        // Concatenating with an empty string turns a missing field
                                        // into the text null instead of throwing.
                                        String title = item.get("name") + "";
                                        String address = item.get("vicinity") + "";
                                        TextView tvTitle = holder.findView(R.id.tv_title);
                                        TextView tvAddress = holder.findView(R.id.tv_address);
                                        tvTitle.setText(title);
                                        tvAddress.setText(address);
                                    }
                                    // 设置item点击事件
                                }).setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int index) {
                                        // Tapping a row selects that place: its name becomes the
                                        // result and its geometry.location gives the coordinates.
                                        Map item = (Map) list.get(index);
                                        String title = item.get("name") + "";
                                        String address = item.get("vicinity") + "";
                                        Map geometry = (Map) item.get("geometry");
                                        Map latLng = (Map) geometry.get("location");
                                        // Gson parsed the lat and lng numbers as Double, so
                                        // unboxing them here works.
                                        double lat = (Double) latLng.get("lat");
                                        double lng = (Double) latLng.get("lng");
                                        mResLat = lat;
                                        mResLng = lng;
                                        mResult = title;
                                        // The result fields are set before confirm() so that it
                                        // reads the chosen place.
                                        confirm();
                                    }
                                });


                            }
                        });


                    }
                });
            }
        });
    }


    // 拼接url参数成 ?a=1&b=2 样式
    private String getSpliceRequestUrl(String url, Map<String, String> params) {
        // The first entry is prefixed with ? and each later one with &; for example location and
        // key give url?location=...&key=..., and an empty map returns url unchanged.
        Iterator iterator = params.entrySet().iterator();
        StringBuilder s = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry<String, String> nextEntry = (Map.Entry<String, String>) iterator.next();
            String key = nextEntry.getKey();
            String value = nextEntry.getValue();
            if (s.length() == 0) {
                s.append("?");
            } else {
                s.append("&");
            }
            s.append(key);
            s.append("=");
            s.append(value);
        }
        return url + s.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled searches and other request codes do nothing beyond the superclass handling.
        if (requestCode == REQUEST_PLACES_CODE && resultCode == RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            // LAT_LNG is among the requested fields, but a place that still has no coordinates is
            // ignored and nothing is confirmed.
            if (place.getLatLng() == null) {
                return;
            }
            LatLng latLng = place.getLatLng();
            // Autocomplete results use the place name as the result text, just as the nearby list
            // does.
            mResult = place.getName();
            mResLat = latLng.latitude;
            mResLng = latLng.longitude;
            confirm();
        }

    }

    @Override
    public void bindView() {

    }

    @Override
    public void onMapClick(LatLng latLng) {


    }
}
