// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by a registry): a plain view that draws no map tiles, only the markers and own position of its BaiduMap, and moves the camera with drag and pinch.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap(this);
    private final ScaleGestureDetector mScaleDetector;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastX;
    private float mLastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackgroundColor(0xFFE6EDE0);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                MapStatus status = mMap.getMapStatus();
                float zoom = status.zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                mMap.setStatus(new MapStatus(status.target, Math.max(3, Math.min(21, zoom))));
                return true;
            }
        });
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * The stand-in draws no zoom buttons; pinch zooms.
     */
    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
    }

    /**
     * Width of the whole world in pixels at the current zoom (Web Mercator).
     */
    private double worldSize() {
        return 256 * Math.pow(2, mMap.getMapStatus().zoom) * getResources().getDisplayMetrics().density;
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private float[] toScreen(LatLng point) {
        LatLng target = mMap.getMapStatus().target;
        double world = worldSize();
        return new float[]{
                (float) (getWidth() / 2.0 + (point.longitude - target.longitude) / 360 * world),
                (float) (getHeight() / 2.0 - (mercatorY(point.latitude) - mercatorY(target.latitude)) / (2 * Math.PI) * world)};
    }

    /**
     * Moves the camera so that the map follows a finger that moved by dx, dy.
     */
    private void pan(float dx, float dy) {
        MapStatus status = mMap.getMapStatus();
        double world = worldSize();
        double longitude = (status.target.longitude - dx / world * 360 + 540) % 360 - 180;
        double y = mercatorY(status.target.latitude) + dy / world * 2 * Math.PI;
        double latitude = Math.max(-85, Math.min(85, Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2)));
        mMap.setStatus(new MapStatus(new LatLng(latitude, longitude), status.zoom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMap.mMyLocationEnabled && mMap.mMyLocationData != null) {
            float[] p = toScreen(new LatLng(mMap.mMyLocationData.latitude, mMap.mMyLocationData.longitude));
            float radius = 7 * getResources().getDisplayMetrics().density;
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(p[0], p[1], radius + 2, mPaint);
            mPaint.setColor(0xFF2F7BF5);
            canvas.drawCircle(p[0], p[1], radius, mPaint);
        }
        for (MarkerOptions marker : mMap.mOverlays) {
            Bitmap bitmap = marker.mIcon == null ? null : marker.mIcon.getBitmap(getResources());
            if (bitmap != null && marker.mPosition != null) {
                float[] p = toScreen(marker.mPosition);
                canvas.drawBitmap(bitmap, p[0] - bitmap.getWidth() / 2f, p[1] - bitmap.getHeight() + marker.mYOffset, mPaint);
            }
        }
    }

    /**
     * A view made not clickable lets its touches through to its parent, and does not move.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return super.onTouchEvent(event);
        }
        if (mMap.getUiSettings().mZoomGesturesEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMap.notifyStart(BaiduMap.REASON_GESTURE);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    pan(event.getX() - mLastX, event.getY() - mLastY);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mMap.notifyFinish();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mMap.notifyFinish();
                break;
            default:
                break;
        }
        // the first finger is followed; when it goes up, the next one is, from where that one is
        int followed = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        mLastX = event.getX(followed);
        mLastY = event.getY(followed);
        if (mMap.mTouchListener != null) {
            mMap.mTouchListener.onTouch(event);
        }
        return true;
    }
}
