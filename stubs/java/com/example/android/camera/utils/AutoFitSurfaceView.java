// Stand-in for the camera samples' AutoFitSurfaceView (com.example.android.camera.utils, not served): a preview that fills the screen at the camera's aspect ratio and reports pinch zoom.
package com.example.android.camera.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

public class AutoFitSurfaceView extends SurfaceView {

    /** Gets the zoom as a fraction: 0 shows the whole sensor, 1 the most zoom the camera allows. */
    public interface OnScaleListener {
        void onScale(float scale);
    }

    private float mAspectRatio;
    private float mZoom;
    private OnScaleListener mOnScaleListener;
    private final ScaleGestureDetector mScaleDetector;

    public AutoFitSurfaceView(Context context) {
        this(context, null);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mZoom = Math.max(0f, Math.min(1f, mZoom + detector.getScaleFactor() - 1f));
                if (mOnScaleListener != null) {
                    mOnScaleListener.onScale(mZoom);
                }
                return true;
            }
        });
    }

    public void setOnScaleListener(OnScaleListener listener) {
        mOnScaleListener = listener;
    }

    /** The camera's output size: the surface gets it, the view keeps its shape (portrait, so the short side across). */
    public void setAspectRatio(int width, int height) {
        getHolder().setFixedSize(width, height);
        mAspectRatio = Math.min(width, height) / (float) Math.max(width, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mAspectRatio == 0f || width == 0 || height == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * mAspectRatio) {
            // covers the whole view: the sides that don't fit are cut off
            setMeasuredDimension(Math.round(height * mAspectRatio), height);
        } else {
            setMeasuredDimension(width, Math.round(width / mAspectRatio));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        return true;
    }
}
