/*
 * A FrameLayout that forces its height to its exact width times a ratio. Calling setRatio stores
 * the ratio and requests a new layout so the next measure pass applies it.
 */
package com.welranex.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 演示 <br/>
 * 根据宽度和比例 调整 自身的高度
 */
@SuppressWarnings("WeakerAccess")
public class AdjustSelfYLayout extends FrameLayout {

    /**
     * Height-to-width factor. The default -1, or any value at or below zero, turns the resizing
     * off.
     */
    private float mRatio = -1f;

    public AdjustSelfYLayout(Context context) {
        super(context);
    }

    public AdjustSelfYLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustSelfYLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(float ratio) {
        this.mRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Normal measuring is used unless the width is EXACTLY known, because only then is there a
        // fixed width to multiply.
        if (mRatio <= 0f || MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // For example, width 400 with ratio 0.5 gives an exact height of 200. The cast truncates,
        // so 0.33 × 100 gives 33.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width * mRatio), MeasureSpec.EXACTLY));
    }
}
