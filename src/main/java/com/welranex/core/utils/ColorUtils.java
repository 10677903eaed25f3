package com.welranex.core.utils;

import androidx.core.content.ContextCompat;

import com.welranex.core.ProxyApplication;

/**
 * 颜色资源
 */
public class ColorUtils {

    public static int getColor(int colorResId) {
        return ContextCompat.getColor(ProxyApplication.get(), colorResId);
    }

    /**
     * The colour resource with its opacity set to alphaPercent (0 to 100), e.g. 10 for a 10%
     * opaque tint.
     */
    public static int getColor(int colorResId, int alphaPercent) {
        int percent = Math.max(0, Math.min(100, alphaPercent));
        int alpha = Math.round(percent * 255 / 100f);
        return (getColor(colorResId) & 0x00ffffff) | (alpha << 24);
    }
}
