package com.welranex.nques.common.datamodel.http.dto.ques.trace;

import java.util.List;

/**
 * A list of traces without a total count.
 */
public class OddTraceListDto {
    private List<TraceDto> items;

    public List<TraceDto> getItems() {
        return items;
    }
}
