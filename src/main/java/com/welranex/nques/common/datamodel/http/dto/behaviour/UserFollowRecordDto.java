package com.welranex.nques.common.datamodel.http.dto.behaviour;

import java.util.List;

/**
 * The current user's behaviour records for the asked ids and type. Callers only test whether a
 * record exists, so the records are kept as parsed.
 */
public class UserFollowRecordDto {
    private List<Object> items;

    public List<Object> getItems() {
        return items;
    }
}
