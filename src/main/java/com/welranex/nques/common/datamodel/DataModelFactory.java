/*
 * Static entry points that build a new data model for a protocol interface. They delegate to the
 * shared-preferences or the HTTP factory, then cast the result to the requested protocol type.
 */
package com.welranex.nques.common.datamodel;

import android.content.Context;

import com.welranex.core.architecture.vm.protocol.IProtocol;
import com.welranex.nques.common.datamodel.http.HttpDataModelFactory;
import com.welranex.nques.common.datamodel.sp.factory.SpDataModelFactory;

/**
 * 数据仓库工厂类
 */
public final class DataModelFactory {

    public static <T extends IProtocol> T getSpProtocol(Context context, Class<T> protocolClass) {
        return (T) new SpDataModelFactory().create(context, protocolClass);
    }

    /**
     * A new factory is made on each call. A class that HttpDataModelFactory does not recognise
     * gives null, and the cast passes that null back.
     */
    public static <T extends IProtocol> T getHttpProtocol(Class<T> protocolClass) {
        return (T) new HttpDataModelFactory().create(protocolClass);
    }

}
