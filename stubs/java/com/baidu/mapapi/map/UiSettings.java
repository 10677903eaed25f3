// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by a registry): which gestures a map takes.
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean mZoomGesturesEnabled = true;

    /**
     * The stand-in's flat map is never tilted, whatever is set.
     */
    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    /**
     * The stand-in's map always keeps north up, whatever is set.
     */
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    /**
     * Pinch zoom.
     */
    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
    }
}
