// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by a registry): suggests places for a typed text, from the stand-in's list.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiIndex;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener mListener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    /**
     * Answers still to come are dropped.
     */
    public void destroy() {
        mListener = null;
    }

    /**
     * The answer comes later, on the main thread.
     */
    public void requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();
        for (PoiInfo place : PoiIndex.find(option.mKeyword, option.mCity, option.mCityLimit)) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = place.getName();
            info.address = place.getAddress();
            info.pt = place.getLocation();
            suggestions.add(info);
        }
        SuggestionResult result = new SuggestionResult(suggestions);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetSuggestionResult(result);
                }
            }
        });
    }
}
