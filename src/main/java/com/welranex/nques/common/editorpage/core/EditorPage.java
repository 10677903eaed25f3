/*
 * Runs an editor page's data flow: start asks requestOriginData for the source, and the success
 * callback stores it as raw, converts it with transform into editorValues and shows it with toUi.
 * updateValues later pulls edits back through fromUi.
 */
package com.welranex.nques.common.editorpage.core;

/**
 * 编辑器页的实体实现
 */
public abstract class EditorPage<T> implements IEditorPage<T> {

    // 原始来源的数据
    protected Object raw;

    // 界面数据来源，以及输出参数
    protected T editorValues;

    @Override
    public void start() {
        requestOriginData();
    }

    public void getOriginDataSuccess(Object o) {
        getOriginDataSuccess(true, o);
    }

    public void getOriginDataSuccess(boolean notifyUI, Object o) {
        raw = o;
        T transform = transform(o);
        editorValues = transform;
        // A null transform result still replaces editorValues, but it is not shown.
        if (notifyUI && transform != null) {
            toUi(transform);
        }
    }

    public void getOriginDataFailure() {
    }

    public T getValues() {
        return editorValues;
    }

    public void setValues(T values){
        editorValues = values;
    }

    public void updateValues() {
        editorValues = fromUi();
    }

    public Object getRaw(){
        return raw;
    }

    public abstract T transform(Object answer);

}
