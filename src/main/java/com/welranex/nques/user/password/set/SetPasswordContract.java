package com.welranex.nques.user.password.set;

import android.widget.EditText;

import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.base.BaseView;

/**
 * Contract between the change-password screen and its presenter: form validation with hint
 * display, loading state, the password change request, and a success callback.
 */
public interface SetPasswordContract {

    interface View extends BaseView {

        void showFormErrorHint(EditText editText, String errorHint);
        void hideFormErrorHint(EditText editText);

        void startLoading();
        void stopLoading();
        void changePasswordSuccess();
    }

    interface Presenter extends BasePresenter {

        boolean checkFormInput(EditText editText, String input);
        void setPassword(String oldPassword, String newPassword);
    }
}
