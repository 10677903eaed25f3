/*
 * Pairs the invite-code page with its presenter. The view shows loading and per-field error hints
 * and receives the check's outcome, while the presenter validates input and runs the remote check.
 */
package com.welranex.nques.user.register.fragment.invitecode;

import android.widget.EditText;

import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.base.BaseView;

public interface InviteCodeContract {
    interface View extends BaseView {
        /**
         * 请求加载状态
         */
        void startLoading();
        void stopLoading();
        /**
         * 邀请码校验成功
         */
        void verifyInviteCodeSuccess();
        void verifyInviteCodeFailure(Throwable throwable);
        /**
         * 显示表单错误提示
         */
        void showFormErrorHint(EditText editText, String hint);
        /**
         * 隐藏表单错误提示
         */
        void hideFormErrorHint(EditText editText);
    }
    interface Presenter extends BasePresenter {
        /**
         * 校验输入的邀请码
         * @param editText
         */
        boolean checkFormInput(EditText editText, String content);

        void verifyInviteCode(String extra, String account, String inviteCode);
    }
}
