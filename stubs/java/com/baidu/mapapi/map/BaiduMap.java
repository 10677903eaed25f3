// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by a registry): the state of a MapView (camera, markers, own position).
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    static final int REASON_GESTURE = 1;
    static final int REASON_DEVELOPER = 3;

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        /**
         * @param reason 1 for the user's gesture, 3 for the app's call
         */
        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    /** a new map looks at the centre of Beijing */
    private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMapStatusChangeListener mStatusChangeListener;
    OnMapTouchListener mTouchListener;
    boolean mMyLocationEnabled;
    MyLocationData mMyLocationData;
    final List<MarkerOptions> mOverlays = new ArrayList<>();

    BaiduMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Whether the position given by setMyLocationData is drawn.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        mView.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
        mView.invalidate();
    }

    /**
     * Takes effect at once, reported to the status listener as a change that started and finished.
     */
    public void setMapStatus(MapStatusUpdate update) {
        notifyStart(REASON_DEVELOPER);
        setStatus(update.applyTo(mStatus));
        notifyFinish();
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        mOverlays.clear();
        mView.invalidate();
    }

    public void addOverlay(MarkerOptions options) {
        mOverlays.add(options);
        mView.invalidate();
    }

    /**
     * Told of every touch on the map, after the map moved with it.
     */
    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mTouchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusChangeListener = listener;
    }

    void notifyStart(int reason) {
        if (mStatusChangeListener != null) {
            mStatusChangeListener.onMapStatusChangeStart(mStatus, reason);
        }
    }

    void setStatus(MapStatus status) {
        mStatus = status;
        mView.invalidate();
        if (mStatusChangeListener != null) {
            mStatusChangeListener.onMapStatusChange(status);
        }
    }

    void notifyFinish() {
        if (mStatusChangeListener != null) {
            mStatusChangeListener.onMapStatusChangeFinish(mStatus);
        }
    }
}
