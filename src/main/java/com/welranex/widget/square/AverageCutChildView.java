/*
 * Measures this frame only from its own measure specs: in AT_MOST mode the width becomes a third
 * of the offered width and the height the whole offered height, while EXACTLY uses the given size
 * and UNSPECIFIED falls back to the suggested minimum. onMeasure passes each axis through
 * getDefaultSize, with divisor 3 for the width and 1 for the height.
 */
package com.welranex.widget.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 宽度在 AT_MOST 模式下取可用宽度的三分之一，高度取可用高度
 *
 */
public class AverageCutChildView extends FrameLayout {

    public AverageCutChildView(Context context) {
        this(context, null);
    }

    public AverageCutChildView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AverageCutChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec, 3),
                this.getDefaultSize(this.getSuggestedMinimumHeight(), heightMeasureSpec, 1));
    }


    public int getDefaultSize(int size, int measureSpec, int divisor) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST divides and rounds half up: 1000 / 3 = 333.33 gives 333, and 1001 / 3 =
                // 333.67 gives 334.
                result = (int) ((1.0f * specSize / divisor) + 0.5f);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }
}
