package com.welranex.nques.common.datamodel.http.dto.rt;

/**
 * Tokens for joining a live channel. uid is the numeric RTC user id as text; role is
 * LivingService.ROLE_BROADCASTER (1) for a broadcaster.
 */
public class RtToken {
    private String channel;
    private String uid;
    private int role;
    private String token;
    private String rtmToken;

    public String getChannel() {
        return channel;
    }

    public String getUid() {
        return uid;
    }

    public int getRole() {
        return role;
    }

    public String getToken() {
        return token;
    }

    public String getRtmToken() {
        return rtmToken;
    }
}
