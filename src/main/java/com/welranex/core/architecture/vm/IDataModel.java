package com.welranex.core.architecture.vm;

/**
 * 数据模型接口
 */
public interface IDataModel {
}
