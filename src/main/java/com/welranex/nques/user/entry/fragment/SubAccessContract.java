/*
 * Declares the MVP pair shared by the phone and email access screens. The presenter validates form
 * input and checks whether an account exists. The view shows or hides per-field error hints,
 * toggles loading, and opens login or registration.
 */
package com.welranex.nques.user.entry.fragment;

import android.widget.EditText;

import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.base.BaseView;

/**
 *  phone 和 email 界面的共同步骤定义
 */
public class SubAccessContract {

    public interface Presenter extends BasePresenter{
        public boolean checkFormInput(EditText widget, String src);
        public void isAccountHasRegister(String phoneNumberOrEmailAddress, String phoneCode, String regionCode);
    }

    public interface View extends BaseView {
        public void showFormErrorHint(EditText editText, String hint);
        public void hideFormErrorHint(EditText editText);
        public void goLogin(int verifyMode, String phoneNumberOrEmailAddress, String regionCode);
        public void goRegister(int verifyMode, String phoneNumberOrEmailAddress, String regionCode, boolean isRequiredInvitationCode);
        public void startLoading();
        public void stopLoading();
    }
}
