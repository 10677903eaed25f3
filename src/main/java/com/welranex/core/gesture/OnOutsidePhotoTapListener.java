package com.welranex.core.gesture;

import android.view.View;

public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive taps outside of the photo.
     *
     * @param imageView ImageView the user tapped.
     */
    void onOutsidePhotoTap(View imageView);
}
