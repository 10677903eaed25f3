/*
 * Response callback that hides the view's loading indicator when a request ends; on error it also
 * shows the throwable's message as a toast, and success data is otherwise ignored.
 */
package com.welranex.nques.user.model.http;

import com.welranex.core.model.ModelProxy;
import com.welranex.nques.user.base.BaseView;

/**
 * 通用响应
 */
public class CommonResponse<T> implements ModelProxy.Response<T> {
    private BaseView mBaseView;

    public CommonResponse(BaseView mBaseView) {
        this.mBaseView = mBaseView;
    }

    @Override
    public void onSuccessful(T data) {
        mBaseView.dismissProgressLoading();
    }

    @Override
    public void onError(Throwable e) {
        mBaseView.dismissProgressLoading();
        mBaseView.showToast(e.getMessage());
    }
}
