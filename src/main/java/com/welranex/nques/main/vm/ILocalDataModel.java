/*
 * Marker subtype of IDataModel, implemented by SpModel, that declares no methods.
 */
package com.welranex.nques.main.vm;

public interface ILocalDataModel<T extends DataTransferObject> extends IDataModel<T> {

}
