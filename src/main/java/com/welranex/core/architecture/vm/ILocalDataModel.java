package com.welranex.core.architecture.vm;

/**
 * 本地数据
 * @param <T>
 */
public interface ILocalDataModel<T extends DataPersistentObject> extends IDataModel{
}
