package com.welranex.map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Which map SDK the app uses by default, and navigation to a place with the map apps installed on
 * the device.
 */
public class MapUtils {
    /**
     * 0 (Baidu) inside mainland China (by the SIM's, else the locale's country), 1 (Google) elsewhere.
     */
    public static int getDefaultMapSdk(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
        }
        if (country == null || country.length() == 0) {
            country = Locale.getDefault().getCountry();
        }
        return "cn".equalsIgnoreCase(country) ? 0 : 1;
    }

    public static void navBaiduMap(Activity activity, String name, double lat, double lng) {
        start(activity, "com.baidu.BaiduMap", "baidumap://map/direction?destination=latlng:"
                + lat + "," + lng + "|name:" + Uri.encode(name) + "&coord_type=gcj02&mode=driving");
    }

    public static void navGaodeMap(Activity activity, String name, double lat, double lng) {
        start(activity, "com.autonavi.minimap", "amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng
                + "&dname=" + Uri.encode(name) + "&dev=0&t=0");
    }

    public static void navGoogleMap(Activity activity, String name, double lat, double lng) {
        start(activity, "com.google.android.apps.maps", "google.navigation:q=" + lat + "," + lng);
    }

    private static void start(Activity activity, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // the app was removed after the choice was offered
        }
    }
}
