/*
 * Base presenter that asks the server whether an account is already registered, then routes the
 * view to registration or login. Subclasses assign mView, and the constructor creates the
 * UserHttpModel that unbind destroys. The view's loading state starts before the CHECK_ACCOUNT
 * call and stops in both callbacks.
 */
package com.welranex.nques.user.entry.fragment;

import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.user.dto.response.CheckAccountResult;
import com.welranex.nques.user.entry.fragment.phone.PhoneAccessContract;
import com.welranex.nques.user.model.http.UserHttpModel;
import com.welranex.nques.user.utils.PhoneInputUtils;

import java.util.HashMap;

public abstract class SubAccessPresenter<T extends SubAccessContract.View> implements SubAccessContract.Presenter {
    protected T mView;
    public UserHttpModel mUserHttpModel;

    public SubAccessPresenter(){
        mUserHttpModel = new UserHttpModel();
    }
    @Override
    public void isAccountHasRegister(
        final String phoneNumberOrEmailAddress,
        final String phoneCode,
        final String regionCode) {

        HashMap<String, Object> localParam = new HashMap<>();
        // With a phone code, the account becomes "+" plus the code plus the number after
        // PhoneInputUtils.filterSpace, so code "86" gives a value starting "+86". A null or empty
        // code sends the account as typed, which is how the email screen calls this method.
        if(phoneCode !=null && phoneCode.length() > 0){
            localParam.put("phoneNumberOrEmailAddress", "+" + phoneCode + PhoneInputUtils.filterSpace(phoneNumberOrEmailAddress));
        }else {
            localParam.put("phoneNumberOrEmailAddress", phoneNumberOrEmailAddress);
        }
        localParam.put("regionCode", StringUtils.standardPrint(regionCode));

        mView.startLoading();


        mUserHttpModel.exec(UserHttpModel.CHECK_ACCOUNT, localParam,new ModelProxy.Response<CheckAccountResult>(){

            @Override
            public void onSuccessful(CheckAccountResult result) {
                mView.stopLoading();

                // Views implementing PhoneAccessContract.View get verify mode 0; every other view
                // gets 1.
                int verifyMode = (mView instanceof PhoneAccessContract.View) ? 0 : 1;
                String account = StringUtils.standardPrint(phoneNumberOrEmailAddress);
                String code = StringUtils.standardPrint(phoneCode);
                // New users go to registration with the invitation-code flag taken from the
                // result; existing users go to login.
                if (result.isNewUser()) {
                    if (result.isRequiredInvitationCode()) {
                        mView.goRegister(verifyMode, account, code, true);
                    } else {
                        mView.goRegister(verifyMode, account, code, false);
                    }
                } else {
                    mView.goLogin(verifyMode, account, code);
                }
            }

            @Override
            public void onError(Throwable e) {
                mView.showToast(e.getMessage());
                mView.stopLoading();
            }
        });
    }

    @Override
    public void unbind() {
        if(mUserHttpModel != null){
            mUserHttpModel.destroy();
        }
    }
}
