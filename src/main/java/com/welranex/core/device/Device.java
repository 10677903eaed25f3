package com.welranex.core.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识
 */
public class Device {

    private static final String SP_NAME = "core_device";
    private static final String SP_KEY_DEVICE_ID = "device_id";
    /**
     * The value some devices return for every unit, so it tells nothing apart.
     */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static String sDeviceId;

    /**
     * The Android ID of this app on this device. Where there is none, a random id is made once and
     * kept in the app's preferences, so the id stays the same across starts.
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            sDeviceId = androidId;
            return sDeviceId;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String saved = sp.getString(SP_KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(saved)) {
            saved = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(SP_KEY_DEVICE_ID, saved).apply();
        }
        sDeviceId = saved;
        return sDeviceId;
    }
}
