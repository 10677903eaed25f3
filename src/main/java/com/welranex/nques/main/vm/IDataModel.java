package com.welranex.nques.main.vm;

/**
 * 数据模块
 **/
public interface IDataModel<T extends DataTransferObject> {

}
