/*
 * Contract between the settings screen and its presenter: view callbacks for notification checkbox
 * state and for the logout prompt, plus a presenter logout action.
 */
package com.welranex.nques.user.setting;

import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.base.BaseView;

/**
 * 设置界面接口
 */
public interface SettingContact {
    interface View extends BaseView {
        /** 设置全部通知 CheckBox 的状态 */
        void setAllNotifyCheckBoxState(boolean isPush, boolean isSound, boolean isVibration, boolean isStyle);

        /** 展示退出登录询问框 */
        void showLogoutDialog();
    }

    interface Presenter extends BasePresenter {
        /** 退出登录 */
        void logout();
    }
}
