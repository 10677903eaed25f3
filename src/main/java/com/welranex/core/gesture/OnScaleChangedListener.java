package com.welranex.core.gesture;

/**
 * A callback to be invoked when the scale changes.
 */
public interface OnScaleChangedListener {
    /**
     * A callback to be invoked when the scale changes.
     *
     * @param scaleFactor Float the scale factor.
     * @param focusX      Float the focus point X.
     * @param focusY      Float the focus point Y.
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
