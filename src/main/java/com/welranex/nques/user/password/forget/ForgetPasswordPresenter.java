/*
 * Drives a forgot-password screen: it checks form fields, asks the server for a verification code,
 * runs the resend countdown, and resets the password. A successful reset flows straight into
 * login, where the returned token is saved to TokenL3Cache, and then into a profile fetch that
 * records the logged-in user. Each step reports back through mView. The two HTTP models and the
 * single mCountDownTimer belong to this presenter, and unbind() releases them all, so it should be
 * called when the view goes away.
 */
package com.welranex.nques.user.password.forget;

import android.widget.EditText;

import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.disklrucache.DiskCacheProxy;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.RegexUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;
import com.welranex.nques.user.CountDownTimer;
import com.welranex.nques.user.R;
import com.welranex.nques.user.UserConstants;
import com.welranex.nques.user.dto.request.LoginRequestParamsDto;
import com.welranex.nques.user.dto.request.ObtainVerifyCodeRequestParamsDto;
import com.welranex.nques.user.dto.request.ResetPasswordRequestParamsDto;
import com.welranex.nques.user.dto.request.TokenDTO;
import com.welranex.nques.user.model.http.CommonResponse;
import com.welranex.nques.user.model.http.LoginHttpModel;
import com.welranex.nques.user.model.http.UserHttpModel;

public class ForgetPasswordPresenter implements ForgetPasswordContract.Presenter {
    public ForgetPasswordContract.View mView;
    public UserHttpModel mUserHttpModel;
    public LoginHttpModel mLoginHttpModel;

    public CountDownTimer mCountDownTimer;

    public ForgetPasswordPresenter(ForgetPasswordContract.View view) {
        this.mView = view;
        mUserHttpModel = new UserHttpModel();
        mLoginHttpModel = new LoginHttpModel();
    }


    /**
     * Only two fields are validated: the code field fails when it is empty, and the password field
     * fails when RegexUtils rejects it, using the checker's reason as the hint. Any other field id
     * passes, which clears its hint. The return value is true when the field passed, so callers
     * can combine the results of several fields.
     */
    @Override
    public boolean checkFormInput(EditText editText, String input) {
        String errorHint = null;
        boolean hasError = false;
        if (editText.getId() == R.id.et_code && editText.length() == 0) {
            errorHint = mView.getString(R.string.invalid_invite_code);
            hasError = true;
        } else if (editText.getId() == R.id.et_password) {
            RegexUtils.CheckResult checkResult = RegexUtils.checkPassword(input);
            if (!checkResult.isOk) {
                errorHint = checkResult.reason;
                hasError = true;
            }
        }

        if (hasError) {
            mView.showFormErrorHint(editText, errorHint);
        } else {
            mView.hideFormErrorHint(editText);
        }

        return !hasError;
    }

    @Override
    public void obtainVerifyCode(String account, boolean isResend) {

        ObtainVerifyCodeRequestParamsDto paramsDto = new ObtainVerifyCodeRequestParamsDto(account, isResend);
        mView.showProgressLoading();
        // The base CommonResponse handler runs first in both callbacks. On success the view is
        // told the code was sent, so it can then start the countdown.
        ModelProxy.asyRequest(mUserHttpModel, UserHttpModel.OBTAIN_VERIFY_CODE, paramsDto, new CommonResponse<Object>(mView) {

            @Override
            public void onSuccessful(Object response) {
                super.onSuccessful(response);
                mView.showToast(mView.getString(R.string.verification_code_has_been_sent));
                mView.obtainVerifyCodeSuccess();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });

    }

    @Override
    public void startCountDown() {

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // The total duration is VERIFY_CODE_COUNT_DOWN_SECONDS converted to milliseconds, with one
        // tick per second.
        mCountDownTimer = new CountDownTimer(UserConstants.VERIFY_CODE_COUNT_DOWN_SECONDS * 1000, 1000) {

            // The remaining seconds are kept in this counter rather than derived from
            // millisUntilFinished. Each tick lowers it by one, so with 60 seconds configured the
            // first tick shows 59.
            int count = UserConstants.VERIFY_CODE_COUNT_DOWN_SECONDS;
            @Override
            public void onTick(long millisUntilFinished) {
                count--;
                mView.refreshByCountDown(count);
            }

            @Override
            public void onFinish() {
                // Clearing the field lets startCountDown and unbind see that no timer is active.
                mCountDownTimer.cancel();
                mCountDownTimer = null;
                mView.refreshByCountDownFinish();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void findAndSetPassword(String account, String password, String code) {
        mView.startLoading();
        ResetPasswordRequestParamsDto paramsDto = new ResetPasswordRequestParamsDto(account, password, code);
        // A successful reset goes on to login with the same account and new password. The loading
        // state stays up until login or the profile request stops it.
        ModelProxy.asyRequest(mUserHttpModel, UserHttpModel.RESET_PASSWORD_CODE, paramsDto, new CommonResponse<Object>(mView) {

            @Override
            public void onSuccessful(Object response) {
                // The base success handler is not called here; control passes straight into login.
                login(account, password);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                mView.stopLoading();
            }
        });
    }

    @Override
    public void login(String account, String password) {
        // Builds an OAuth-style password-grant request from the client id, the grant type, and the
        // user's credentials.
        LoginRequestParamsDto paramsDto = new LoginRequestParamsDto(Constants.CLIENT_ID, UserConstants.GRANT_TYPE, account, password);
        mView.showProgressLoading();
        ModelProxy.asyRequest(mLoginHttpModel, LoginHttpModel.LOGIN_CODE, paramsDto, new CommonResponse<TokenDTO>(mView) {

            @Override
            public void onSuccessful(TokenDTO response) {
                super.onSuccessful(response);
                // The token must be cached before getUserProfile runs, so that the profile request
                // can be made as the newly logged-in user.
                TokenL3Cache.getInstance().saveCache(new TokenL3Cache.Token(response.getTokenType(), response.getAccessToken(), response.getRefreshToken(),
                        response.getExpiresIn(), response.getScope()));

                getUserProfile();
            }

            @Override
            public void onError(Throwable throwable) {
                // Failure ends the loading state and reports loginFailure without running the base
                // CommonResponse error handling.
                mView.stopLoading();
                mView.loginFailure();

            }
        });
    }

    /**
     * This is the last step of the reset-and-login chain. Either outcome stops the loading state
     * and reports loginSuccess, because the token is already saved even when the profile cannot be
     * fetched.
     */
    public void getUserProfile() {
        ModelProxy.asyRequest(mUserHttpModel, UserHttpModel.GET_MINE_PROFILE, new CommonResponse<UserDto>(mView) {

            @Override
            public void onSuccessful(UserDto response) {
                super.onSuccessful(response);
                mView.loginSuccess();
                mView.stopLoading();

                // The user is recorded first, and only afterwards is isSwitchUser checked. When
                // the check is true, the shared disk cache is deleted.
                UserL3Cache.loginUser(response);

                if (UserL3Cache.getInstance().isSwitchUser()) {
                    DiskCacheProxy.getInstance(ProxyApplication.get()).delete();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                mView.stopLoading();
                mView.loginSuccess();
            }
        });
    }

    @Override
    public void unbind() {
        if (mUserHttpModel != null) {
            mUserHttpModel.destroy();
        }
        if (mLoginHttpModel != null) {
            mLoginHttpModel.destroy();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}
