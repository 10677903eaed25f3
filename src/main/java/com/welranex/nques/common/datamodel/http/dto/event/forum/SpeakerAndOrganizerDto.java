package com.welranex.nques.common.datamodel.http.dto.event.forum;

/**
 * A forum member with a role (organizer, guest or speaker). It is an attendee record with the
 * forum id, the member's role type, e-mail and introduction added.
 */
public class SpeakerAndOrganizerDto extends AttendDto {
    private String activityId;
    private int type;
    private String email;
    private String introduction;

    public String getActivityId() {
        return activityId;
    }

    public int getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
