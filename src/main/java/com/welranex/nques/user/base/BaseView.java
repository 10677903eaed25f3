/*
 * Presenter-facing view contract: toasts, a loading indicator, presenter binding and string or
 * color lookups, implemented by the base screens.
 */
package com.welranex.nques.user.base;

/**
 * 结构设计（mvp）的父类，通常业务模块View层的接口继承该接口，而具体该接口在Activity或者Fragment中实现；
 */
public interface BaseView {
    void showToast(String text);
    void showProgressLoading();
    void dismissProgressLoading();

    void bindPresenter(BasePresenter basePresenter);
    void unbindPresenter();

    String getString(int id);
    int getColor(int resId);
}
