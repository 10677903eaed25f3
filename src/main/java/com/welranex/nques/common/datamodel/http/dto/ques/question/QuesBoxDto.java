/*
 * Bundles one QuesDto with related data: a list of TraceDto, an EventsDto and a ParentLinkDto.
 * Access goes through plain getters and setters with no logic or validation.
 */
package com.welranex.nques.common.datamodel.http.dto.ques.question;

import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.datamodel.http.dto.ques.trace.TraceDto;

import java.util.List;

/**
 * @see QuesDto 的box dto
 */
public class QuesBoxDto {
    private QuesDto       question;
    /**
     * Read and written through getTrace and setTrace, so calling code uses the trace name while
     * the field itself is called links.
     */
    private List<TraceDto> links;
    private EventsDto      eventLink;
    private ParentLinkDto  parentLink;

    public QuesDto getQuestion() {
        return question;
    }

    public void setQuestion(final QuesDto question) {
        this.question = question;
    }

    public List<TraceDto> getTrace() {
        return links;
    }

    public void setTrace(final List<TraceDto> links) {
        this.links = links;
    }

    public EventsDto getEventLink() {
        return eventLink;
    }

    public void setEventLink(final EventsDto eventLink) {
        this.eventLink = eventLink;
    }

    public ParentLinkDto getParentLink() {
        return parentLink;
    }

    public void setParentLink(final ParentLinkDto parentLink) {
        this.parentLink = parentLink;
    }
}
