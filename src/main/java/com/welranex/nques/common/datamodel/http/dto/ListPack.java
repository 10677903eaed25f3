package com.welranex.nques.common.datamodel.http.dto;

import java.util.List;

/**
 * One page of a list answer: the page's items and the total count the server holds. Gson
 * learns T from the concrete subclass (e.g. ArticleListDto extends ListPack<ArticleDto>).
 */
public class ListPack<T> {
    private List<T> items;
    private int totalCount;

    public List<T> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
