package com.welranex.nques.common.datamodel.http.dto.event.forum;

/**
 * A member of one agenda item: a forum member with the topic and time of the member's part.
 */
public class AgendaUserDto extends SpeakerAndOrganizerDto {
    private String topic;
    private String startDT;
    private String endDT;

    public String getTopic() {
        return topic;
    }

    public String getStartDT() {
        return startDT;
    }

    public String getEndDT() {
        return endDT;
    }
}
