package com.welranex.widget;

import android.content.Context;

/**
 * Small helpers shared by the widgets.
 */
public class Helper {

    /**
     * dp to px for the context's density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
