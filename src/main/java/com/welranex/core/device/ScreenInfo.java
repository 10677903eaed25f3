/*
 * Reads the width and height in pixels from the display metrics of the given context's resources.
 */
package com.welranex.core.device;

import android.content.Context;

/**
 * 屏幕尺寸（应用可用区域，像素）
 */
public class ScreenInfo {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
