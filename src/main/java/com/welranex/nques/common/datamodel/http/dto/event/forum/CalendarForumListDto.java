package com.welranex.nques.common.datamodel.http.dto.event.forum;

import com.welranex.nques.common.datamodel.http.dto.ListPack;

/**
 * Binds ListPack's element type to CalendarForum, adding no members of its own.
 */
public class CalendarForumListDto extends ListPack<CalendarForum> {
}
