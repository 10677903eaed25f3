/*
 * Holds one calendar entry for an event: title, start and end time strings, id, type, an all-day
 * flag, a speaker list, four role flags and an rtServiceStatus code. Every member is a plain field
 * with accessors, and no time parsing or validation happens here. The role flags are separate
 * booleans, so any combination can be stored, from none of them to all four.
 */
package com.welranex.nques.common.datamodel.http.dto.event.forum;

import java.util.List;

public class CalendarForum {
    private String title;
    private String activityStartTime;
    private String activityEndTime;
    private String id;
    /**
     * Accessors for these flags are named isIsOrganizer, isIsSpeaker, isIsAttendee and
     * isIsCreator, after the field names.
     */
    private boolean isOrganizer;
    private boolean isSpeaker;
    private boolean isAttendee;
    private boolean isCreator;
    /**
     * A raw int; this class defines no constants for it and checks no range.
     */
    private int type;
    private List<SpeakerAndOrganizerDto> speakers;
    /**
     * Stored independently of the start and end strings; setting it does not change them.
     */
    private boolean allday;

    private int rtServiceStatus;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isIsOrganizer() {
        return isOrganizer;
    }

    public void setIsOrganizer(boolean isOrganizer) {
        this.isOrganizer = isOrganizer;
    }

    public boolean isIsSpeaker() {
        return isSpeaker;
    }

    public void setIsSpeaker(boolean isSpeaker) {
        this.isSpeaker = isSpeaker;
    }

    public boolean isIsAttendee() {
        return isAttendee;
    }

    public void setIsAttendee(boolean isAttendee) {
        this.isAttendee = isAttendee;
    }

    public boolean isIsCreator() {
        return isCreator;
    }

    public void setIsCreator(boolean isCreator) {
        this.isCreator = isCreator;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<SpeakerAndOrganizerDto> getSpeakers() {
        return speakers;
    }

    public void setSpeakers(List<SpeakerAndOrganizerDto> speakers) {
        this.speakers = speakers;
    }

    public boolean isAllday() {
        return allday;
    }

    public void setAllday(boolean allday) {
        this.allday = allday;
    }

    /**
     * Returns the same int as getRtServiceStatus despite the boolean-style name; both read
     * rtServiceStatus.
     */
    public int isRtServiceStatus() {
        return rtServiceStatus;
    }

    public int getRtServiceStatus() {
        return rtServiceStatus;
    }

    public void setRtServiceStatus(int rtServiceStatus) {
        this.rtServiceStatus = rtServiceStatus;
    }



}
