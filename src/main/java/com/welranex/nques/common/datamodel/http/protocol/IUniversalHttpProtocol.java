package com.welranex.nques.common.datamodel.http.protocol;

import com.welranex.core.architecture.vm.protocol.IHttpProtocol;
import com.welranex.core.model.ModelProxy;

public interface IUniversalHttpProtocol extends IHttpProtocol {

    /**
     * Takes nothing besides the callback.
     */
    void get_famous_quote(ModelProxy.Response response);

    /**
     * cat_id is a String here, while the event calls pass category ids as Integer.
     */
    void get_top_picks(String cat_id, Integer limit, Integer offset, ModelProxy.Response response);
}
