/*
 * Requests an advertisement for one id through the basic API. It sends a fixed Platform value and
 * wraps the id in a one-element array.
 */
package com.welranex.nques.common.datamodel.http;

import com.welranex.core.architecture.vm.datamodel.HttpModel;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.protocol.IBasicHttpProtocol;
import com.welranex.nques.common.http.api.BasicApi;
import com.welranex.nques.common.http.client.RxHttpRequest;

import java.util.HashMap;

public class BasicHttpModel extends HttpModel implements IBasicHttpProtocol {

    private static final Class<BasicApi> BASIC_API = BasicApi.class;

    @Override
    public void get_ad(String id, ModelProxy.Response response) {
        // The query map passes through the inherited filterParams before the call, and subscribe
        // receives the request together with the caller's response callback.
        subscribe(RxHttpRequest.getApi(BASIC_API).get_ad(filterParams(new HashMap<String, Object>() {
            {
                put("Platform", 16);
            }
        }), new String[]{id}), response);
    }
}
