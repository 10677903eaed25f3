/*
 * Creates an IDataModel for a given class, with an Android Context supplied.
 */
package com.welranex.core.architecture.vm.datamodel;

import android.content.Context;

import com.welranex.core.architecture.vm.IDataModel;

public interface IAndroidFactory {
    IDataModel create(Context context, Class<?> cls);
}
