// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by a registry): receives a SuggestionSearch's answers.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
