/*
 * Shared base for the phone and email access fragments; it implements the navigation and loading
 * parts of SubAccessContract.View. goLogin and goRegister launch the login or register activity
 * for a result, using request codes from AAccessActivity and passing the verify mode, account and
 * code through. The loading state is shown on the btn_next WelranexButton, which is looked up in
 * the host activity rather than in the fragment's own layout.
 */
package com.welranex.nques.user.entry.fragment;

import android.app.Activity;

import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSFragment;
import com.welranex.nques.user.entry.AAccessActivity;
import com.welranex.nques.user.login.LoginActivity;
import com.welranex.nques.user.register.RegisterActivity;
import com.welranex.widget.button.WelranexButton;

public abstract class AbstractSubAccessFragment<T extends SubAccessContract.Presenter> extends AbstractSSSFragment<T> implements SubAccessContract.View {

    @Override
    public void goLogin(int verifyMode, String phoneNumberOrEmailAddress, String regionCode) {
        LoginActivity.go(requireActivity(), AAccessActivity.REQ_LOGIN_CODE, verifyMode, phoneNumberOrEmailAddress, regionCode);
    }

    @Override
    public void goRegister(int verifyMode, String phoneNumberOrEmailAddress, String regionCode, boolean isRequiredInvitationCode) {
        RegisterActivity.go(requireActivity(), AAccessActivity.REQ_REGISTER_CODE, verifyMode, phoneNumberOrEmailAddress, regionCode, isRequiredInvitationCode);
    }

    @Override
    public void startLoading() {
        // getActivity is null once the fragment is detached, and in that case the call does
        // nothing.
        Activity activity = getActivity();
        if (activity != null) {
            WelranexButton welranexButton= activity.findViewById(R.id.btn_next);
            welranexButton.startLoading();
        }
    }

    @Override
    public void stopLoading() {
        Activity activity = getActivity();
        if (activity != null) {
            ((WelranexButton)activity.findViewById(R.id.btn_next)).stopLoading();
        }
    }
}
