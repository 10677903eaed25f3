// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by a registry): a place.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    private final String mName;
    private final String mAddress;
    final String mCity;
    private final LatLng mLocation;

    PoiInfo(String name, String address, String city, LatLng location) {
        mName = name;
        mAddress = address;
        mCity = city;
        mLocation = location;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
