/*
 * Declares the contract between the privacy screen and its presenter: the view is told to show
 * personalization on or off, and the presenter saves the user's choice.
 */
package com.welranex.nques.user.setting.privacy;

import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.base.BaseView;

public interface SetPrivacyContact {

    interface View extends BaseView {
        void openPersonalization();
        void closePersonalization();
    }


    interface Presenter extends BasePresenter{
        void setEnablePersonalization(boolean isEnable);
    }


}
