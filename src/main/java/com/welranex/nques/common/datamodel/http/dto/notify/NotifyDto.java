package com.welranex.nques.common.datamodel.http.dto.notify;

import com.welranex.nques.common.datamodel.http.dto.OwnerDto;

/**
 * 通知
 */
public class NotifyDto {
    private String title;
    private String message;
    private String tag;
    private String creationTime;
    /**
     * One of the names in EventType; it decides where a tap on the notice leads.
     */
    private String eventType;
    private EventDataDto eventData;
    private OwnerDto triggerUser;
    /**
     * Local only: SystemClock.elapsedRealtime when the banner was queued, -1 once it is done.
     */
    private long elapsedRealtime;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getTag() {
        return tag;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public String getEventType() {
        return eventType;
    }

    public EventDataDto getEventData() {
        return eventData;
    }

    public OwnerDto getTriggerUser() {
        return triggerUser;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    public void setElapsedRealtime(long elapsedRealtime) {
        this.elapsedRealtime = elapsedRealtime;
    }

    /**
     * dataKey is the id of the item the notice is about; eventSourceKey the id of what the event
     * made (e.g. the new answer to a question); message the item's text, e.g. the question's title.
     * activityType 0 is a forum, any other an online meeting.
     */
    public static class EventDataDto {
        private String dataKey;
        private String eventSourceKey;
        private String message;
        private int activityType;

        public String getDataKey() {
            return dataKey;
        }

        public String getEventSourceKey() {
            return eventSourceKey;
        }

        public String getMessage() {
            return message;
        }

        public int getActivityType() {
            return activityType;
        }
    }
}
