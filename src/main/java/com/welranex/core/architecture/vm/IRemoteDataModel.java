package com.welranex.core.architecture.vm;

/**
 * 远程Http请求数据
 */
public interface IRemoteDataModel extends IDataModel{
}
