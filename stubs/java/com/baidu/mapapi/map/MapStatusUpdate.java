// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by a registry): a change of a map's status.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    private final MapStatus mChange;

    MapStatusUpdate(MapStatus change) {
        mChange = change;
    }

    /**
     * The given status with what this update sets.
     */
    MapStatus applyTo(MapStatus status) {
        return new MapStatus(mChange.target != null ? mChange.target : status.target,
                Float.isNaN(mChange.zoom) ? status.zoom : mChange.zoom);
    }
}
