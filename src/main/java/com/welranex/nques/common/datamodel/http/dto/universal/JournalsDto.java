/*
 * Wraps the journal list in an items field, which is null when the response omits it, so iterate
 * only after a null check.
 */
package com.welranex.nques.common.datamodel.http.dto.universal;

import com.welranex.core.upload.RemoteFile;

import java.util.List;

/**
 * The journals shown in the question list.
 */
public class JournalsDto {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private String title;
        private RemoteFile cover;
        /**
         * Reads 0 when absent; cover is a RemoteFile and null when absent.
         */
        private int visitedCount;

        public String getTitle() {
            return title;
        }

        public RemoteFile getCover() {
            return cover;
        }

        public int getVisitedCount() {
            return visitedCount;
        }
    }
}
