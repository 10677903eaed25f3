// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by a registry): the places around a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    private final List<PoiInfo> mPoiList;

    ReverseGeoCodeResult(List<PoiInfo> poiList) {
        mPoiList = poiList;
    }

    /**
     * Nearest first.
     */
    public List<PoiInfo> getPoiList() {
        return mPoiList;
    }
}
