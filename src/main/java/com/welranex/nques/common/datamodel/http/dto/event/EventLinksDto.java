package com.welranex.nques.common.datamodel.http.dto.event;

import java.util.List;

/**
 * For each asked question id, the event the question belongs to.
 */
public class EventLinksDto {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        /**
         * The question id.
         */
        private String id;
        private EventsDto rootLink;

        public String getId() {
            return id;
        }

        public EventsDto getRootLink() {
            return rootLink;
        }
    }
}
