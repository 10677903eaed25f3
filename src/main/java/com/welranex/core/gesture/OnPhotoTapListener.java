package com.welranex.core.gesture;

import android.view.View;

public interface OnPhotoTapListener {

    /**
     * A callback to receive where the user taps on a photo.
     *
     * @param imageView ImageView the user tapped.
     * @param x         where the user tapped from the left of the Drawable.
     * @param y         where the user tapped from the top of the Drawable.
     */
    void onPhotoTap(View imageView, float x, float y);
}
