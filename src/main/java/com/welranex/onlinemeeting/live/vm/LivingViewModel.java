/*
 * Holds the live screen's UI state and posts it to observers through LiveData: the video list, the
 * active video, clean mode, the page index and the online and watched counters. Both video
 * callbacks keep a sorted copy (current user first, creator second), post the array as received
 * and then re-check which video is active. onCleanModeChanged flips clean mode unless the soft
 * keyboard was closed within the last 800 ms.
 */
package com.welranex.onlinemeeting.live.vm;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.VideoPools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LivingViewModel extends ViewModel {
    private VideoPools.Video mActiveVideo;
    private VideoPools.Video[] mVideos;
    private boolean mIsClean = false;
    private boolean mIsAudience = false;
    // 最新关闭输入栏的时间
    public long lastCloseSoftKeyboardTime = -1;
    public final MutableLiveData<VideoPools.Video> onActiveVideoChanged = new MutableLiveData<>();
    public final MutableLiveData<VideoPools.Video[]> onVideoCountChanged = new MutableLiveData<>();
    public final MutableLiveData<VideoPools.Video[]> onVideoDataChanged = new MutableLiveData<>();
    public final MutableLiveData<Integer> setPageIndex = new MutableLiveData<>();
    public final MutableLiveData<Integer> onPageSelected = new MutableLiveData<>();
    public final MutableLiveData<Boolean> onCleanModeChanged = new MutableLiveData<>();
    public final MutableLiveData<Integer> onOnlineCount = new MutableLiveData<>();
    public final MutableLiveData<Integer> onWatchedCount = new MutableLiveData<>();

    public void onUserCountChanged(VideoPools.Video[] users) {
        mVideos = sortVideos(users);
        // Observers receive the array as passed in; only mVideos holds the sorted order.
        onVideoCountChanged.postValue(users);
        onActiveVideoChanged(users);
    }

    public void onVideoDataChanged(VideoPools.Video[] users) {
        mVideos = sortVideos(users);
        onVideoDataChanged.postValue(users);
        onActiveVideoChanged(users);
    }

    private void onActiveVideoChanged(VideoPools.Video[] users) {
        VideoPools.Video v = findActiveVideo(users);
        // Posts whenever an active video exists, or when one existed before and none does now, so
        // observers see it cleared. Repeated "none" results are not posted again.
        if (v != null || mActiveVideo != null) {
            mActiveVideo = v;
            onActiveVideoChanged.postValue(v);
        }
    }

    public void onPageSelected(int pageNo) {
        onPageSelected.postValue(pageNo);
    }

    public void setPageIndex(int index) {
        setPageIndex.postValue(index);
    }

    public void onCleanModeChanged() {
        // Example: keyboard closed at 5000 ms and a tap at 5600 gives a gap of 600 ≤ 800, so the
        // tap is ignored; at 6000 the mode flips.
        if (SystemClock.elapsedRealtime() - lastCloseSoftKeyboardTime <= 800) return; // 防止输入栏关闭时重复触发该事件
        // XOR with true flips the field and passes the new value in one step.
        onCleanModeChanged.postValue(mIsClean ^= true);
    }

    public void onOnlineCount(int count) {
        onOnlineCount.postValue(count);
    }

    public void onWatchedCount(int count) {
        onWatchedCount.postValue(count);
    }

    /**
     * Returns the first video flagged active, or null for a null array or when none is active.
     */
    private VideoPools.Video findActiveVideo(VideoPools.Video[] users) {
        if (users != null)
            for (VideoPools.Video u : users)
                if (u.isActive())
                    return u;
        return null;
    }

    /**
     * Arrays with zero or one element come back unchanged. The two early returns cover the orders
     * already correct. Otherwise the array is copied and reordered so self is first and creator
     * second. Example: for [A, B, C] with C as the current user and B as the creator, B is moved
     * to the front, giving [B, A, C], then C is moved to the front, giving [C, B, A].
     */
    public VideoPools.Video[] sortVideos(VideoPools.Video[] users) {
        if (users == null || users.length == 0 || users.length == 1) {
            return users;
        }
        // Start as the first two slots; the loop below replaces them when the current user or the
        // creator is found elsewhere.
        VideoPools.Video self = users[0];
        VideoPools.Video creator = users[1];
        // 自己在首位且主播在第二位
        if (self.getUserAccount() != null && self.getUserAccount().equals(UserL3Cache.getInstance().getUserId())
                && creator.getUserAccount() != null && LivingParams.getInstance().getCreator() != null && creator.getUserAccount().equals(LivingParams.getInstance().getCreator().getId())) {
            return users;
        }
        // 自己即主播且在首位
        if (self.getUserAccount() != null && self.getUserAccount().equals(UserL3Cache.getInstance().getUserId())
                && self.getUserAccount() != null && LivingParams.getInstance().getCreator() != null && self.getUserAccount().equals(LivingParams.getInstance().getCreator().getId())) {
            return users;
        }
        for (VideoPools.Video user : users) {
            if (user.getUserAccount() != null && user.getUserAccount().equals(UserL3Cache.getInstance().getUserId())) {
                self = user;
            }
            if (user.getUserAccount() != null && LivingParams.getInstance().getCreator() != null && user.getUserAccount().equals(LivingParams.getInstance().getCreator().getId())) {
                creator = user;
            }
        }
        if ((self == null && creator == null)
                || self == null && users[0] == creator
                || creator == null && users[0] == self) {
            return users;
        }
        // 自己排在最前，其次是主播
        List<VideoPools.Video> pools = new ArrayList<>(Arrays.asList(users));
        // When the current user is the creator, only that one video is moved to the front.
        if (self == creator && self != null) {
            pools.remove(self);
            pools.add(0, self);
        } else {
            if (creator != null) {
                pools.remove(creator);
                pools.add(0, creator);
            }
            if (self != null) {
                pools.remove(self);
                pools.add(0, self);
            }
        }
        // Returns a new array, so the caller's array is not reordered.
        return pools.toArray(new VideoPools.Video[pools.size()]);
    }

    public boolean isCleanMode() {
        return mIsClean;
    }

    public void setCleanMode(boolean mode) {
        mIsClean = mode;
    }

    public boolean isAudience() {
        return mIsAudience;
    }

    public void setAudience(boolean mIsAudience) {
        this.mIsAudience = mIsAudience;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
