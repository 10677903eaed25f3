/*
 * Declares one call, get_answer_by_id, which takes an answer id and a ModelProxy.Response for the
 * result.
 */
package com.welranex.nques.common.datamodel.http.protocol;

import com.welranex.core.architecture.vm.protocol.IHttpProtocol;
import com.welranex.core.model.ModelProxy;

public interface IQuesHttpProtocol extends IHttpProtocol {

    void get_answer_by_id(String answerId, ModelProxy.Response response);
}
