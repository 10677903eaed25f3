/*
 * Contract for account deletion. The presenter fetches the user profile, and the view responds by
 * showing an error, the verification step for a phone or email account, or the final confirmation
 * step.
 */
package com.welranex.nques.user.setting.cancellation;

import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.base.BaseView;

public interface AccountCancellationContact {
    interface View extends BaseView{
        /**
        * 发生错误，请稍后重试
        * */
        void showError();

        /**
         * 跳入账户输入验证界面
         * @param type 0手机，1邮箱
         * @param account 手机号或邮箱
         * */
        void showVerifyToCancellationFragment(int type,String account);

        /**
         * 跳入确认注销界面
         * @param nonce 注销接口所需的nonce
         * */
        void showConfirmToCancellationFragment(String nonce);
    }

    interface Presenter extends BasePresenter{
        /**
         * 获取用户信息
         * */
        void getUserInfo();
    }
}
