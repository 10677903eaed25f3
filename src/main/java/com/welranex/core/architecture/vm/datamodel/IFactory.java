/*
 * Creates an IDataModel for a given class without needing a Context.
 */
package com.welranex.core.architecture.vm.datamodel;

import com.welranex.core.architecture.vm.IDataModel;

public interface IFactory {
    IDataModel create(Class<?> cls);
}
