// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by a registry): a marker to put on a map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions {
    LatLng mPosition;
    BitmapDescriptor mIcon;
    int mYOffset;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    /**
     * Pixels the image moves down from its place (its bottom centre on the point).
     */
    public MarkerOptions yOffset(int yOffset) {
        mYOffset = yOffset;
        return this;
    }
}
