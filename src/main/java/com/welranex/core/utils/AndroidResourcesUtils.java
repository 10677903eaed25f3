/*
 * Reads colors and strings through the application object from ProxyApplication.get(), so callers
 * need no Context; that object must exist before these are called.
 */
package com.welranex.core.utils;

import androidx.core.content.ContextCompat;

import com.welranex.core.ProxyApplication;

/**
 * 不需要 Context 读取资源（使用 Application）
 */
public class AndroidResourcesUtils {

    public static int getColor(int colorResId) {
        return ContextCompat.getColor(ProxyApplication.get(), colorResId);
    }

    public static String getText(int stringResId) {
        return ProxyApplication.get().getString(stringResId);
    }
}
