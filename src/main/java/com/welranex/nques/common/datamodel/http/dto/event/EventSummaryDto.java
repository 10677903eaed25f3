/*
 * Holds three int counters with plain getters and setters and no logic. Each counter defaults to 0
 * until it is set.
 */
package com.welranex.nques.common.datamodel.http.dto.event;

public class EventSummaryDto {
    private int conferenceCount;
    private int webinarCount;
    /**
     * Stored as given; nothing here derives it from conferenceCount plus webinarCount or checks it
     * against them.
     */
    private int totalCount;


    public int getConferenceCount() {
        return conferenceCount;
    }

    public void setConferenceCount(int conferenceCount) {
        this.conferenceCount = conferenceCount;
    }

    public int getWebinarCount() {
        return webinarCount;
    }

    public void setWebinarCount(int webinarCount) {
        this.webinarCount = webinarCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
