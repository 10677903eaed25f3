package com.welranex.nques.main.vm;

/**
 * data transfer object，用来承载数据
 **/
public interface DataTransferObject {
}
