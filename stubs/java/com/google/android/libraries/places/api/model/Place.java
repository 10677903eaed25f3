// Stand-in for Google Places (com.google.android.libraries.places, not served by a registry): a place found by a search.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    /** what a search hands back of a place */
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }

    private final String mName;
    private final LatLng mLatLng;

    /**
     * A field that was not asked for is null.
     */
    public Place(String name, LatLng latLng) {
        mName = name;
        mLatLng = latLng;
    }

    public String getName() {
        return mName;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
