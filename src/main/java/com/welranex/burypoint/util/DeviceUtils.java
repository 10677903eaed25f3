package com.welranex.burypoint.util;

import android.content.Context;

/**
 * 设备信息，取自 core 的 DeviceUtils。
 */
public class DeviceUtils {

    public static String getOS() {
        return com.welranex.core.utils.DeviceUtils.getOS();
    }

    public static String getManufacturer() {
        return com.welranex.core.utils.DeviceUtils.getManufacturer();
    }

    public static String getModel() {
        return com.welranex.core.utils.DeviceUtils.getModel();
    }

    /**
     * Index 0 is the width and 1 the height, in pixels.
     */
    public static int[] getDeviceSize(Context context) {
        return com.welranex.core.utils.DeviceUtils.getDeviceSize(context);
    }
}
