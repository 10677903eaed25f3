package com.welranex.core.gesture;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.TextureView;

/**
 * 直播画面的缩放手势：双指缩放、拖动、惯性滑动、双击放大，作用在 TextureView 的 transform 上。
 * The video takes the target size (setTargetSize) in the middle of the view, or the whole view
 * when no size was given; a single tap goes to the OnViewTapListener.
 */
public class LivingPlayerAttacher extends GestureAttacher {

    private final TextureView mTextureView;
    private int mTargetWidth;
    private int mTargetHeight;
    private OnViewTapListener mOnViewTapListener;

    public LivingPlayerAttacher(TextureView textureView) {
        super(textureView);
        mTextureView = textureView;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    /**
     * The size in pixels the video is shown at inside the view, e.g. the screen width and the
     * height that keeps the video's aspect ratio.
     */
    public void setTargetSize(int width, int height) {
        mTargetWidth = width;
        mTargetHeight = height;
        checkAndApplyMatrix();
    }

    @Override
    RectF getContentRect() {
        int viewWidth = mTextureView.getWidth();
        int viewHeight = mTextureView.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        float width = mTargetWidth > 0 ? mTargetWidth : viewWidth;
        float height = mTargetHeight > 0 ? mTargetHeight : viewHeight;
        float left = (viewWidth - width) / 2;
        float top = (viewHeight - height) / 2;
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    void applyMatrix(Matrix suppMatrix) {
        mTextureView.setTransform(suppMatrix);
    }

    @Override
    void onTap(float x, float y) {
        if (mOnViewTapListener != null) {
            mOnViewTapListener.onViewTap(mTextureView, x, y);
        }
    }
}
