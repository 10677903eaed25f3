// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by a registry): what to suggest places for.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
    boolean mCityLimit;
    String mCity;
    String mKeyword;

    /**
     * Only places in the city when true.
     */
    public SuggestionSearchOption citylimit(boolean cityLimit) {
        mCityLimit = cityLimit;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        mCity = city;
        return this;
    }

    public SuggestionSearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }
}
