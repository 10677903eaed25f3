/*
 * Declares the contract between the notification settings screen and its presenter: the view only
 * accepts all four switch states at once, while the presenter loads, updates and reads per-key
 * settings.
 */
package com.welranex.nques.user.setting.notification;

import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.base.BaseView;

public interface SetNotificationContact {
    interface View extends BaseView{
        void setAllNotifyCheckBoxState(boolean systemFlag, boolean userFlag, boolean qaFlag, boolean eventsFlag);
    }

    interface Presenter extends BasePresenter{
        void loadNotifySetting();
        void enableMsgNotify(String key, boolean enableMsg);
        boolean isMsgEnable(String key);
    }
}
