package com.welranex.nques.common.datamodel.http.dto.notify;

/**
 * 通知组; an entry of NotifyGroupListDto: the notices of one type, how many of them are unread, and
 * the newest of them (null when the group is empty).
 */
public class NotifyGroupDto {
    private int type;
    private int unreadCount;
    private NotifyDto lastNotification;

    public int getType() {
        return type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public NotifyDto getLastNotification() {
        return lastNotification;
    }
}
