/*
 * Drives a Baidu map screen for picking a place, using two panes: content01 holds the map and a
 * nearby-places list, and content02 holds a search box with suggestions. Moving the map or lifting
 * a finger from it reverse-geocodes the map centre within 1000 m, and each reply rebuilds the
 * nearby list. Typing asks SuggestionSearch for keyword suggestions, and the replies refill
 * mSuggestions in onGetSuggestionResult. Tapping a nearby place or a suggestion writes its
 * coordinates and name into the inherited result fields and then calls confirm(). The lifecycle
 * callbacks forward resume, pause and destroy to the MapView and release the search and geocoder
 * objects.
 */
package com.welranex.map;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.hjq.toast.ToastUtils;
import com.welranex.R;
import com.welranex.core.inputmethod.InputMethodUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the suggestion listener itself, so requests made from the text watcher in setEtSearch
 * are answered in onGetSuggestionResult on this activity.
 */
public class BaiduMapActivity extends MapActivity implements OnGetSuggestionResultListener {

    public static final String INTENT_KEY_LAT = "INTENT_KEY_LAT";
    public static final String INTENT_KEY_LNG = "INTENT_KEY_LNG";
    public static final String INTENT_KEY_NAME = "INTENT_KEY_NAME";
    public static final String INTENT_KEY_ADDRESS = "INTENT_KEY_ADDRESS";

    private static final int SEARCH_ADDRESS_REQUEST_CODE = 10000;

    private MapView mMapView;
    private EditText mEtSearch;
    /**
     * Kept so setEtSearch can detach the current watcher before it sets text and before it
     * attaches a new one; otherwise setText would fire a suggestion request, and repeated calls
     * would stack several watchers that each send requests.
     */
    private TextWatcher textWatcher;
    private SuggestionSearch mSuggestionSearch;
    /**
     * Shared by the suggestion adapter (through ListCounter), the binder and the click handler. It
     * is only cleared and refilled in place, never reassigned, so the adapter always counts the
     * same list and notifyDataSetChanged is enough to refresh it.
     */
    private List<SuggestionResult.SuggestionInfo> mSuggestions = new ArrayList<>();
    private RecyclerViewHelper.WelranexAdapter mAdapter;

    private BaiduMap mBaiduMap;
    private GeoCoder mCoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 输入法弹出时不调整窗口
        Window window = getWindow();
        window.getAttributes();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        mSuggestionSearch = SuggestionSearch.newInstance();
        // Registers this activity for replies before any watcher can send a request.
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        // Row count comes from mSuggestions through ListCounter; each row shows the suggestion key
        // as title and its address underneath.
        mAdapter = RecyclerViewHelper.quickInitRecyclerView(
                findView(R.id.rv_search_result),
                RecyclerView.VERTICAL, R.layout.lm_item_search_result,
                new RecyclerViewHelper.ListCounter(mSuggestions),
                0.5f, getColor(R.color.ui_component_welranex_divided_line_color),
                new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder welranexViewHolder) {

                        SuggestionResult.SuggestionInfo item = mSuggestions.get(position);

                        TextView tvTitle = welranexViewHolder.findView(R.id.tv_title);
                        TextView tvAddress = welranexViewHolder.findView(R.id.tv_address);

                        String title = item.getKey();
                        String address = item.getAddress();

                        tvTitle.setText(title);
                        tvAddress.setText(address);
                    }
                }
        );

        mAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The keyboard is hidden on every tap, even when the tapped suggestion turns out
                // to have no point.
                hideSoftInput();
                SuggestionResult.SuggestionInfo item = mSuggestions.get(position);
                // onResult
                String title = item.key;
                String address = item.address;
                // Suggestions with no point are ignored and the search pane stays open, because
                // there are no coordinates to return.
                if (item.pt == null)
                    return;
                double lat = item.pt.latitude;
                double lng = item.pt.longitude;
                // Sets the inherited result fields from the suggestion before confirm() is called.
                mResLat = lat;
                mResLng = lng;
                mResult = title;
                confirm();
            }
        });

        findView(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel from the search pane returns to the map pane; cancel from the map pane
                // closes the activity.
                if (findView(R.id.content02).getVisibility() == View.VISIBLE)
                    goBackToMap();
                else
                    finish();
            }
        });
    }

    /**
     * Puts etString in the box without starting a search: the old watcher is detached first, the
     * list and adapter are reset, and a fresh watcher is attached only in a posted runnable. The
     * null check on mAdapter covers a call made before onCreate has built it.
     */
    public void setEtSearch(String etString) {

        if (textWatcher != null) {
            mEtSearch.removeTextChangedListener(textWatcher);
        }

        mEtSearch.setText(etString);

        // 文字更改后之后，清空列表
        if (mSuggestions != null)
            mSuggestions.clear();
        // 文字更改后之后，重置 Adapter
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();


        // Posting defers re-attaching the watcher to a later pass of the UI queue, after this
        // setText has already been delivered.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Removes any watcher attached by an earlier posted runnable, so that repeated
                // calls leave exactly one watcher.
                if (textWatcher != null) {
                    mEtSearch.removeTextChangedListener(textWatcher);
                }
                // 文字变化即调用建议数据展示
                mEtSearch.addTextChangedListener(textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String etString = s.toString();

                        // Non-empty text asks for suggestions with the city limit turned off, and
                        // the reply arrives in onGetSuggestionResult. Empty text clears the rows
                        // at once without a request, so deleting the last character of "a" empties
                        // the list immediately.
                        if (etString.length() > 0) {
                            mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                                    .citylimit(false).city("全国").keyword(etString));
                        } else {
                            mSuggestions.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        // 监听搜索
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard and consumes the event, because
                // suggestions already arrive as the user types.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput();
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.lm_activity_baidu_map;
    }

    @Override
    public void bindView() {
        mMapView = findView(R.id.baidu_map_view);
        mEtSearch = findView(R.id.et_search);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.search_bar);
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A reply that arrives after the box was cleared is ignored.
        if (mEtSearch.getText().length() == 0) {
            return;
        }

        // A reply with a non-zero status shows a toast that includes the status. A null reply or
        // one whose error isn't NO_ERROR is dropped silently, and the current rows stay as they
        // are.
        if (res != null && res.status != 0) {
            ToastUtils.show("Search Failure, status=" + res.status);
            return;
        }

        if (res == null || res.status != 0 || res.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }

        // Replaces the list contents in place; when the reply has a null suggestion list, the list
        // is left empty and no rows show.
        mSuggestions.clear();
        List<SuggestionResult.SuggestionInfo> suggestionInfos = res.getAllSuggestions();
        if (suggestionInfos != null)
            mSuggestions.addAll(suggestionInfos);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Only the search bar is routed here, through setOnClickEvent in setListener.
        if (id == R.id.search_bar) {
            goSearch();
        }
    }

    /**
     * Switches to the search pane. INVISIBLE keeps the map pane's layout space, so the map is not
     * remeasured.
     */
    private void goSearch() {
        findView(R.id.content01).setVisibility(View.INVISIBLE);
        findView(R.id.content02).setVisibility(View.VISIBLE);
        // 清空搜索结果
        mEtSearch.setText("");
        // setText("") already clears the list through an attached watcher; this explicit clear
        // also covers the case where setEtSearch has never attached one.
        mSuggestions.clear();
        mAdapter.notifyDataSetChanged();
        // 弹出键盘
        InputMethodUtils.openSoftKeyboard(this, mEtSearch);
    }

    /**
     * Hides the keyboard first and swaps the panes back in a runnable posted 250 ms later, not in
     * the same pass.
     */
    private void goBackToMap() {
        hideSoftInput();
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                findView(R.id.content01).setVisibility(View.VISIBLE);
                findView(R.id.content02).setVisibility(View.INVISIBLE);
            }
        }, 250);
    }

    @Override
    public int getSubmitButtonId() {
        return R.id.btn_assist;
    }

    @Override
    public int getSearchResultId() {
        return R.id.et_search;
    }

    @Override
    public void initMap() {
        // Builds the map, UI gestures, reverse geocoder and touch handling, then centres the map
        // at its current target. mCoder must exist before the final moveMapToPosition, which uses
        // it.
        mMapView.showZoomControls(false);
        // 地图初始化
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        //=============地图 UI 控制======================
        // 获取地图控件引用
        UiSettings uiSettings = mBaiduMap.getUiSettings();

        // 俯仰角度不设置：俯仰角度的范围在0-45度之间，地图默认的值为0度。
        // 限定在正常情况下的俯视视角。
        uiSettings.setOverlookingGesturesEnabled(false);

        //旋转角度不设置：地图旋转角度的范围在-45 - 45度之间，默认值为0度。
        // 实际上正常情况下不需要旋转。
        uiSettings.setRotateGesturesEnabled(false);

        // 允许手势缩放
        uiSettings.setZoomGesturesEnabled(true);

        /** 初始化反地理编码 */
        mCoder = GeoCoder.newInstance();
        // Each reverse-geocode reply builds a new adapter for rv_neighbor. The counter, binder and
        // click handler all close over that one reply, so the list shows only the latest reply's
        // places.
        mCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // 这里 结果可能为NULL
                // 更新下方列表，显示附近位置
                RecyclerViewHelper.quickInitRecyclerView(
                        findView(R.id.rv_neighbor),
                        RecyclerView.VERTICAL, R.layout.lm_item_search_result,
                        new RecyclerViewHelper.Counter() {
                            @Override
                            public int size() {
                                // A null reply or a null place list gives zero rows, so the binder
                                // and click handler are never reached for that reply.
                                if (reverseGeoCodeResult == null)
                                    return 0;
                                if (reverseGeoCodeResult.getPoiList() == null)
                                    return 0;

                                return reverseGeoCodeResult.getPoiList().size();
                            }
                        },
                        0.5f,
                        getColor(R.color.ui_component_welranex_divided_line_color),
                        new RecyclerViewHelper.BindViewHolderProxy() {
                            @Override
                            public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder welranexViewHolder) {
                                PoiInfo item = reverseGeoCodeResult.getPoiList().get(position);
                                TextView tvTitle = welranexViewHolder.findView(R.id.tv_title);
                                TextView tvAddress = welranexViewHolder.findView(R.id.tv_address);

                                String title = item.getName();
                                String address = item.getAddress();

                                tvTitle.setText(title);
                                tvAddress.setText(address);
                            }
                        }
                ).setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Tapping a nearby place takes its name and location as the result, then
                        // calls confirm().
                        PoiInfo item = reverseGeoCodeResult.getPoiList().get(position);
                        // onResult
                        String title = item.getName();
                        double lat = item.getLocation().latitude;
                        double lng = item.getLocation().longitude;
                        mResLat = lat;
                        mResLng = lng;
                        mResult = title;
                        confirm();
                    }
                });
            }

        });
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Geocoding on ACTION_UP or ACTION_CANCEL sends one request per gesture rather
                // than one per move event, and it uses the map-status target as the point to look
                // up.
                int action = motionEvent.getAction();
                // Finger Leave the Screen
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    //设置反地理编码位置坐标
                    mCoder.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(mBaiduMap.getMapStatus().target)
                            .radius(1000));
                }
            }
        });
        // All status callbacks are empty; nearby lookups are driven only by touch release and
        // moveMapToPosition.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            // 不用于跟踪位置
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }
        });

        //=============放大倍率======================
        MapStatus.Builder builder = new MapStatus.Builder();
        // The zoom is applied first. The map is then moved to its own current target, which keeps
        // the position but sends the first reverse-geocode, so the nearby list fills before any
        // touch.
        builder.zoom(DEFAULT_ZOOM_LEVEL);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        moveMapToPosition(mBaiduMap.getMapStatus().target.latitude, mBaiduMap.getMapStatus().target.longitude);

        callMapReady();
    }


    @Override
    public void locateCurrentPositionByMap(BDLocation bdLocation) {
        // The location layer is updated on every fix, with accuracy fixed at 1000 and the fix's
        // heading. The camera follows only while the inherited first-move flag is set, and the
        // flag is cleared after the first call, so later fixes don't drag the map away from where
        // the user moved it.
        float direction = bdLocation.getDirection();
        double latitude = bdLocation.getLatitude();
        double longitude = bdLocation.getLongitude();
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(1000).direction(direction).latitude(latitude)
                .longitude(longitude).build();

        mBaiduMap.setMyLocationData(locData);

        if (isFirstMoveMapToCurrentPosition)
            moveMapToPosition(bdLocation.getLatitude(), bdLocation.getLongitude());
        isFirstMoveMapToCurrentPosition = false;
    }

    @Override
    public void locateCurrentPositionByMap(double latitude, double longitude) {
        if (isFirstMoveMapToCurrentPosition)
            moveMapToPosition(latitude, longitude);
        isFirstMoveMapToCurrentPosition = false;
    }

    @Override
    public void moveMapToPosition(double latitude, double longitude) {
        //更新地图
        MapStatusUpdate mapStatusUpdate =
                MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        mBaiduMap.setMapStatus(mapStatusUpdate);
        //设置反地理编码位置坐标
        mCoder.reverseGeoCode(new ReverseGeoCodeOption()
                .location(mBaiduMap.getMapStatus().target)
                .radius(1000));
    }

    @Override
    public void mark(double latitude, double longitude, String desc) {
        mResLat = latitude;
        mResLng = longitude;
        // 清除地图上的覆盖物
        mBaiduMap.clear();
    }

    @Override
    public int getCurrentMapType() {
        return 0;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume, pause and destroy events; each is forwarded after
        // the super call.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back while the search pane is showing returns to the map pane instead of leaving; any
        // other key, or Back on the map pane, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && findView(R.id.content02).getVisibility() == View.VISIBLE) {
            goBackToMap();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The null checks cover destruction before the objects were created. mCoder, for example,
        // is only created in initMap, so it is still null if initMap never ran.
        if (mSuggestionSearch != null)
            mSuggestionSearch.destroy();
        if (mCoder != null)
            mCoder.destroy();
    }


    /**
     * A RecyclerView whose height is capped at 320 dp. Whatever height spec the parent passes is
     * replaced by AT_MOST 320 dp, so rows totalling 180 dp wrap to 180 dp, while rows totalling
     * 600 dp are clipped to 320 dp and scroll.
     */
    public static class MaxHeightRecyclerView extends RecyclerView {

        public MaxHeightRecyclerView(Context context) {
            this(context, null);
        }

        public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 重新计算控件的高、宽
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(ViewUtils.dp2px(getContext(), 320), MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
