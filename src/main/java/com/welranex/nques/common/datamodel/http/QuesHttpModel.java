package com.welranex.nques.common.datamodel.http;

import com.welranex.core.architecture.vm.datamodel.HttpModel;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.protocol.IQuesHttpProtocol;
import com.welranex.nques.common.http.api.QuesApi;
import com.welranex.nques.common.http.client.RxHttpRequest;

public class QuesHttpModel extends HttpModel implements IQuesHttpProtocol {

    private static final Class<QuesApi> QUES_API = QuesApi.class;

    @Override
    public void get_answer_by_id(String answerId, ModelProxy.Response response) {
        // The answer id is the only argument. No filterParams pass is applied, unlike the
        // paged queries.
        subscribe(RxHttpRequest.getApi(QUES_API).get_answer_by_id(answerId), response);
    }

}
