/*
 * Declares one call, get_ad, which takes an id and a ModelProxy.Response that receives its
 * outcome.
 */
package com.welranex.nques.common.datamodel.http.protocol;

import com.welranex.core.architecture.vm.protocol.IHttpProtocol;
import com.welranex.core.model.ModelProxy;

public interface IBasicHttpProtocol extends IHttpProtocol {

    void get_ad(String id, ModelProxy.Response response);
}
