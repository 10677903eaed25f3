package com.welranex.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marker type: WelranexTab finds the single moving indicator in its layout by this class.
 */
public class ActiveUnderLine extends View {
    public ActiveUnderLine(Context context) {
        super(context);
    }

    public ActiveUnderLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiveUnderLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
