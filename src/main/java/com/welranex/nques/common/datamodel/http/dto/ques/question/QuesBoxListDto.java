/*
 * Extends ListPack over QuesBoxDto elements and adds one list of ForumDto.
 */
package com.welranex.nques.common.datamodel.http.dto.ques.question;

import com.welranex.nques.common.datamodel.http.dto.ListPack;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumDto;

import java.util.List;

public class QuesBoxListDto extends ListPack<QuesBoxDto> {
    /**
     * Stored as eventItems but read and written only through getForums and setForums.
     */
    private List<ForumDto> eventItems;

    public List<ForumDto> getForums() {
        return eventItems;
    }

    public void setForums(final List<ForumDto> eventItems) {
        this.eventItems = eventItems;
    }
}
