/*
 * Mutable settings for Blur: output width and height, blur radius, a downsampling divisor of at
 * least 1, and tint color.
 */
package com.welranex.core.blurry;

import android.graphics.Color;

class BlurFactor {
    public int width, height;
    public int radius = DEFAULT_RADIUS;
    public int sampling = DEFAULT_SAMPLING;
    public int color = Color.TRANSPARENT;

    public static final int DEFAULT_RADIUS = 25;
    public static final int DEFAULT_SAMPLING = 1;
}
