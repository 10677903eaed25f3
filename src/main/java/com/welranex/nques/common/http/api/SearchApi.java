/*
 * Two Retrofit GET endpoints under /api/fullsearch/document, one for search suggestion keywords
 * and one for search results, each taking its parameters from a query map and returning an
 * Observable Response.
 */
package com.welranex.nques.common.http.api;

import com.welranex.nques.common.datamodel.http.dto.search.SearchHotKeyWordWrapDto;
import com.welranex.nques.common.datamodel.http.dto.search.SearchResultDataDto;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Both calls build their whole query string from the map, so the caller chooses every parameter
 * name.
 */
public interface SearchApi {

    /**
     * 首页搜索提示词
     */
    @GET("/api/fullsearch/document/top-filters")
    Observable<Response<SearchHotKeyWordWrapDto>> get_search_hot_keyword(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 搜索结果
     */
    @GET("/api/fullsearch/document/search")
    Observable<Response<SearchResultDataDto>> get_search(
            @QueryMap Map<String, Object> formMap
    );
}
