// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by a registry): where a map looks and how near.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    /** the point at the centre of the map; null in a status that leaves it as it is */
    public final LatLng target;
    /** zoom level, 3 (world) to 21 (street); NaN in a status that leaves it as it is */
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private float mZoom = Float.NaN;

        public Builder zoom(float zoom) {
            mZoom = Math.max(3, Math.min(21, zoom));
            return this;
        }

        public MapStatus build() {
            return new MapStatus(null, mZoom);
        }
    }
}
