// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by a registry): the map view for lists and scrolling pages; here the same plain view as MapView.
package com.baidu.mapapi.map;

import android.content.Context;

public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        super(context);
    }
}
