/*
 * Loads the current user through HttpModel and picks which account the deletion must be verified
 * against, preferring a confirmed phone number over a confirmed email.
 */
package com.welranex.nques.user.setting.cancellation;

import com.hjq.toast.ToastUtils;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;
import com.welranex.nques.common.http.HttpModel;

public class AccountCancellationPresenter implements AccountCancellationContact.Presenter{
    public AccountCancellationContact.View mView;
    public HttpModel mModel;

    public AccountCancellationPresenter(AccountCancellationContact.View mView) {
        this.mView = mView;
        this.mModel = new HttpModel();
    }

    @Override
    public void getUserInfo() {
        mModel.get_user(new ModelProxy.Response<UserDto>() {
            @Override
            public void onSuccessful(UserDto dto) {
                // A confirmed, non-empty phone number wins and is passed with type 0. Only
                // otherwise is a confirmed, non-empty email used, with type 1. A user with both
                // confirmed therefore verifies by phone, and one with neither gets the error view.
                if (dto.isPhoneNumberConfirmed() && !StringUtils.isEmpty(dto.getPhoneNumber())){
                    mView.showVerifyToCancellationFragment(0,dto.getPhoneNumber());
                }else if (dto.isEmailConfirmed() && !StringUtils.isEmpty(dto.getEmail())){
                    mView.showVerifyToCancellationFragment(1,dto.getEmail());
                }else{
                    mView.showError();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On a failed request the server message is toasted and the view switches to its
                // retryable error state.
                ToastUtils.show(e.getMessage());
                mView.showError();
            }
        });
    }

    @Override
    public void unbind() {
        mModel.destroy();
    }
}
