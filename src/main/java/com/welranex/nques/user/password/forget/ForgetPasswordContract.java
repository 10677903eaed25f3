/*
 * Pairs the forgot-password presenter and view: the view forwards input and button actions to the
 * Presenter, and the Presenter answers through the View callbacks for hints, loading, the resend
 * countdown and the final result.
 */
package com.welranex.nques.user.password.forget;

import android.widget.EditText;

import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.base.BaseView;

public interface ForgetPasswordContract {

    interface Presenter extends BasePresenter {

        /**
         * Returns whether the input is acceptable; it receives the field itself so that the
         * matching hint can be addressed.
         */
        boolean checkFormInput(EditText editText, String inputContent);

        void findAndSetPassword(String account, String password, String verifyCode);

        void obtainVerifyCode(String account, boolean isRetry);

        void login(String loginAccount, String password);

        void startCountDown();
    }

    interface View extends BaseView {

        void showFormErrorHint(EditText editText, String message);

        void hideFormErrorHint(EditText editText);

        void startLoading();
        void stopLoading();

        /**
         * Countdown tick and end, started by startCountDown.
         */
        void refreshByCountDown(int countDownSeconds);
        void refreshByCountDownFinish();

        void obtainVerifyCodeSuccess();

        void loginSuccess();
        void loginFailure();
    }
}
