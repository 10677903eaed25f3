// Stand-in for Baidu's search server (not rebuilt): answers from a small list of places shipped here.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Searches only these eleven fixed places in four cities, where Baidu's search service covers its
 * whole place database; a city limit matches only these English city names.
 */
public final class PoiIndex {
    private static final List<PoiInfo> PLACES = Arrays.asList(
            new PoiInfo("Tiananmen Square", "Dongchang'an Street, Dongcheng District", "Beijing", new LatLng(39.9055, 116.3976)),
            new PoiInfo("Palace Museum", "4 Jingshan Front Street, Dongcheng District", "Beijing", new LatLng(39.9163, 116.3972)),
            new PoiInfo("Jingshan Park", "44 Jingshan West Street, Xicheng District", "Beijing", new LatLng(39.9250, 116.3966)),
            new PoiInfo("Wangfujing Street", "Wangfujing Street, Dongcheng District", "Beijing", new LatLng(39.9140, 116.4110)),
            new PoiInfo("National Centre for the Performing Arts", "2 West Chang'an Avenue, Xicheng District", "Beijing", new LatLng(39.9034, 116.3894)),
            new PoiInfo("Beijing Railway Station", "13 Maojiawan Hutong, Dongcheng District", "Beijing", new LatLng(39.9029, 116.4272)),
            new PoiInfo("The Bund", "Zhongshan East 1st Road, Huangpu District", "Shanghai", new LatLng(31.2400, 121.4900)),
            new PoiInfo("People's Square", "People's Avenue, Huangpu District", "Shanghai", new LatLng(31.2304, 121.4737)),
            new PoiInfo("Shanghai Tower", "501 Yincheng Middle Road, Pudong New Area", "Shanghai", new LatLng(31.2335, 121.5055)),
            new PoiInfo("Canton Tower", "222 Yuejiang West Road, Haizhu District", "Guangzhou", new LatLng(23.1065, 113.3245)),
            new PoiInfo("Shenzhen Convention and Exhibition Center", "111 Fuhua 3rd Road, Futian District", "Shenzhen", new LatLng(22.5351, 114.0570)));

    private PoiIndex() {
    }

    /**
     * Places whose name or address holds the keyword (any case), in the city when limited to it.
     */
    public static List<PoiInfo> find(String keyword, String city, boolean cityLimit) {
        String key = keyword.toLowerCase(Locale.ROOT);
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo place : PLACES) {
            if ((place.getName().toLowerCase(Locale.ROOT).contains(key) || place.getAddress().toLowerCase(Locale.ROOT).contains(key))
                    && (!cityLimit || place.mCity.equalsIgnoreCase(city))) {
                found.add(place);
            }
        }
        return found;
    }

    /**
     * Places within radius metres of the point, nearest first.
     */
    public static List<PoiInfo> near(LatLng point, int radius) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo place : PLACES) {
            if (distance(point, place.getLocation()) <= radius) {
                found.add(place);
            }
        }
        Collections.sort(found, Comparator.comparingDouble(place -> distance(point, place.getLocation())));
        return found;
    }

    /**
     * Great-circle distance in metres.
     */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }
}
