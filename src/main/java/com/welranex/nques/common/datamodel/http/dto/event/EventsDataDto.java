/*
 * Binds ListPack's element type to EventsDto, adding no members of its own.
 */
package com.welranex.nques.common.datamodel.http.dto.event;

import com.welranex.nques.common.datamodel.http.dto.ListPack;

public class EventsDataDto extends ListPack<EventsDto> {
}
