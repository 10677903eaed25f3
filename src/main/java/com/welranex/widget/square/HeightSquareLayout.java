/*
 * Forces a square whose side is the height the parent offers. The height spec's size is reused as
 * an EXACTLY spec for both axes, so the width spec and the height's mode are ignored.
 */
package com.welranex.widget.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 高度等于宽定 正方形
 *
 */
public class HeightSquareLayout extends FrameLayout {

    public HeightSquareLayout(Context context) {
        super(context);
    }

    public HeightSquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public HeightSquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a height of 200 under AT_MOST with a width of 100 measures 200 by 200.
        int newMeasureSpec = MeasureSpec.makeMeasureSpec(specSize, MeasureSpec.EXACTLY);
        super.onMeasure(newMeasureSpec, newMeasureSpec);
    }
}
