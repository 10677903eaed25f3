// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by a registry): a marker's image.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int mResId;
    private Bitmap mBitmap;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }

    /**
     * Decoded the first time a map draws it.
     */
    Bitmap getBitmap(Resources resources) {
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(resources, mResId);
        }
        return mBitmap;
    }
}
