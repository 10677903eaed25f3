/*
 * Runs searches and hot-keyword lookups on the search API. The caller's query map goes straight to
 * the API without a filterParams pass, so the caller builds the final parameter names and values.
 */
package com.welranex.nques.common.datamodel.http;

import com.welranex.core.architecture.vm.datamodel.HttpModel;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.protocol.ISearchHttpProtocol;
import com.welranex.nques.common.http.api.SearchApi;
import com.welranex.nques.common.http.client.RxHttpRequest;

import java.util.Map;

public class SearchHttpModel extends HttpModel implements ISearchHttpProtocol {

    private static final Class<SearchApi> SEARCH_API = SearchApi.class;

    @Override
    public void get_search(Map<String, Object> queryMap, ModelProxy.Response response) {
        // The map is passed as received, and the result reaches the caller only through the
        // response callback given to subscribe.
        subscribe(RxHttpRequest.getApi(SEARCH_API).get_search(queryMap), response);
    }

    @Override
    public void get_search_hot_keyword(Map<String, Object> queryMap, ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(SEARCH_API).get_search_hot_keyword(queryMap), response);
    }

}
