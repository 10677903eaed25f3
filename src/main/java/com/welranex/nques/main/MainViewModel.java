/*
 * Keeps two LiveData values for the main page, both filled by requests sent through one HttpModel:
 * the hot search keywords and the total unread notice count. Each public method sends one request,
 * and its success callback sets the matching LiveData; a failure leaves the old value as it was.
 * getUnreadMsgCount also compares the new total with the previous one, and when the total went up
 * it starts NotifyWindowService with the newest unread notice as JSON. onCleared destroys the
 * HttpModel together with the ViewModel.
 */
package com.welranex.nques.main;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.welranex.core.ProxyApplication;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyDto;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyGroupDto;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyGroupListDto;
import com.welranex.nques.common.datamodel.http.dto.search.SearchHotKeyWordDto;
import com.welranex.nques.common.datamodel.http.dto.search.SearchHotKeyWordWrapDto;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.nques.main.notify.floatwindow.NotifyWindowService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scoped to the main page and shared by its four tabs: the number of unread notices, shown on
 * each tab's notification icon, and the hot search keywords of the search bars.
 */
public class MainViewModel extends ViewModel {

    /**
     * Null until the first successful count. getUnreadMsgCount reads that null as having no
     * earlier count, so the first load never starts a banner.
     */
    public final MutableLiveData<Integer> unreadMsgCount = new MutableLiveData<>();
    /**
     * Keeps its last value when the response body is null or the request fails.
     */
    public final MutableLiveData<List<SearchHotKeyWordDto>> searchHotKeyWords = new MutableLiveData<>();

    private final HttpModel mModel = new HttpModel();

    /**
     * Asks for the first five hot keywords.
     */
    public void getSearchHotKeyWords() {
        // Paging parameters: skip none and take at most five, which asks the server for the first
        // page of five keywords.
        Map<String, Object> map = new HashMap<>(2);
        map.put("SkipCount", 0);
        map.put("MaxResultCount", 5);
        mModel.get_search_hot_keyword(map, new ModelProxy.Response<SearchHotKeyWordWrapDto>() {
            @Override
            public void onSuccessful(SearchHotKeyWordWrapDto dto) {
                if (dto != null) {
                    searchHotKeyWords.setValue(dto.getItems());
                }
            }

            // An empty handler: observers get no signal on failure and keep the previous list.
            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Sums the unread counts of all notice groups.
     */
    public void getUnreadMsgCount() {
        mModel.get_notification_group(new ModelProxy.Response<NotifyGroupListDto>() {
            @Override
            public void onSuccessful(NotifyGroupListDto dto) {
                // count adds up the unread count of every group. newest keeps the latest
                // last-notification among the groups that still have unread notices.
                int count = 0;
                NotifyDto newest = null;
                if (dto != null && dto.getItems() != null) {
                    for (NotifyGroupDto group : dto.getItems()) {
                        count += group.getUnreadCount();
                        NotifyDto last = group.getLastNotification();
                        if (group.getUnreadCount() > 0 && (newest == null
                                || last.getCreationTime().compareTo(newest.getCreationTime()) > 0)) {
                            newest = last;
                        }
                    }
                }
                // A notice that came since the last count shows once as a banner over the current
                // screen.
                Integer before = unreadMsgCount.getValue();
                // Example: the previous total is 3 and the new total is 5, with a newest notice,
                // so a banner is shown. A previous total of null, or a change from 5 to 5 or from
                // 5 to 2, only stores the new value.
                if (before != null && count > before && newest != null) {
                    // The application context starts the service, so the call does not depend on
                    // any Activity being alive.
                    Context app = ProxyApplication.get();
                    app.startService(new Intent(app, NotifyWindowService.class)
                            .putExtra("type", 0).putExtra("msg", new Gson().toJson(newest)));
                }
                // Stored after the banner check, because the check must read the previous total
                // first.
                unreadMsgCount.setValue(count);
            }

            // Failures are ignored, so the badge keeps its last count.
            @Override
            public void onError(Throwable error) {
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The model is created for each ViewModel and is not shared, so it is ended together with
        // this ViewModel.
        mModel.destroy();
    }
}
