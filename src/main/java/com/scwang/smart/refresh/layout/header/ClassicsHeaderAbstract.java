/*
 * Base for classic refresh headers: it sizes the padding around its children and drives the
 * progress image through a refresh. Subclasses must assign mProgressView after construction.
 * onStartAnimator and onReleased show the view and start either its Animatable drawable or a long
 * rotation. onFinish stops it and hides it, which re-arms the visibility check for the next
 * refresh, and onDetachedFromWindow stops any animation left running.
 */
package com.scwang.smart.refresh.layout.header;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.scwang.smart.refresh.layout.PaintDrawable;
import com.scwang.smart.refresh.layout.api.RefreshComponent;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smart.refresh.layout.util.SmartUtil;

/**
 * 经典下拉头部
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ClassicsHeaderAbstract<T extends ClassicsHeaderAbstract> extends SimpleComponent implements RefreshComponent {

    protected RefreshKernel mRefreshKernel;

    protected ImageView mProgressView;
    protected PaintDrawable mProgressDrawable;

    protected int mBackgroundColor;
    protected int mFinishDuration = 500;

    protected int mPaddingBottom;
    protected int mPaddingTop;
    // Zero means the content height is not known yet. onMeasure uses that to run its one-time
    // padding setup and to record the tallest child.
    protected int mMinHeightOfContent = 0;

    public ClassicsHeaderAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mSpinnerStyle = SpinnerStyle.Translate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (mMinHeightOfContent == 0) {
            mPaddingTop = getPaddingTop();
            mPaddingBottom = getPaddingBottom();

            // Only a side with no padding gets the 5dp default. For example, top 0 and bottom 12px
            // give top 5dp and bottom 12px, and left and right are kept.
            if (mPaddingTop == 0 || mPaddingBottom == 0) {
                int leftPadding = getPaddingLeft();
                int rightPadding = getPaddingRight();
                mPaddingTop = mPaddingTop == 0 ? SmartUtil.dp2px(5) : mPaddingTop;
                mPaddingBottom = mPaddingBottom == 0 ? SmartUtil.dp2px(5) : mPaddingBottom;
                setPadding(leftPadding, mPaddingTop, rightPadding, mPaddingBottom);
            }
            setClipToPadding(false);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // An exact height shorter than the content gives equal negative padding. For example,
            // height 40 and content 60 give -10 at top and bottom, so the content is centered and
            // spills out evenly on both sides.
            if (height < mMinHeightOfContent) {
                int hDiv = (height - mMinHeightOfContent) / 2;
                setPadding(getPaddingLeft(), hDiv, getPaddingRight(), hDiv);
            } else {
                setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
            }
        } else {
            setPadding(getPaddingLeft(), mPaddingTop, getPaddingRight(), mPaddingBottom);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This is recorded after super.onMeasure so child heights are current. If every child
        // measures 0, the value stays 0 and the setup repeats on the next pass.
        if (mMinHeightOfContent == 0) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                int h = getChildAt(i).getMeasuredHeight();
                if (mMinHeightOfContent < h) {
                    mMinHeightOfContent = h;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mProgressView.animate().cancel();
        Drawable drawable = mProgressView.getDrawable();
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            if (animatable.isRunning()) {
                animatable.stop();
            }
        }
    }

    //region implements RefreshHeader

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        mRefreshKernel = kernel;
        mRefreshKernel.requestDrawBackgroundFor(this, mBackgroundColor);
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        ImageView progress = mProgressView;
        // Starting only when hidden keeps repeated calls, such as onReleased followed by
        // onStartAnimator, from restarting the animation.
        if (progress.getVisibility() != View.VISIBLE) {
            progress.setVisibility(View.VISIBLE);
            Drawable drawable = mProgressView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            } else {
                // Without an Animatable drawable, the image spins 36000 degrees over 100000 ms,
                // which is 100 turns at one turn per second.
                progress.animate().rotation(36000).setDuration(100000);
            }
        }
    }

    @Override
    public void onReleased(RefreshLayout layout, int height, int maxDragHeight) {
        onStartAnimator(layout, height, maxDragHeight);
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        ImageView progress = mProgressView;
        Drawable drawable = progress.getDrawable();
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            if (animatable.isRunning()) {
                animatable.stop();
            }
        } else {
            progress.animate().rotation(0).setDuration(0);
        }
        // Going INVISIBLE lets the next onStartAnimator pass its visibility check. The returned
        // mFinishDuration, 500 ms by default, goes back to the refresh layout.
        progress.setVisibility(View.INVISIBLE);
        return mFinishDuration;
    }

    //endregion

}
