/*
 * Keeps the settings view and its own HttpModel, which the constructor creates; unbind destroys
 * that model, and that is the presenter's only work.
 */
package com.welranex.nques.user.setting;

import com.welranex.nques.common.http.HttpModel;
import com.welranex.nques.user.base.BasePresenter;

/**
 * 设置界面的业务逻辑
 */
public class SettingPresenter implements BasePresenter {
    public SettingContact.View mView;
    public HttpModel mModel;

    public SettingPresenter(SettingContact.View mView) {
        this.mView = mView;
        mModel = new HttpModel();
    }


    @Override
    public void unbind() {
        mModel.destroy();
    }
}
