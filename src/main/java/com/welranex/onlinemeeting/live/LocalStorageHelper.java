/*
 * Lazily created singleton that stores simple values in a private SharedPreferences file. init
 * must be given a Context before save or read, both of which use the preferences directly. save
 * picks the typed setter by the value's runtime class and writes synchronously with commit.
 */
package com.welranex.onlinemeeting.live;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorageHelper {

    private static final String SP_NAME = "online-meeting";

    public SharedPreferences mSharedPreferences;

    public static final class Keys {
        public static final String MIRROR = "mirror";
    }

    public static LocalStorageHelper INSTANCE;

    public static LocalStorageHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (LocalStorageHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LocalStorageHelper();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A type outside the five handled is saved through toString, so a Double 1.5 is stored as the
     * string "1.5" and reads back only with String.class. A null value matches no branch and
     * throws at toString.
     */
    public void save(String key, Object data) {
        if (data instanceof String) {
            mSharedPreferences.edit().putString(key, (String) data).commit();
        } else if (data instanceof Integer) {
            mSharedPreferences.edit().putInt(key, (Integer) data).commit();
        } else if (data instanceof Float) {
            mSharedPreferences.edit().putFloat(key, (Float) data).commit();
        } else if (data instanceof Long) {
            mSharedPreferences.edit().putLong(key, (Long) data).commit();
        } else if (data instanceof Boolean) {
            mSharedPreferences.edit().putBoolean(key, (Boolean) data).commit();
        } else {
            mSharedPreferences.edit().putString(key, data.toString()).commit();
        }
    }

    /**
     * Missing keys give "", 0, 0f, 0L, or true for Boolean, and any other class returns null.
     */
    public <T> T read(String key, Class<T> clazz) {
        if (clazz == String.class) {
            return (T) mSharedPreferences.getString(key, "");
        } else if (clazz == Integer.class) {
            return (T) Integer.valueOf(mSharedPreferences.getInt(key, 0));
        } else if (clazz == Float.class) {
            return (T) Float.valueOf(mSharedPreferences.getFloat(key, 0f));
        } else if (clazz == Long.class) {
            return (T) Long.valueOf(mSharedPreferences.getLong(key, 0));
        } else if (clazz == Boolean.class) {
            return (T) Boolean.valueOf(mSharedPreferences.getBoolean(key, true));
        }
        return null;
    }

    /**
     * Only forgets the singleton. The next getInstance builds a new one that needs init again, and
     * the stored values stay on disk.
     */
    public void clear() {
        INSTANCE = null;
    }
}
