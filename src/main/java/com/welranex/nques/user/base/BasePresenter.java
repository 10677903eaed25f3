/*
 * Presenter contract; views call unbind when they are destroyed or detached.
 */
package com.welranex.nques.user.base;

/**
 * 结构设计（mvp）的父类；
 * 通常业务模块Presenter层的接口继承BasePresenter
 */
public interface BasePresenter {
    void unbind();
}
