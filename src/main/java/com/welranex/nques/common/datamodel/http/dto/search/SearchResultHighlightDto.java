/*
 * Turns the first stored title or content fragment into HTML by wrapping each occurrence of the
 * search keyword in a colored font tag. SearchResultDto calls these methods and falls back to
 * plain text when the result is empty.
 */
package com.welranex.nques.common.datamodel.http.dto.search;

import android.text.TextUtils;

import com.welranex.core.utils.DataUtils;

import java.util.List;

/**
 * 搜索结果-高亮字段
 */
public class SearchResultHighlightDto {

    /**
     * %1s is a string with minimum width 1, so a non-empty keyword is inserted unchanged.
     */
    public static final String REPLACE_HIGHLIGHT = "<font color=\"#F05022\">%1s</font>";

    private List<String> title;
    private List<String> content;

    public List<String> getTitle() {
        return title;
    }

    public void setTitle(List<String> title) {
        this.title = title;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    /**
     * 从数据中获取title的高亮字段，并把关键词包成高亮的html
     */
    public String fetchTitleHighlights(String keyWord){
        // Only the first fragment is used. The replace is literal and case-sensitive and covers
        // every occurrence, so with keyWord Learn a fragment containing learn stays unmarked. An
        // empty keyword returns the fragment untouched, and an empty list gives an empty string.
        String title = DataUtils.isEmpty(this.title) ? "" : this.title.get(0);
        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(keyWord)){
            title = title.replace(keyWord, String.format(REPLACE_HIGHLIGHT, keyWord));
        }
        return title;
    }

    public String fetchContentHighlights(String keyWord){
        // Same steps as for the title, applied to the first content fragment.
        String content = DataUtils.isEmpty(this.content) ? "" : this.content.get(0);
        if(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(keyWord)){
            content = content.replace(keyWord, String.format(REPLACE_HIGHLIGHT, keyWord));
        }
        return content;
    }
}
