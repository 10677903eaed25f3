/*
 * Process-wide store for the latest update info, built on WelranexIOL3Cache with an in-memory
 * layer, a SharedPreferences layer and the base class's own third layer. getInstance creates the
 * singleton lazily, but init must run once with a Context before getCache, saveCache or clear,
 * because mCache stays null until then. LeastUpdateInfo is the value type held in these layers. It
 * is also passed as a Serializable Intent extra to AppUpgradeService and UpgradeActivity.
 */
package com.welranex.nques.appupdate;

import android.content.Context;
import android.content.SharedPreferences;

import com.welranex.core.cache.kernel.Cache;
import com.welranex.core.cache.kernel.WelranexIOL3Cache;

import java.io.Serializable;

public class UpdateInfoL3Cache {

    private static volatile UpdateInfoL3Cache INSTANCE;

    /**
     * Kept so the preferences layer can be built from it inside the anonymous cache.
     */
    private Context mContext;
    private Cache<LeastUpdateInfo> mCache;

    private UpdateInfoL3Cache() {

    }

    public void init(Context context) {
        mContext = context;
        mCache = new WelranexIOL3Cache<LeastUpdateInfo>() {
            @Override
            public Cache<LeastUpdateInfo> initL1Cache() {
                return new UpdateInfoInnerMemoryCache();
            }

            @Override
            public Cache<LeastUpdateInfo> initL2Cache() {
                return new UpdateInfoPersistenceCache(mContext);
            }

            // Keeps the base class's default third layer.
            @Override
            public Cache initL3Cache() {
                return super.initL3Cache();
            }
        };
        // If the combined cache yields no entry at startup, it is cleared so later reads start
        // from an empty state.
        if (getCache() == null) {
            clear();
        }
    }

    /**
     * Double-checked locking; the volatile field lets the unsynchronized first check see a fully
     * constructed object.
     */
    public static UpdateInfoL3Cache getInstance() {
        if (INSTANCE == null) {
            synchronized (UpdateInfoL3Cache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UpdateInfoL3Cache();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Synchronized on the singleton, so reads and writes from different threads do not interleave.
     */
    public synchronized LeastUpdateInfo getCache() {
        return mCache.getCache();
    }

    public synchronized boolean saveCache(LeastUpdateInfo updateInfo) {
        return mCache.saveCache(updateInfo);
    }

    public void clear() {
        mCache.clear();
    }

    /**
     * First layer: one copy kept in a field, lost when the process ends.
     */
    public static class UpdateInfoInnerMemoryCache implements Cache<LeastUpdateInfo> {

        private static final String NAME = "UpdateInfoInnerMemoryCache";
        private LeastUpdateInfo mRealCache;

        @Override
        public LeastUpdateInfo getCache() {
            return mRealCache;
        }

        @Override
        public boolean saveCache(LeastUpdateInfo updateInfo) {
            // Stores a clone so that later changes to the caller's object, such as setRead, do not
            // alter the cached entry; returns false only if cloning produced null.
            mRealCache = (LeastUpdateInfo) updateInfo.clone();
            return mRealCache != null;
        }

        @Override
        public void clear() {
            mRealCache = null;
        }

        @Override
        public String getName() {
            return NAME;
        }
    }

    /**
     * Second layer: one SharedPreferences file with one key per field, kept across process
     * restarts.
     */
    public static class UpdateInfoPersistenceCache implements Cache<LeastUpdateInfo> {

        private static final String NAME = "TokenPersistenceCache";
        public static final String SP_NAME = "UPDATE_INFO_CACHE";
        private static final String SP_KEY_VERSION_CODE = "version_code";
        private static final String SP_KEY_VERSION_NAME = "version_name";
        private static final String SP_KEY_IS_READ = "is_read";
        private static final String SP_KEY_PRIORITY = "priority";
        private static final String SP_KEY_URL = "url";
        private static final String SP_KEY_FILENAME = "filename";
        private static final String SP_KEY_DESCRIPTION = "description";

        private Context mContext;
        private SharedPreferences mSharedPreferences;

        public UpdateInfoPersistenceCache(Context context) {
            mContext = context;
            mSharedPreferences = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }


        /**
         * Never returns null. With nothing stored it builds an object with versionCode and
         * priority -1, isRead false and null strings, so callers must check for those defaults
         * rather than for null.
         */
        @Override
        public LeastUpdateInfo getCache() {
            int versionCode = mSharedPreferences.getInt(SP_KEY_VERSION_CODE, -1);
            String versionName = mSharedPreferences.getString(SP_KEY_VERSION_NAME, null);
            boolean isRead = mSharedPreferences.getBoolean(SP_KEY_IS_READ, false);
            int priority = mSharedPreferences.getInt(SP_KEY_PRIORITY, -1);
            String url = mSharedPreferences.getString(SP_KEY_URL, null);
            String filename = mSharedPreferences.getString(SP_KEY_FILENAME, null);
            String description = mSharedPreferences.getString(SP_KEY_DESCRIPTION, null);
            return new LeastUpdateInfo(versionCode, versionName, isRead, priority, url, filename, description);
        }

        @Override
        public boolean saveCache(LeastUpdateInfo updateInfo) {
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            edit.putInt(SP_KEY_VERSION_CODE, updateInfo.versionCode);
            edit.putString(SP_KEY_VERSION_NAME, updateInfo.versionName);
            edit.putBoolean(SP_KEY_IS_READ, updateInfo.isRead);
            edit.putInt(SP_KEY_PRIORITY, updateInfo.priority);
            edit.putString(SP_KEY_URL, updateInfo.url);
            edit.putString(SP_KEY_FILENAME, updateInfo.filename);
            edit.putString(SP_KEY_DESCRIPTION, updateInfo.description);
            // apply writes to disk asynchronously, so true only means the edit was queued.
            edit.apply();
            return true;
        }

        @Override
        public void clear() {
            // Removes every key in this preferences file.
            mSharedPreferences.edit().clear().apply();
        }

        @Override
        public String getName() {
            return NAME;
        }
    }


    /**
     * Value type for one available update. It is Serializable so it can ride in Intent extras, and
     * Cloneable so the memory layer can keep its own copy. Only isRead can change after
     * construction.
     */
    public static class LeastUpdateInfo implements Cloneable, Serializable {
        private int versionCode;
        private String versionName;
        private boolean isRead;
        private int priority;
        private String url;
        private String filename;
        private String description;

        /**
         * Used for fresh server data; isRead starts as false.
         */
        public LeastUpdateInfo(int versionCode, String versionName, int priority, String url, String filename, String description) {
            this(versionCode, versionName, false, priority, url, filename, description);
        }

        public LeastUpdateInfo(int versionCode, String versionName, boolean isRead, int priority, String url, String filename, String description) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.isRead = isRead;
            this.priority = priority;
            this.url = url;
            this.filename = filename;
            this.description = description;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public boolean isRead() {
            return isRead;
        }

        public void setRead(boolean read) {
            isRead = read;
        }

        public int getPriority() {
            return priority;
        }

        public String getUrl() {
            return url;
        }

        public String getFilename() {
            return filename;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Shallow copy through Object.clone, which is enough because every field is a primitive or
         * a String. The catch cannot trigger while the class implements Cloneable.
         */
        @Override
        protected Object clone() {
            LeastUpdateInfo info = null;
            try {
                info = (LeastUpdateInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return info;
        }
    }

}
