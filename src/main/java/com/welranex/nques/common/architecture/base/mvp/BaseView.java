/*
 * Contract a view offers its presenter: presenter binding, toasts, a progress indicator and
 * resource lookups. Activity already provides getString and getColor, and Fragment provides
 * getString.
 */
package com.welranex.nques.common.architecture.base.mvp;

public interface BaseView {

    void bindPresenter(BasePresenter presenter);

    void unbindPresenter();

    void showToast(String content);

    void showProgressLoading();

    void dismissProgressLoading();

    String getString(int id);

    int getColor(int colorId);

}
