/*
 * Passes the network type query straight to core NetworkUtils, so both return the same strings.
 */
package com.welranex.burypoint.util;

import android.content.Context;

/**
 * 网络类型，取自 core 的 NetworkUtils："WIFI"、"2G"…"5G"，无网络为 "NULL"。
 */
public class NetworkUtils {

    public static String networkType(Context context) {
        return com.welranex.core.utils.NetworkUtils.networkType(context);
    }
}
