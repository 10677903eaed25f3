/*
 * Records whether certain pages have been entered by storing strings under fixed keys in the disk
 * cache reached through the application-wide proxy; a missing or empty value means the page was
 * never entered.
 */
package com.welranex.nques.common.cache;

import android.text.TextUtils;

import com.welranex.core.ProxyApplication;
import com.welranex.core.disklrucache.DiskCacheProxy;

/**
 * 本地磁盘缓存服务实现
 */
public class DiskCacheManager {

    //页面进入过记录常量
    public static final String CACHE_KEY_CHOOSE_IDENTITY_PAGE="cache_key_choose_identity_page";
    public static final String CACHE_KEY_CERTIFICATION_PAGE="cache_key_certification_page";

    /**
     * 获取页面缓存信息
     * @param key
     * @return
     */
    public static String getCache(String key){
        // An empty or null key returns null without reading disk, which isPageNeverEntered then
        // reads as never entered.
        if (TextUtils.isEmpty(key)){
            return null;
        }
        return DiskCacheProxy.getInstance(ProxyApplication.get()).readStringCache(key);
    }

    /**
     * 写页面缓存信息
     * @param key
     * @param entity
     */
    public static void saveCache(String key,String entity){
        if (TextUtils.isEmpty(key)){
            return;
        }
        DiskCacheProxy.getInstance(ProxyApplication.get()).writeCache(key,entity);
    }

    /**
     * 判断页面是否曾经进入过
     * @param key
     * @return
     */
    public static boolean isPageNeverEntered(String key){
       return TextUtils.isEmpty(getCache(key));
    }

    /**
     * 清除页面是否进入过标志位
     */
    public static void clearPageEnteredMark(){
        // Writes empty strings instead of removing entries, and isPageNeverEntered counts empty as
        // unvisited, so both pages read as never entered afterwards.
        saveCache(CACHE_KEY_CHOOSE_IDENTITY_PAGE,"");
        saveCache(CACHE_KEY_CERTIFICATION_PAGE,"");
    }
}
