/*
 * A FrameLayout that takes its width as a share of the width it is offered, dividing by
 * columnCount and rounding, and measures its children at exactly that width.
 */
package com.welranex.nques.common.ui.mediagrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MediaLoaderContainer extends FrameLayout {
    /**
     * Must be a positive count before measuring; the media adapter writes 1 or 2 on each bind.
     */
    public int columnCount;

    public MediaLoaderContainer(Context context) {
        super(context);
    }

    public MediaLoaderContainer(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaLoaderContainer(Context context,
                                AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // For example, 1080px offered with columnCount 2 gives 540, and 1081px gives 540.5 + 0.5,
        // which is 541.
        int width = (int) ((widthSize * 1F / columnCount) + 0.5f);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
