package com.welranex.burypoint.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welranex.burypoint.DALog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 埋点属性工具
 */
public class SensorsDataUtils {

    /**
     * Copies every key of source into dest, replacing values dest already has for those keys.
     */
    public static void mergeJSONObject(JSONObject source, JSONObject dest) {
        if (source == null || dest == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                dest.put(key, source.opt(key));
            } catch (JSONException e) {
                DALog.printStackTrace(e);
            }
        }
    }

    /**
     * The name of the mobile operator of the SIM, e.g. "China Mobile"; null when there is no SIM
     * or it cannot be read.
     */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return null;
            }
            String name = telephonyManager.getSimOperatorName();
            if (TextUtils.isEmpty(name)) {
                name = telephonyManager.getNetworkOperatorName();
            }
            return TextUtils.isEmpty(name) ? null : name;
        } catch (Exception e) {
            DALog.printStackTrace(e);
        }
        return null;
    }

    /**
     * The page url of an activity: its full class name.
     */
    public static String getScreenUrl(Activity activity) {
        if (activity == null) {
            return null;
        }
        String name = activity.getClass().getCanonicalName();
        return name == null ? activity.getClass().getName() : name;
    }
}
