/*
 * Declares the editor lifecycle: start, the origin data load, the UI round trip of values, and
 * complete.
 */
package com.welranex.nques.common.editorpage.core;

public interface IEditorPage<T> {

    void start();

    /**
     * 获取UI展示或保存的原始信息
     */
    void requestOriginData();

    /**
     * ui界面展示
     */
    void toUi(T values);

    /**
     * 抽取UI界面展示的数据
     */
    T fromUi();

    void complete();
}
