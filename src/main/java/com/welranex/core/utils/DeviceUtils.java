package com.welranex.core.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * e.g. "Android 14".
     */
    public static String getOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return StringUtils.standardPrint(Build.MANUFACTURER);
    }

    public static String getModel() {
        return StringUtils.standardPrint(Build.MODEL);
    }

    /**
     * The full display size in pixels, system bars included: index 0 is the width, 1 the height,
     * both for the current orientation.
     */
    public static int[] getDeviceSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
