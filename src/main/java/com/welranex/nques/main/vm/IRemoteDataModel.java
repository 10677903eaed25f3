/*
 * Marker subtype of IDataModel, implemented by HttpModel, that declares no methods.
 */
package com.welranex.nques.main.vm;

public interface IRemoteDataModel<T extends DataTransferObject> extends IDataModel<T> {


}
