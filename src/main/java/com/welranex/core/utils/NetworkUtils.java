/*
 * Names the active network as a short string. networkType asks ConnectivityManager for the active
 * network, returns "NULL" when it is missing or not connected, and otherwise maps its type. For a
 * mobile network, mobileType turns the radio subtype into a generation.
 */
package com.welranex.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型
 */
public class NetworkUtils {

    /**
     * The text "NULL", not a null reference, so callers can compare it with equals.
     */
    public static final String NETWORK_NONE = "NULL";
    public static final String NETWORK_WIFI = "WIFI";

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "ETHERNET" or "UNKNOWN" for the active network, and "NULL"
     * when there is no connected network.
     */
    public static String networkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return NETWORK_NONE;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A network that is known but not yet connected also reports "NULL".
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case ConnectivityManager.TYPE_MOBILE:
                // Only mobile networks carry a subtype worth mapping; the subtype of Wi-Fi or
                // Ethernet is not read.
                return mobileType(info.getSubtype());
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Groups the TelephonyManager subtypes by generation.
     */
    private static String mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            // GSM is grouped with the other 2G radios.
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, calls carried over Wi-Fi, is reported as "4G" together with LTE.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Subtypes not listed here, including any newer ones, give "UNKNOWN".
            default:
                return "UNKNOWN";
        }
    }
}
