/*
 * Groups virtual background images into two collections, defaults and per-user images. Each is
 * wrapped in an Items holder with its own list and total count, filled and read through plain
 * accessors.
 */
package com.welranex.nques.common.datamodel.http.dto.rt;

import java.util.List;

public class VirtualBackgroundsPackDto {
    private Items defaults; // 默认的图片
    private Items users; // 指定用户的图片

    public Items getDefaults() {
        return defaults;
    }

    public void setDefaults(Items defaults) {
        this.defaults = defaults;
    }

    public Items getUsers() {
        return users;
    }

    public void setUsers(Items users) {
        this.users = users;
    }

    public static class Items {
        private List<VirtualBackgroundDto> items;
        /**
         * Stored as received and not derived from items, so it may differ from items.size().
         */
        private int totalCount;

        public List<VirtualBackgroundDto> getItems() {
            return items;
        }

        public void setItems(List<VirtualBackgroundDto> items) {
            this.items = items;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }
    }
}
