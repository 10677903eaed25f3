/*
 * Presenter for the invite-code page. It checks the field locally, showing or hiding the view's
 * hint, and sends the code to the user HTTP model. The asynchronous reply becomes the view's
 * success or failure callback. unbind destroys the model.
 */
package com.welranex.nques.user.register.fragment.invitecode;

import android.widget.EditText;

import com.welranex.core.model.ModelProxy;
import com.welranex.nques.user.R;
import com.welranex.nques.user.dto.response.VerifyInviteCodeResult;
import com.welranex.nques.user.model.http.CommonResponse;
import com.welranex.nques.user.model.http.UserHttpModel;

public class InviteCodePresenter implements InviteCodeContract.Presenter {

    public InviteCodeContract.View mView;
    public UserHttpModel mUserHttpModel;

    public InviteCodePresenter(InviteCodeContract.View view) {
        this.mView = view;
        mUserHttpModel = new UserHttpModel();
    }

    @Override
    public void unbind() {
        if (mUserHttpModel != null) {
            mUserHttpModel.destroy();
        }
    }

    /**
     * 校验表单
     * @param editText
     * @return
     */
    @Override
    public boolean checkFormInput(EditText editText, String content) {
        boolean isErrorInput = false;
        String hint = null;
        // Only an empty invite-code field is an error, and any other field always passes; length
        // is read from the field, not from content. E.g. an empty field shows the hint and returns
        // false, while four typed characters hide it and return true.
        if (editText.getId() == R.id.et_invite_code) {
            if (editText.length() == 0) {
                isErrorInput = true;
                hint = mView.getString(R.string.invalid_invite_code);
            }
        }
        if (isErrorInput) {
            mView.showFormErrorHint(editText, hint);
        } else {
            mView.hideFormErrorHint(editText);
        }
        return !isErrorInput;
    }

    @Override
    public void verifyInviteCode(String extra, String account, String inviteCode) {
        // Loading starts here, and both callbacks end it through the view.
        mView.startLoading();
        ModelProxy.asyRequest(mUserHttpModel,
                UserHttpModel.CHECK_INVITE_CODE, inviteCode, new CommonResponse<VerifyInviteCodeResult>(mView) {
                    @Override
                    public void onSuccessful(VerifyInviteCodeResult result) {
                        // The base response handling runs first, then the view is told.
                        super.onSuccessful(result);
                        mView.verifyInviteCodeSuccess();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        mView.verifyInviteCodeFailure(throwable);
                    }
                });
    }
}
