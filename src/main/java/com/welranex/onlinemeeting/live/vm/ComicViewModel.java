/*
 * Runs the raise-hand flow for a live channel: requests go through an injected HttpModel, RTM
 * signals are forwarded as LiveData events, and a local list of raise-hand items is kept with a
 * connection status on each item. setModel must be called before any request method. getComicList
 * replaces mData and calls updateData, which drops items whose uid has no video, then recomputes
 * each item's status. postAgreeUMic stores a pending id and time, which updateData uses for the
 * CONNECTING state and its 25 s timeout. Results go out through postValue, so callbacks may arrive
 * on any thread.
 */
package com.welranex.onlinemeeting.live.vm;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.datamodel.http.dto.rt.RaisehandDto;
import com.welranex.nques.common.datamodel.http.dto.rt.RtToken;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.VideoPools;
import com.welranex.onlinemeeting.live.rtm.Protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComicViewModel extends ViewModel {
    /**
     * Local statuses that updateData writes into each item through setLocalStatus.
     */
    public static int UNCONNECT = 0;
    public static int CONNECTING = 1;
    public static int CONNECTED = 2;
    public final MutableLiveData<Integer> onUnreadCountChanged = new MutableLiveData<>();
    public final MutableLiveData<Boolean> onPostUMicResult = new MutableLiveData<>();
    public final MutableLiveData<Boolean> onPostDMicResult = new MutableLiveData<>();
    public final MutableLiveData<Void> onPostRejectUMic = new MutableLiveData<>();
    public final MutableLiveData<RtToken> onGetBroadcastToken = new MutableLiveData<>();
    public final MutableLiveData<RtToken> onGetAudienceToken = new MutableLiveData<>();
    public final MutableLiveData<List<RaisehandDto.Item>> onComicListResult = new MutableLiveData<>();
    public final MutableLiveData<Void> onAgreeUMic = new MutableLiveData<>();
    public final MutableLiveData<Integer> onUMic = new MutableLiveData<>();
    public final MutableLiveData<Integer> onDMic = new MutableLiveData<>();
    public final MutableLiveData<RaisehandDto.Item> onComicItem = new MutableLiveData<>();
    public final MutableLiveData<Protocol.RaisehandMessage> onComic = new MutableLiveData<>();
    public final MutableLiveData<Protocol.EndRaisehandMessage> onEndComic = new MutableLiveData<>();


    /**
     * Injected through setModel; every request method dereferences it, so it must be set first.
     */
    private HttpModel model;
    // 保存举手id
    private String raisehandId;
    // 举手列表
    private List<RaisehandDto.Item> mData = new ArrayList<>();
    /**
     * Elapsed-realtime mark and item id of the last agreed pickup; -1 and null mean nothing is
     * pending, which is what resetPending restores.
     */
    private long lastPendingTime = -1;
    private String lastPendingId = null;

    public void setModel(HttpModel model) {
        this.model = model;
    }

    public void postUMic(String channel, int uid) {
        model.post_raisehand(channel, uid, new ModelProxy.Response<Map<String, Object>>() {
            @Override
            public void onSuccessful(Map<String, Object> data) {
                // The server-assigned raise-hand id is kept so that postDMic deletes this same
                // request later.
                ComicViewModel.this.raisehandId = (String) data.get("id");
                ComicViewModel.this.onPostUMicResult.postValue(true);
            }

            @Override
            public void onError(Throwable e) {
                ComicViewModel.this.onPostUMicResult.postValue(false);
            }
        });
    }

    public void postDMic(String channel) {
        // Uses the raisehandId saved by the last successful postUMic.
        model.delete_pickup(channel, raisehandId, new ModelProxy.Response<List<RaisehandDto.Item>>() {
            @Override
            public void onSuccessful(List<RaisehandDto.Item> data) {
                ComicViewModel.this.onPostDMicResult.postValue(true);
            }

            @Override
            public void onError(Throwable e) {
                ComicViewModel.this.onPostDMicResult.postValue(false);
            }
        });
    }

    // 上麦信号
    public void receiveUMicResultFromRtm(Protocol.PickupHandMessage m) {
        onUMic.postValue(m.getUid());
    }

    // 下麦信号
    public void receiveDMicResultFromRtm(Protocol.CancelRaisehandMessage m) {
        onDMic.postValue(m.getUid());
    }

    /**
     * Same refresh_token request as getAudienceToken; the only difference is which LiveData gets
     * the token, and failure posts null.
     */
    public void getBroadcastToken(String channel, int uid) {
        model.refresh_token(channel, uid, new ModelProxy.Response<RtToken>() {
            @Override
            public void onSuccessful(RtToken data) {
                ComicViewModel.this.onGetBroadcastToken.postValue(data);
            }

            @Override
            public void onError(Throwable e) {
                ComicViewModel.this.onGetBroadcastToken.postValue(null);
            }
        });
    }

    public void getAudienceToken(String channel, int uid) {
        model.refresh_token(channel, uid, new ModelProxy.Response<RtToken>() {
            @Override
            public void onSuccessful(RtToken data) {
                ComicViewModel.this.onGetAudienceToken.postValue(data);
            }

            @Override
            public void onError(Throwable e) {
                ComicViewModel.this.onGetAudienceToken.postValue(null);
            }
        });
    }

    public void getComicList(String channel) {
        model.get_raisehand_list(channel, new ModelProxy.Response<List<RaisehandDto.Item>>() {
            @Override
            public void onSuccessful(List<RaisehandDto.Item> data) {
                // The count posted here is the raw server size; updateData posts it again after
                // items without video are removed.
                ComicViewModel.this.setUnreadCount(data == null ? 0 : data.size());
                // mData is cleared and refilled in place, so the list returned by getData stays
                // the same object.
                mData.clear();
                if (data != null)
                    mData.addAll(data);
                updateData();
            }

            @Override
            public void onError(Throwable e) {
                // null signals failure; mData keeps its previous contents.
                ComicViewModel.this.onComicListResult.postValue(null);
            }
        });
    }

    public void postAgreeUMic(String channel, String raisehandItemId) {
        // Marked before the request, so the item shows CONNECTING right away; updateData clears
        // the mark after 25 s or once the user is connected, and a failed request clears it at once.
        pending(raisehandItemId);
        model.post_pickup(channel, raisehandItemId, new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void data) {
                ComicViewModel.this.onAgreeUMic.postValue(data);
            }

            @Override
            public void onError(Throwable e) {
                // The mark is cleared only if no later postAgreeUMic has replaced it with another
                // id; updateData then drops the CONNECTING state at once.
                if (raisehandItemId != null && raisehandItemId.equals(lastPendingId)) {
                    resetPending();
                    updateData();
                }
            }
        });
    }

    /**
     * Success and failure both post null, so observers learn only that the request finished.
     */
    public void postRejectUMic(String channel, String raisehandItemId) {
        model.delete_pickup(channel, raisehandItemId, new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void data) {
                ComicViewModel.this.onPostRejectUMic.postValue(null);
            }

            @Override
            public void onError(Throwable e) {
                ComicViewModel.this.onPostRejectUMic.postValue(null);
            }
        });
    }

    // 漫评信号
    public void receiveComicFromRtm(Protocol.RaisehandMessage m) {
        onComic.postValue(m);
    }

    // 取消漫评信号
    public void receiveEndMICCFromRtm(Protocol.EndRaisehandMessage m) {
        onEndComic.postValue(m);
    }

    public void setUnreadCount(int count) {
        onUnreadCountChanged.postValue(count);
    }

    /**
     * 设置排队时间
     */
    private void pending(String id) {
        lastPendingId = id;
        lastPendingTime = SystemClock.elapsedRealtime();
        updateData();
    }

    /**
     * True only while the pending id still matches an item in mData; updateData uses this to
     * discard a mark whose item has left the list.
     */
    private boolean hasPending() {
        boolean has = false;
        for (RaisehandDto.Item item : mData) {
            if (lastPendingId != null && lastPendingId.equals(item.getId())) {
                has = true;
                break;
            }
        }
        return has;
    }

    private void resetPending() {
        lastPendingId = null;
        lastPendingTime = -1;
    }

    public void updateData() {
        if (!hasPending()) {
            resetPending();
        }
        // Collects the comic uids that have no entry in the video pools. If pools is null, every
        // comic uid counts as having no video.
        List<VideoPools.Video> pools = VideoPools.getInstance().getPools();

        int uids[] = LivingParams.getInstance().getComicUids();
        List<Integer> uidsWithoutVideo = new ArrayList<>();
        if (uids != null)
            for (int mUid : uids) {
                boolean isNotInVideoPools = true;
                if (pools != null) {
                    for (VideoPools.Video v : pools) {
                        if (v.getUid() == mUid) {
                            isNotInVideoPools = false;
                            break;
                        }
                    }
                }
                if (isNotInVideoPools) {
                    uidsWithoutVideo.add(mUid);
                }
            }
        // Removing through the iterator avoids a ConcurrentModificationException. The server-side
        // pickup is deleted as well, with no callback.
        Iterator<RaisehandDto.Item> iterator = mData.iterator();
        while (iterator.hasNext()) {
            RaisehandDto.Item item = iterator.next();
            if (uidsWithoutVideo.contains(item.getUid())) {
                iterator.remove();
                model.delete_pickup(item.getChannelId(), item.getId(), null);
            }
        }

        // Counts only the items that survived the filter above.
        setUnreadCount(mData != null ? mData.size() : 0);
        RaisehandDto.Item pendingItem = null;
        for (RaisehandDto.Item item : mData) {

            // Each item is reset first, so statuses are recomputed from scratch on every call.
            item.setLocalStatus(UNCONNECT);
            if (lastPendingId != null && item.getId().equals(lastPendingId)) {
                // Example: pending set at 100000 ms and now 120000 gives |−20000| ≤ 25000, so the
                // item is CONNECTING. At 130000, 30000 exceeds the window, so the request is
                // rejected and the mark cleared.
                long diff = lastPendingTime - SystemClock.elapsedRealtime();
                // 当前时间距离上次排队时间小于等于25s
                if (Math.abs(diff) <= 25 * 1000) {
                    // 设置为排队过渡态
                    item.setLocalStatus(CONNECTING);
                    pendingItem = item;
                } else {
                    // 超过25s，重置排队
                    postRejectUMic(LivingParams.getInstance().getChannel(), lastPendingId);
                    // Once reset, no later item in this loop can match the pending id.
                    resetPending();
                }
            }

            // A match is made on the item user's id against the video's account. CONNECTED
            // overrides a CONNECTING set just above, and it also ends the pending state.
            if (pools != null) {
                // 判断是否已经连接
                for (VideoPools.Video v : pools) {
                    if (!StringUtils.isEmpty(v.getUserAccount())) {
                        if (item.getUser().getId().equals(v.getUserAccount())) {
                            // 排队已连接时重置排队
                            if (lastPendingId != null && item.getId().equals(lastPendingId)) {
                                resetPending();
                            }
                            item.setLocalStatus(CONNECTED);
                        }
                    }
                }
            }
        }
        // onComicItem receives the item still inside its 25 s window, or null.
        onComicListResult.postValue(mData);
        onComicItem.postValue(pendingItem);
    }

    public List<RaisehandDto.Item> getData() {
        return mData;
    }

    /**
     * The injected model is destroyed here, so it must not be used after this ViewModel is
     * cleared.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (model != null)
            model.destroy();
    }
}
