/*
 * Pairs a popular search keyword with its usage count; both are set and read through plain
 * accessors.
 */
package com.welranex.nques.common.datamodel.http.dto.search;

public class SearchHotKeyWordDto {
    /**
     * keyword : 事件
     * useage : 3
     */

    private String keyword;
    private int useage;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getUseage() {
        return useage;
    }

    public void setUseage(int useage) {
        this.useage = useage;
    }
}
