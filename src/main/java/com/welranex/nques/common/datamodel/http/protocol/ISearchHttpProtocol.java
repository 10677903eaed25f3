/*
 * Declares two calls, get_search and get_search_hot_keyword, each taking a free-form body map of
 * string keys to values and a ModelProxy.Response.
 */
package com.welranex.nques.common.datamodel.http.protocol;

import com.welranex.core.architecture.vm.protocol.IHttpProtocol;
import com.welranex.core.model.ModelProxy;

import java.util.Map;

public interface ISearchHttpProtocol extends IHttpProtocol {

    void get_search(Map<String, Object> body, ModelProxy.Response response);

    void get_search_hot_keyword(Map<String, Object> body, ModelProxy.Response response);
}
