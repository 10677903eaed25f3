/*
 * Lazily created singleton that holds the current recorded session's state: the own numeric id,
 * channel name, creator and channel details. The service fills it through the setters after the
 * meeting fetch succeeds. The creator flag is worked out by comparing the cached signed-in user's
 * id with the creator's id. clear drops the instance, so the next getInstance call starts with
 * empty fields.
 */
package com.welranex.onlinemeeting.live.record;

import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.rt.Channel;

public class RecordParams {

    public static volatile RecordParams INSTANCE;

    private int ownId;
    private String channel;
    private OwnerDto creator;
    private boolean isCreator;
    private int userAccount;

    private Channel channelInfo;

    /**
     * private 构造
     */
    private RecordParams() {
    }


    /**
     * 获取 RecordParams 实例
     *
     * @return {@link RecordParams}
     */
    public static RecordParams getInstance() {
        if (INSTANCE == null) {
            synchronized (RecordParams.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RecordParams();
                }
            }
        }
        return INSTANCE;
    }

    public void init() {

    }

    public int getOwnId() {
        return ownId;
    }

    public synchronized void setOwnId(int ownId) {
        this.ownId = ownId;
    }

    /**
     * Reads the id from the cached signed-in user on each call rather than from a stored field.
     */
    public String getUserAccount() {
        return UserL3Cache.getInstance().getCache().getUserId();
    }

    public String getChannel() {
        return channel;
    }

    public synchronized void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isCreator() {
        return isCreator;
    }

    public void isCreator(OwnerDto creator) {
        // The flag is reset to false first, so a null creator leaves it false. Otherwise equality
        // of the cached user id with the creator id decides; for example, ids "a1" and "a1" give
        // true.
        isCreator = false;
        UserL3Cache.User user = UserL3Cache.getInstance().getCache();
        if (creator != null) {
            isCreator = user.getUserId().equals(creator.getId());
        }
    }

    public void isCreator(boolean creator) {
        this.isCreator = creator;
    }

    public void setCreator(OwnerDto creator) {
        this.creator = creator;
        // Recomputes the flag from the same creator, so the stored creator and the flag stay
        // consistent.
        isCreator(creator);
    }

    public OwnerDto getCreator() {
        return this.creator;
    }

    public void setChannelInfo(Channel channelInfo) {
        this.channelInfo = channelInfo;
    }

    public Channel getChannelInfo() {
        return this.channelInfo;
    }

    /**
     * 清空所有数据
     */
    public void clear() {
        INSTANCE = null;
    }
}
