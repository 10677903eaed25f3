/*
 * Shows a picture fitted into the view and lets a GestureAttacher zoom and move it by combining
 * two matrices. A base matrix fits the drawable into the area inside the padding, and each apply
 * sets the image matrix to the base followed by the attacher's own matrix. The attacher learns
 * where the fitted picture lies through getContentRect. Every new drawable or size recomputes the
 * base and resets the attacher.
 */
package com.welranex.core.gesture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先按 fit center 放入视图，再可双指缩放（1 到 3 倍）、拖动、惯性滑动、双击放大。
 * A tap on the picture is reported to the OnPhotoTapListener with its position as a fraction of
 * the picture (0 to 1 from the left and from the top).
 */
public class PhotoView extends ImageView {

    private Matrix mBaseMatrix;
    private Matrix mDrawMatrix;
    private GestureAttacher mAttacher;
    private OnPhotoTapListener mOnPhotoTapListener;

    public PhotoView(Context context) {
        super(context);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBaseMatrix = new Matrix();
        mDrawMatrix = new Matrix();
        // ImageView draws with the image matrix only in MATRIX scale type, and everything the
        // attacher applies goes through that matrix.
        super.setScaleType(ScaleType.MATRIX);
        mAttacher = new GestureAttacher(this) {
            @Override
            RectF getContentRect() {
                Drawable drawable = getDrawable();
                if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                    return null;
                }
                RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // Maps the drawable's bounds through the fit alone, without the user's zoom; a
                // 1000x500 picture in a 500x500 view gives (0, 125, 500, 375).
                mBaseMatrix.mapRect(rect);
                return rect;
            }

            @Override
            void applyMatrix(Matrix suppMatrix) {
                // set overwrites the previous draw matrix, so each call starts from the fit and
                // then applies the user's matrix after it, in view coordinates.
                mDrawMatrix.set(mBaseMatrix);
                mDrawMatrix.postConcat(suppMatrix);
                setImageMatrix(mDrawMatrix);
            }

            @Override
            void onTap(float x, float y) {
                RectF rect = getDisplayRect();
                if (mOnPhotoTapListener != null && rect != null && rect.contains(x, y)) {
                    // contains is false for an empty rect, so the width and height divided by here
                    // are never zero; a tap at x 125 on a picture spanning 0 to 500 gives 0.25.
                    mOnPhotoTapListener.onPhotoTap(PhotoView.this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
                }
            }
        };
        // The fit is computed here once the attacher exists; until the first layout the view size
        // is zero and the base stays identity.
        updateBaseMatrix();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mOnPhotoTapListener = listener;
    }

    public float getScale() {
        return mAttacher.getScale();
    }

    public void setScale(float scale, boolean animate) {
        mAttacher.setScale(scale, animate);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    /**
     * Fits the picture in the middle of the view (inside the padding) and undoes any zoom.
     * Runs from the super constructor too, before the fields exist.
     */
    private void updateBaseMatrix() {
        if (mAttacher == null) {
            return;
        }
        Drawable drawable = getDrawable();
        mBaseMatrix.reset();
        // When the padding leaves no room, these are zero or less and the base matrix stays
        // identity.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + viewWidth, getPaddingTop() + viewHeight);
            // CENTER scales evenly to fit and centres: 1000x500 into 400x400 gives scale 0.4, a
            // 400x200 picture with 100 pixels above and below.
            mBaseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        mAttacher.resetMatrix();
    }
}
