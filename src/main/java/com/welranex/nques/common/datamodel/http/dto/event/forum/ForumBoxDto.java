package com.welranex.nques.common.datamodel.http.dto.event.forum;

/**
 * Answer of the forum lookup by id.
 */
public class ForumBoxDto {
    private ForumDto item;

    public ForumDto getItem() {
        return item;
    }
}
