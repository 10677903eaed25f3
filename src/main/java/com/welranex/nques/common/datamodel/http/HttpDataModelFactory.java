/*
 * Maps a protocol interface class to a new HTTP data model. Each supported interface has its own
 * branch returning a fresh instance, and any other class gives null.
 */
package com.welranex.nques.common.datamodel.http;

import com.welranex.core.architecture.vm.IDataModel;
import com.welranex.core.architecture.vm.datamodel.IFactory;
import com.welranex.nques.common.datamodel.http.protocol.IBasicHttpProtocol;
import com.welranex.nques.common.datamodel.http.protocol.IEventHttpProtocol;
import com.welranex.nques.common.datamodel.http.protocol.IQuesHttpProtocol;
import com.welranex.nques.common.datamodel.http.protocol.ISearchHttpProtocol;
import com.welranex.nques.common.datamodel.http.protocol.IUniversalHttpProtocol;

public class HttpDataModelFactory implements IFactory {

    @Override
    public IDataModel create(Class<?> protocolClass) {
        // The checks compare Class objects with ==, so only the exact interface matches. An
        // implementation class such as EventHttpModel.class, or a subinterface, falls through to
        // null.
        if (protocolClass == IEventHttpProtocol.class) {
            return new EventHttpModel();
        }

        if (protocolClass == IQuesHttpProtocol.class) {
            return new QuesHttpModel();
        }

        if (protocolClass == ISearchHttpProtocol.class) {
            return new SearchHttpModel();
        }

        if (protocolClass == IUniversalHttpProtocol.class) {
            return new UniversalHttpModel();
        }

        if (protocolClass == IBasicHttpProtocol.class) {
            return new BasicHttpModel();
        }

        // DataModelFactory.getHttpProtocol hands this null back to its caller, so that caller must
        // handle it.
        return null;
    }
}
