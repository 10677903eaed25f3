/*
 * Pairs the login fragment's callbacks with the presenter that validates the password and performs
 * the login. RealLoginFragment implements View and RealLoginPresenter implements Presenter.
 */
package com.welranex.nques.user.login.fragment;

import android.widget.EditText;

import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.base.BaseView;

public interface RealLoginContract {
    interface View extends BaseView {

        void startLoading();
        void stopLoading();
        void loginSuccess();
        void loginFailure();

        void showFormErrorHint(EditText editText, String errHint);
        void hideFormErrorHint(EditText editText);

    }


    interface Presenter extends BasePresenter {
        /**
         * Returns true when the input is valid, and shows or hides the field's hint to match.
         */
        boolean checkFormInput(EditText editText, String input);

        /**
         * account is the one carried by LoginEvent.
         */
        void login(String account, String password);
    }
}
