package com.welranex.nques.common.datamodel.http.protocol;

import com.welranex.core.architecture.vm.protocol.IHttpProtocol;
import com.welranex.core.model.ModelProxy;

public interface IUniversalHttpProtocol extends IHttpProtocol {

    /**
     * Takes nothing besides the callback.
     */
    void get_famous_quote(ModelProxy.Response response);

    /**
     * A paged list with the same sorting, skipCount and maxResultCount as the event lists.
     */
    void get_top_picks(String sorting, Integer skipCount, Integer maxResultCount, ModelProxy.Response response);
}
