package com.welranex.core.disklrucache;

import android.content.Context;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.welranex.core.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 磁盘缓存：字符串按 key 存在应用缓存目录下，由 DiskLruCache 管理大小与淘汰。
 * One instance per process; every method is synchronized, so callers on any thread share it.
 */
public class DiskCacheProxy {

    private static final String CACHE_DIR_NAME = "disk_cache";
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;
    private static final long MAX_SIZE = 20L * 1024 * 1024;

    private static volatile DiskCacheProxy INSTANCE;

    private final File mDirectory;
    private DiskLruCache mDiskLruCache;

    private DiskCacheProxy(Context context) {
        mDirectory = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR_NAME);
    }

    public static DiskCacheProxy getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (DiskCacheProxy.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DiskCacheProxy(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Opens the cache on first use and again after delete().
     */
    private DiskLruCache getCache() throws IOException {
        if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
            mDiskLruCache = DiskLruCache.open(mDirectory, APP_VERSION, VALUE_COUNT, MAX_SIZE);
        }
        return mDiskLruCache;
    }

    /**
     * The stored text of the key, or null when nothing is stored or it cannot be read.
     */
    public synchronized String readStringCache(String key) {
        try {
            DiskLruCache.Value value = getCache().get(hashKey(key));
            return value == null ? null : value.getString(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the text under the key, replacing what was there. A null value removes the key.
     */
    public synchronized void writeCache(String key, String value) {
        if (value == null) {
            clearCache(key);
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = getCache().edit(hashKey(key));
            if (editor == null) {
                return;
            }
            editor.set(0, value);
            editor.commit();
            getCache().flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }

    public synchronized void clearCache(String key) {
        try {
            getCache().remove(hashKey(key));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every entry and the cache directory. The next read or write starts an empty cache.
     */
    public synchronized void delete() {
        try {
            getCache().delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mDiskLruCache = null;
    }

    /**
     * DiskLruCache keys must be [a-z0-9_-]{1,120}, while the callers use class names and paths, so
     * the key is stored as its MD5 in hex.
     */
    private static String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return StringUtils.bytes2HexString(digest.digest(StringUtils.standardPrint(key).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(StringUtils.standardPrint(key).hashCode()).replace('-', '_');
        }
    }
}
