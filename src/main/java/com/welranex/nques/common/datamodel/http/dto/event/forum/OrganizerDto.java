/*
 * Subclass of SpeakerAndOrganizerDto that adds no fields or methods.
 */
package com.welranex.nques.common.datamodel.http.dto.event.forum;

public class OrganizerDto extends SpeakerAndOrganizerDto {

}
