/*
 * Plain mutable record of one streaming user: the numeric uid on the channel, plus account and
 * display values, all set through setters after construction. Each field is null until its setter
 * runs, or 0 for the two ints.
 */
package com.welranex.onlinemeeting.live.core;

/**
 * 主播信息：频道里一个推流用户的 uid、账号和展示信息。
 * Kept in LivingParams' broadcaster list and filled by LivingService.
 */
public class BroadCaster {
    private int uid;
    // 该用户共享屏幕流的 uid
    private int screenUid;
    private String clientId;
    private String userAccount;
    private String name;
    private String title;
    private String avatarUrl;

    public int getUid() {
        return uid;
    }

    /**
     * Identifies this user's own stream on the channel; a screen-share stream is given a separate
     * uid through setScreenUid.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Stored apart from uid so that both streams of the same user can be told apart.
     */
    public void setScreenUid(int screenUid) {
        this.screenUid = screenUid;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
