/*
 * Keeps the latest ad data in memory, preloads the ad page into a global web view, and gives each
 * listener the ads active for its position. updateAdData filters incoming ads to the supported
 * positions and copies each ad's last-shown time from the disk cache, matched by id.
 * updateAdLastTimeToShow stamps the current time and writes the whole in-memory data back under
 * the same cache key. init must run before preload, and getWelranexH5Web must run before
 * attachActivity or detachActivity.
 */
package com.welranex.nques.common.web;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.google.gson.Gson;
import com.welranex.core.disklrucache.DiskCacheProxy;
import com.welranex.core.jsbridge.BridgeWebViewClient;
import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.datamodel.http.dto.basic.user.AdsDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A process-wide singleton holding two H5 views: the preloaded global one and a per-activity one
 * from getWelranexH5Web. getInstance is not synchronized, so call it from one thread.
 */
public class WelranexAdHelper {
    private static WelranexAdHelper INSTANCE;

    public static final String KEY_HOME = "HomeModal";
    public static final String KEY_HOME_TOP = "HomeTopBanner";

    /**
     * Only positions listed here survive the filter in updateAdData and get listener
     * notifications; KEY_HOME_TOP is not listed.
     */
    private final String[] AVAILABLE_KEYS = new String[]{
            KEY_HOME
    };

    private WelranexH5Web globalWelranexH5Web;
    private WelranexH5Web welranexH5Web;
    private String url;
    /**
     * Set by updateAdData even when the data is null or empty; updateAdLastTimeToShow does nothing
     * while this is null.
     */
    private AdsDto cache;
    /**
     * One listener per position; registering again for the same position replaces the earlier one.
     */
    private Map<String, OnAcceptAdListener> listeners = new HashMap<>();

    public static WelranexAdHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WelranexAdHelper();
        }
        return INSTANCE;
    }

    private WelranexAdHelper () {
    }

    public void init (Context context) {
        // 不要使用Activity的Context做初始化，会导致内存泄漏的
        globalWelranexH5Web = new WelranexH5Web(context);
    }

    public void preload (String url, BridgeWebViewClient.OnLoadResultListener onLoadResultListener) {
        this.url = url;
        // init must have run, or globalWelranexH5Web is null here.
        globalWelranexH5Web.loadUrl(WelranexH5Web.addVersion(url));
        // The listener is one-shot: it is removed after the first success or error, so later loads
        // in this web view do not report to the caller. The caller's listener must not be null.
        globalWelranexH5Web.setOnLoadResultListener(new BridgeWebViewClient.OnLoadResultListener() {
            @Override
            public void onLoadSuccess () {
                onLoadResultListener.onLoadSuccess();
                globalWelranexH5Web.setOnLoadResultListener(null);
            }

            @Override
            public void onLoadError () {
                onLoadResultListener.onLoadError();
                globalWelranexH5Web.setOnLoadResultListener(null);
            }
        });
    }

    /**
     * getWelranexH5Web must have been called first, otherwise welranexH5Web is null.
     */
    public void attachActivity (Lifecycle lifecycle) {
        welranexH5Web.setLifecycle(lifecycle);
    }

    public void detachActivity (Lifecycle lifecycle) {
        // Clears the lifecycle and load listener before dropping the reference, so the helper no
        // longer refers to the web view made for that activity.
        welranexH5Web.setLifecycle(null);
        welranexH5Web.setOnLoadResultListener(null);
        welranexH5Web = null;
    }

    public WelranexH5Web getWelranexH5Web (Context context) {
        // Each call creates a new web view and replaces the previous reference, so attachActivity
        // and detachActivity act only on the latest one.
        welranexH5Web = new WelranexH5Web(context);

        // 广告页面设置全透明
        welranexH5Web.setBackgroundColor(Color.TRANSPARENT);
        if (welranexH5Web.getBackground() != null) {
            welranexH5Web.getBackground().setAlpha(0);
        }
        welranexH5Web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        return welranexH5Web;
    }

    public String getUrl () {
        return url;
    }

    public void updateAdData (Context context, AdsDto adsDto) {
        cache = adsDto;

        if (adsDto == null || adsDto.getItems() == null || adsDto.getItems().size() == 0) {
            // 没有可用广告数据，清除缓存
            DiskCacheProxy.getInstance(context).clearCache(WelranexAdHelper.class.getName());
            return;
        }

        // 同步覆盖最后一次公告展示的时间到最新的广告数据
        String oldData = DiskCacheProxy.getInstance(context).readStringCache(WelranexAdHelper.class.getName());

        try {
            // 过滤掉不支持的广告位
            adsDto.getItems().removeIf(item -> !isAvailableAd(item.getPosition()));

            if (!StringUtils.isEmpty(oldData)) {
                Gson gson = new Gson();
                AdsDto old = null;
                try {
                    old = gson.fromJson(oldData, AdsDto.class);
                } catch (Exception e) {
                    Log.w(WelranexAdHelper.class.getSimpleName(), "Failed to parse cached ad data", e);
                }
                // Example: the disk cache holds ad id 7, last shown at time T. New data with ids 7
                // and 9 ends with 7 carrying T, while 9 keeps the value it arrived with.
                if (old != null && old.getItems() != null && old.getItems().size() > 0) {
                    for (AdsDto.ItemsDto item : old.getItems()) {
                        copyLastTimeToShowFromOldAd(adsDto, item);
                    }
                }
            }


            // 通知监听者有广告更新
            for (String key : AVAILABLE_KEYS) {
                if (listeners.containsKey(key)) {
                    OnAcceptAdListener listener = listeners.get(key);

                    if (listener != null) {
                        // Listeners get only the ads active at this moment, which may be an empty
                        // list.
                        listener.onAcceptAd(findActiveAdsByKey(adsDto, key));
                    }
                }
            }
        } catch (Exception ignore) {
        }

    }

    public void updateAdLastTimeToShow (Context context, String position) {
        if (cache == null) return;

        List<AdsDto.ItemsDto> toUpdates = findActiveAdsByKey(cache, position);
        long now = System.currentTimeMillis();

        for (AdsDto.ItemsDto toUpdate : toUpdates) {
            toUpdate.setLastTimeToShow(now);
        }

        // The whole data set, across all positions, is written, so the next updateAdData can read
        // these times back.
        DiskCacheProxy.getInstance(context).writeCache(WelranexAdHelper.class.getName(), new Gson().toJson(cache));
    }

    private List<AdsDto.ItemsDto> findActiveAdsByKey (AdsDto data, String key) {
        List<AdsDto.ItemsDto> result = new ArrayList<>();

        // data.getItems() must not be null here.
        for (AdsDto.ItemsDto item : data.getItems()) {
            if (item.getPosition() != null && item.getPosition().equals(key)) {
                Date startDate = DateUtils.PARSE_SERVER_FORMAT_TIME(item.getStartVisibleTime());
                Date endDate = DateUtils.PARSE_SERVER_FORMAT_TIME(item.getEndVisibleTime());

                // A time that parses to null leaves that side of the window open, and both bounds
                // are inclusive. Example: no start and an end tomorrow means the ad is active from
                // now until that end.
                long start = startDate == null ? Long.MIN_VALUE : startDate.getTime();
                long end = endDate == null ? Long.MAX_VALUE : endDate.getTime();
                long now = System.currentTimeMillis();

                if (now >= start && now <= end) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    private boolean isAvailableAd (String key) {
        // Null or empty positions are never supported.
        if (StringUtils.isEmpty(key)) {
            return false;
        }

        for (String k : AVAILABLE_KEYS) {
            if (key.equals(k)) {
                return true;
            }
        }

        return false;
    }

    private void copyLastTimeToShowFromOldAd (AdsDto data, AdsDto.ItemsDto oldAd) {
        for (AdsDto.ItemsDto item : data.getItems()) {
            // Every new item with a matching id gets the old time, not only the first.
            if (item.getId() == oldAd.getId()) {
                item.setLastTimeToShow(oldAd.getLastTimeToShow());
            }
        }

    }

    public interface OnAcceptAdListener {
        void onAcceptAd (List<AdsDto.ItemsDto> ads);
    }
    public void registerOnAcceptAdListener (String position, OnAcceptAdListener listener) {
        if (listeners == null || StringUtils.isEmpty(position) || listener == null) return;
        // Empty positions and null listeners are ignored.
        listeners.put(position, listener);
    }

    public void unRegisterOnAcceptAdListener (String position) {
        if (listeners == null) return;
        listeners.remove(position);
    }
}
