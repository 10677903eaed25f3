/*
 * Minimal presenter contract; views call unbind when they are torn down.
 */
package com.welranex.nques.common.architecture.base.mvp;

public interface BasePresenter {

    /**
     * 解绑 Presenter
     */
    void unbind();
}
