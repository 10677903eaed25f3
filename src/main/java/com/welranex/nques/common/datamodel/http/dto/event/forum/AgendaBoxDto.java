package com.welranex.nques.common.datamodel.http.dto.event.forum;

/**
 * Answer of the agenda lookup by id.
 */
public class AgendaBoxDto {
    private AgendaDto item;

    public AgendaDto getItem() {
        return item;
    }
}
