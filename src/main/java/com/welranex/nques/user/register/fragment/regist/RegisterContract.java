package com.welranex.nques.user.register.fragment.regist;

import android.widget.EditText;

import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.base.BaseView;

/**
 * Contract between the register screen and its presenter; the presenter reports every result back
 * only through the View callbacks below.
 */
public interface RegisterContract {

    interface View extends BaseView {

        /**
         * 显示表单错误提示
         *
         * @param editText 表单输入框
         * @param message  错误信息
         */
        void showFormErrorHint(EditText editText, String message);

        /**
         * 隐藏表单错误提示
         *
         * @param editText 表单输入框
         */
        void hideFormErrorHint(EditText editText);

        /**
         * 开始加载
         */
        void startLoading();

        /**
         * 停止加载
         */
        void stopLoading();

        /**
         * 获取验证码成功
         */
        void obtainVerifyCodeSuccess();

        /**
         * 登录成功
         */
        void loginSuccess();

        /**
         * 登录失败
         */
        void loginFailure();

        /**
         * 更新时间
         *
         * @param seconds 剩余秒数
         */
        void refreshByCountDown(int seconds);

        /**
         * 更新定时器结束
         */
        void refreshByCountDownFinish();
    }

    /**
     * checkFormInput also shows or hides the field's error hint, so calling it just to test
     * validity still changes the screen. The view starts the countdown from
     * obtainVerifyCodeSuccess.
     */
    interface Presenter extends BasePresenter {

        /**
         * 注册输入框是否输入正确
         *
         * @param editText 输入框
         * @param text     文字内容
         * @return 是否输入正确
         */
        boolean checkFormInput(EditText editText, String text);

        /**
         * 获取验证码
         *
         * @param account  账号
         */
        void obtainVerifyCode(String account, boolean isVoice);

        /**
         * 发起定时器
         */
        void startCountDown();


        /**
         * 注册
         *
         * @param verifyCode 验证码
         */
        void register(String account, String password, String verifyCode);

        /**
         * 登录用户
         *
         * @param account 账号
         * @param password   密码
         */
        void login(String account, String password);
    }
}
