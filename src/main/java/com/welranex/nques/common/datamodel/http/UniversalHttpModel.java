/*
 * Fetches paged top picks and a quote from the universal API. Both results reach the caller's
 * callback through the inherited subscribe.
 */
package com.welranex.nques.common.datamodel.http;

import com.welranex.core.architecture.vm.datamodel.HttpModel;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.protocol.IUniversalHttpProtocol;
import com.welranex.nques.common.http.api.UniversalApi;
import com.welranex.nques.common.http.client.RxHttpRequest;

import java.util.HashMap;

public class UniversalHttpModel extends HttpModel implements IUniversalHttpProtocol {

    private static final Class<UniversalApi> UNIVERSAL_API = UniversalApi.class;

    @Override
    public void get_top_picks(final String sorting, final Integer skipCount, final Integer maxResultCount, ModelProxy.Response response) {
        // Sorting and the two paging values are the only fields. They pass through filterParams,
        // as the event queries do.
        subscribe(RxHttpRequest.getApi(UNIVERSAL_API)
                        .get_top_picks(filterParams(new HashMap<String, Object>() {
            {
                put("Sorting", sorting);
                put("SkipCount", skipCount);
                put("MaxResultCount", maxResultCount);
            }
        })), response);
    }

    @Override
    public void get_famous_quote(ModelProxy.Response response) {
        // This takes no arguments, so no query map is built and filterParams is not involved.
        subscribe(RxHttpRequest.getApi(UNIVERSAL_API).get_famous_quote(), response);
    }

}
