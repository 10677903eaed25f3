package com.welranex.nques.user.password.set;

import android.widget.EditText;

import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.RegexUtils;
import com.welranex.nques.user.R;
import com.welranex.nques.user.model.http.UserHttpModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter for the change-password screen. It validates each password field with the same
 * RegexUtils rule and sends the change through UserHttpModel. Results go back to the view as
 * hints, a toast, or changePasswordSuccess.
 */
public class SetPasswordPresenter implements SetPasswordContract.Presenter {
    public SetPasswordContract.View mView;
    public UserHttpModel mUserHttpModel;

    public SetPasswordPresenter(SetPasswordContract.View view) {
        this.mView = view;
        mUserHttpModel = new UserHttpModel();
    }

    @Override
    public boolean checkFormInput(EditText editText, String input) {
        String errorHint = null;
        boolean hasError = false;
        if (editText.getId() == R.id.et_old_password) {
            RegexUtils.CheckResult checkResult = RegexUtils.checkPassword(input);
            if (!checkResult.isOk) {
                errorHint = checkResult.reason;
                hasError = true;
            }
        } else if (editText.getId() == R.id.et_new_password) {
            RegexUtils.CheckResult checkResult = RegexUtils.checkPassword(input);
            if (!checkResult.isOk) {
                errorHint = checkResult.reason;
                hasError = true;
            }
        } else if (editText.getId() == R.id.et_confirm_password) {
            RegexUtils.CheckResult checkResult = RegexUtils.checkPassword(input);
            if (!checkResult.isOk) {
                errorHint = checkResult.reason;
                hasError = true;
            }
        }

        if (hasError) {
            mView.showFormErrorHint(editText, errorHint);
        } else {
            mView.hideFormErrorHint(editText);
        }

        return !hasError;
    }

    @Override
    public void setPassword(String oldPassword, String newPassword) {
        // The server receives both passwords as plain text under these two keys.
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("oldPasswordPlain", oldPassword);
        mapParams.put("newPasswordPlain", newPassword);
        mView.showProgressLoading();
        // Unlike the forget-password flow, this uses exec with a bare ModelProxy.Response, so no
        // shared CommonResponse handling runs. Success hands control to the view, which finishes
        // the screen. Failure dismisses the progress loading and shows the throwable's message as
        // a toast.
        mUserHttpModel.exec(UserHttpModel.POST_CHANGE_PASSWORD, mapParams, new ModelProxy.Response<Void>() {

            @Override
            public void onSuccessful(Void response) {
                mView.changePasswordSuccess();
            }

            @Override
            public void onError(Throwable throwable) {
                mView.dismissProgressLoading();
                mView.showToast(throwable.getMessage());
            }
        });
    }

    @Override
    public void unbind() {
        if (mUserHttpModel != null) {
            mUserHttpModel.destroy();
        }
    }
}
