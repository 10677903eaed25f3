package com.welranex.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marker type: WelranexTab moves the active indicator to this view's position for the tab with the
 * same index.
 */
public class UnderLine extends View {
    public UnderLine(Context context) {
        super(context);
    }

    public UnderLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnderLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
