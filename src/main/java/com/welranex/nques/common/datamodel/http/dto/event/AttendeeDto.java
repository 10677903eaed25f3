package com.welranex.nques.common.datamodel.http.dto.event;

import com.welranex.nques.common.datamodel.http.dto.event.forum.SpeakerAndOrganizerDto;

/**
 * A speaker or organizer in an event list entry; the same member record a forum carries.
 */
public class AttendeeDto extends SpeakerAndOrganizerDto {
}
