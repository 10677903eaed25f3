package com.welranex.core.gesture;

public interface OnViewDragListener {

    /**
     * Callback when the user "drags" the image, providing x and y values.
     *
     * @param dx float x offset
     * @param dy float y offset
     */
    void onDrag(float dx, float dy);
}
