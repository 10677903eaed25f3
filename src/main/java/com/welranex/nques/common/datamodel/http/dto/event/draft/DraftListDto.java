/*
 * A read-only row of the draft list: id identifies the draft, and title and displayTime are text
 * shown as received.
 */
package com.welranex.nques.common.datamodel.http.dto.event.draft;

/**
 * One entry of the user's draft list.
 */
public class DraftListDto {
    private String id;
    private String title;
    private String displayTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayTime() {
        return displayTime;
    }
}
