/*
 * Backs the search screen. It runs keyword searches through an HttpModel, fetches hot keywords and
 * keeps a small search history on disk, and it publishes every outcome through LiveData fields
 * that the UI observes. setModel must be called before search or getSearchHotKeyWords, because
 * both use the model directly. handleResults flattens the search reply into one list, holding
 * either one type in full or every type capped per group. loadSearchHistoryData, saveSearch and
 * clearSearchHistory share the history queue and the lazily built Gson, so history should be
 * loaded before saving; otherwise saveSearch starts a new queue and overwrites the cache with it.
 */
package com.welranex.nques.search;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welranex.core.ProxyApplication;
import com.welranex.core.disklrucache.DiskCacheProxy;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.datamodel.http.dto.search.SearchHotKeyWordDto;
import com.welranex.nques.common.datamodel.http.dto.search.SearchHotKeyWordWrapDto;
import com.welranex.nques.common.datamodel.http.dto.search.SearchResultDataDto;
import com.welranex.nques.common.datamodel.http.dto.search.SearchResultDto;
import com.welranex.nques.common.http.HttpModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class SearchViewModel extends ViewModel {
    /**
     * Set through setModel. search and getSearchHotKeyWords call it without a null check, and
     * onCleared destroys it.
     */
    private HttpModel model;
    public MutableLiveData<Throwable> loadEventsError = new MutableLiveData<>();
    public MutableLiveData<List<SearchResultDto>> loadEventsSuccess = new MutableLiveData<>();

    public static final String SEARCH_HISTORY_CACHE_KEY = "search_history_cache";

    /**
     * Cap on saved history entries; saveSearch drops the oldest entry once a sixth distinct
     * keyword is added.
     */
    public static final int MAX_SEARCH_HISTORY_SIZE = 5;
    /**
     * Per-type cap in the all-types result. SearchAllTypeAdapter compares each group's item count
     * with it to decide whether to show its more link.
     */
    public static final int MAX_SEARCH_GROUP_SIZE = 3;

    /**
     * FIFO of past keywords with the oldest at the head; it stays null until loadSearchHistoryData
     * finds cached JSON or saveSearch creates it.
     */
    protected Queue<String> searchCacheHistoryList;
    public MutableLiveData<Queue<String>> searchCacheHistoryLiveData = new MutableLiveData<>();

    //搜索关键字点击事件
    public MutableLiveData<String> searchKeywordClick = new MutableLiveData<>();

    //热搜关键字列表
    public MutableLiveData<List<SearchHotKeyWordDto>> searchHotKeyWords = new MutableLiveData<>();

    /**
     * Built on first use by loadSearchHistoryData or saveSearch, then reused both to parse and to
     * write the history JSON.
     */
    private Gson mGson;

    public void setModel(HttpModel model) {
        this.model = model;
    }

    public void search(Map<String, Object> params) {
        if (params == null) {
            return;
        }

        // The callback reads params again to pick the result type, so the map must still hold the
        // same Types value when the reply arrives.
        model.get_search(params, new ModelProxy.Response<SearchResultDataDto>() {
            @Override
            public void onSuccessful(SearchResultDataDto searchResultDataDto) {
                if (searchResultDataDto == null) {
                    // A null body posts null rather than an empty list, so observers must handle
                    // both.
                    loadEventsSuccess.postValue(null);
                    return;
                }

                // A request without a Types key is treated as an all-types search.
                int type = SearchResultDto.TYPE_ALL;
                if (params.containsKey("Types")) {
                    type = (int) params.get("Types");
                }

                List<SearchResultDto> list = new ArrayList<>();
                switch (type) {
                    case SearchResultDto.TYPE_QUESTION:
                        //问题列表
                        handleResults(list, searchResultDataDto.fetchQuestionsResults(), -1);
                        break;
                    case SearchResultDto.TYPE_ANSWER:
                        //回答列表
                        handleResults(list, searchResultDataDto.fetchAnswersResults(), -1);
                        break;
                    case SearchResultDto.TYPE_EVENT:
                        //活动列表
                        handleResults(list, searchResultDataDto.fetchEventsResults(), -1);
                        break;
                    case SearchResultDto.TYPE_USER:
                        //人头列表
                        handleResults(list, searchResultDataDto.fetchUsersResults(), -1);
                        break;
                    // All-types order, also used for any unmatched type, is events, questions,
                    // answers, then users, each cut to MAX_SEARCH_GROUP_SIZE. For example, 5
                    // events and 2 users give 3 events followed by 2 users.
                    default:
                        handleResults(list, searchResultDataDto.fetchEventsResults(), MAX_SEARCH_GROUP_SIZE);
                        handleResults(list, searchResultDataDto.fetchQuestionsResults(), MAX_SEARCH_GROUP_SIZE);
                        handleResults(list, searchResultDataDto.fetchAnswersResults(), MAX_SEARCH_GROUP_SIZE);
                        handleResults(list, searchResultDataDto.fetchUsersResults(), MAX_SEARCH_GROUP_SIZE);
                        break;
                }

                loadEventsSuccess.postValue(list);
            }

            @Override
            public void onError(Throwable e) {
                loadEventsError.postValue(e);
            }
        });
    }

    public void getSearchHotKeyWords(){
        // Requests the first page of hot keywords: it skips none and takes at most five.
        Map<String,Object> map = new HashMap<>(2);
        map.put("SkipCount",0);
        map.put("MaxResultCount",5);


        model.get_search_hot_keyword(map, new ModelProxy.Response<SearchHotKeyWordWrapDto>() {
            @Override
            public void onSuccessful(SearchHotKeyWordWrapDto dto) {
                if(dto != null){
                    searchHotKeyWords.setValue(dto.getItems());
                }
            }

            // Errors are dropped, so searchHotKeyWords keeps its previous value.
            @Override
            public void onError(Throwable t) {

            }
        });
    }

    /**
     * Appends results to list, capped as the inner comment says. For example, 5 results with
     * maxSize 3 add items 0 to 2, while 2 results add both. A null list or empty results adds
     * nothing.
     */
    private <T> void handleResults(List<T> list, List<T> results, int maxSize) {
        if (list == null || DataUtils.isEmpty(results)) {
            return;
        }

        //最多取 maxSize 条，-1 表示不限制
        if (DataUtils.getSize(results) > maxSize && -1 != maxSize) {
            list.addAll(results.subList(0, maxSize));
        } else {
            list.addAll(results);
        }
    }

    public void loadSearchHistoryData() {
        String cacheJson = DiskCacheProxy.getInstance(ProxyApplication.get()).readStringCache(SEARCH_HISTORY_CACHE_KEY);
        if (!TextUtils.isEmpty(cacheJson)) {
            if (mGson == null) {
                mGson = new GsonBuilder().create();
            }
            // The cached JSON is parsed as a LinkedList, so the queue keeps the saved
            // oldest-to-newest order for later offer and poll calls.
            searchCacheHistoryList = mGson.fromJson(cacheJson, new TypeToken<LinkedList<String>>() {
            }.getType());
            searchCacheHistoryLiveData.postValue(searchCacheHistoryList);
        } else {
            // An empty cache posts null but leaves any in-memory queue untouched.
            searchCacheHistoryLiveData.postValue(null);
        }
    }

    public void saveSearch(String search) {
        if (searchCacheHistoryList == null) {
            searchCacheHistoryList = new LinkedList<>();
        }
        // Empty keywords and keywords already in the queue are ignored; a repeat is not moved to
        // the newest position.
        if (!TextUtils.isEmpty(search) && !searchCacheHistoryList.contains(search)) {
            searchCacheHistoryList.offer(search);
            // Example: with [a, b, c, d, e] saved, adding f gives [b, c, d, e, f].
            if (searchCacheHistoryList.size() > MAX_SEARCH_HISTORY_SIZE)
                searchCacheHistoryList.poll();
            // Posts the same queue instance that later saves and clears go on to mutate.
            searchCacheHistoryLiveData.postValue(searchCacheHistoryList);

            if (mGson == null) {
                mGson = new GsonBuilder().create();
            }
            // Each accepted save rewrites the whole queue to the cache as JSON.
            DiskCacheProxy.getInstance(ProxyApplication.get()).writeCache(SEARCH_HISTORY_CACHE_KEY,
                    mGson.toJson(searchCacheHistoryList));
        }

    }

    public void clearSearchHistory() {
        // With no history in memory there is no disk write either, so a cached history that was
        // never loaded stays on disk.
        if (searchCacheHistoryList == null || searchCacheHistoryList.size() == 0) {
            return;
        }
        searchCacheHistoryList.clear();
        searchCacheHistoryLiveData.postValue(searchCacheHistoryList);
        // Writing an empty string makes the next loadSearchHistoryData post null.
        DiskCacheProxy.getInstance(ProxyApplication.get()).writeCache(SEARCH_HISTORY_CACHE_KEY,
                "");
    }

    public void notifySearchKeywordClick(String keyword) {
        // Empty keywords are not posted.
        if (!TextUtils.isEmpty(keyword)) {
            searchKeywordClick.postValue(keyword);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the model when the ViewModel is discarded; the model stays null if setModel was
        // never called.
        if (this.model != null) {
            this.model.destroy();
        }
    }
}
