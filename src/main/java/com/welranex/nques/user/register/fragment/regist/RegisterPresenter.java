/*
 * Checks the registration form and runs the network chain behind the registration screen: request
 * a code, register, log in with the same credentials, then fetch the profile. Each step starts the
 * next from its success callback through ModelProxy.asyRequest, and reports loading state, error
 * hints and the final activity result back to the view. One countdown timer field drives the
 * resend button; it is cancelled when restarted and in unbind, which also destroys both HTTP
 * models.
 */
package com.welranex.nques.user.register.fragment.regist;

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
import com.welranex.nques.user.dto.request.RegisterStep3RequestParamsDto;
import com.welranex.nques.user.dto.request.TokenDTO;
import com.welranex.nques.user.model.http.CommonResponse;
import com.welranex.nques.user.model.http.LoginHttpModel;
import com.welranex.nques.user.model.http.UserHttpModel;

public class RegisterPresenter implements RegisterContract.Presenter {

    public RegisterContract.View mView;

    public LoginHttpModel mLoginHttpModel;
    public UserHttpModel mUserHttpModel;

    /**
     * The only timer that is running, or null when none is running; onFinish and unbind set it
     * back to null.
     */
    public CountDownTimer mCountDownTimer;

    public RegisterPresenter(RegisterContract.View view) {
        mView = view;
        mUserHttpModel = new UserHttpModel();
        mLoginHttpModel = new LoginHttpModel();
    }

    @Override
    public boolean checkFormInput(EditText editText, String text) {
        String error = null;
        boolean showErrorHint = false;
        // The code field fails only when the field itself is empty; its length is read from
        // editText, not from text.
        if (editText.getId() == R.id.et_code && editText.length() == 0) {
            error = mView.getString(R.string.invalid_invite_code);
            showErrorHint = true;
        } else if (editText.getId() == R.id.et_password) {
            // Passwords are judged by RegexUtils, and the reason it returns becomes the hint text
            // shown under the field.
            RegexUtils.CheckResult checkResult = RegexUtils.checkPassword(text);
            if (!checkResult.isOk) {
                error = checkResult.reason;
                showErrorHint = true;
            }
        }

        // A field with no rule here takes the hide branch and counts as valid.
        if (showErrorHint) {
            mView.showFormErrorHint(editText, error);
        } else {
            mView.hideFormErrorHint(editText);
        }

        return !showErrorHint;
    }

    @Override
    public void obtainVerifyCode(String account, boolean isVoice) {
        mView.showProgressLoading();
        // The account and isVoice arguments are not used by this request.
        ModelProxy.asyRequest(mUserHttpModel, UserHttpModel.OBTAIN_REGISTER_VERIFY_CODE, false, new CommonResponse<Object>(mView) {
            @Override
            public void onSuccessful(Object data) {
                super.onSuccessful(data);
                mView.showToast(mView.getString(R.string.verification_code_has_been_sent));
                // Returns control to the view, which calls startCountDown, so the timer starts
                // only after success.
                mView.obtainVerifyCodeSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    @Override
    public void startCountDown() {
        // Cancelling first keeps two timers from writing to the resend button at once.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(UserConstants.VERIFY_CODE_COUNT_DOWN_SECONDS * 1000, 1000) {
            // Each tick takes one from this count before it is shown, so with N seconds the first
            // label shows N minus 1.
            int count = UserConstants.VERIFY_CODE_COUNT_DOWN_SECONDS;

            @Override
            public void onTick(long millisUntilFinished) {
                count--;
                mView.refreshByCountDown(count);
            }

            @Override
            public void onFinish() {
                mCountDownTimer.cancel();
                // Clearing the field lets unbind and the next startCountDown skip cancelling a
                // finished timer.
                mCountDownTimer = null;
                mView.refreshByCountDownFinish();
            }
        }.start();
    }

    @Override
    public void register(final String account, String password, String verifyCode) {
        mView.startLoading();
        RegisterStep3RequestParamsDto requestParamsDto = new RegisterStep3RequestParamsDto(password, verifyCode);
        ModelProxy.asyRequest(mUserHttpModel, UserHttpModel.REGISTER_STEP_3_CODE, requestParamsDto, new CommonResponse<Object>(mView) {
            @Override
            public void onSuccessful(Object data) {
                // A successful registration logs in straight away with the same account and
                // password; loading stays on until the login chain ends.
                RegisterPresenter.this.login(account, password);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only a registration failure stops the loading state here; the login and profile
                // steps stop it themselves.
                mView.stopLoading();
            }
        });
    }

    @Override
    public void login(final String account, String password) {
        LoginRequestParamsDto requestParamsDto = new LoginRequestParamsDto(Constants.CLIENT_ID, UserConstants.GRANT_TYPE, account, password);
        ModelProxy.asyRequest(mLoginHttpModel, LoginHttpModel.LOGIN_CODE, requestParamsDto, new CommonResponse<TokenDTO>(mView) {
            @Override
            public void onSuccessful(final TokenDTO response) {
                super.onSuccessful(response);
                RegisterPresenter.this.getUserProfile();

                // The token is stored from the login response; the profile request started just
                // above is already on its way.
                TokenL3Cache.getInstance().saveCache(new TokenL3Cache.Token(response.getTokenType(), response.getAccessToken(), response.getRefreshToken(), response.getExpiresIn(), response.getScope()));
            }

            @Override
            public void onError(Throwable e) {
                mView.stopLoading();
                // A failed login finishes the activity with RESULT_CANCELED through the view.
                mView.loginFailure();
            }
        });
    }

    public void getUserProfile() {

        ModelProxy.asyRequest(mUserHttpModel, UserHttpModel.GET_MINE_PROFILE, new CommonResponse<UserDto>(mView) {
            @Override
            public void onSuccessful(UserDto data) {

                super.onSuccessful(data);

                // Sets RESULT_OK and finishes the activity, then caches the user and deletes the
                // disk cache when UserL3Cache reports a change of user.
                mView.loginSuccess();
                mView.stopLoading();

                UserL3Cache.loginUser(data);


                if (UserL3Cache.getInstance().isSwitchUser()) {
                    DiskCacheProxy.getInstance(ProxyApplication.get()).delete();
                }
            }

            @Override
            public void onError(Throwable e) {
                mView.stopLoading();
                // A failed profile request still ends with loginSuccess, so the activity finishes
                // with RESULT_OK.
                mView.loginSuccess();
            }
        });
    }

    @Override
    public void unbind() {
        // Destroying both models and cancelling the timer keeps callbacks from reaching the view
        // after it is unbound.
        if (mUserHttpModel != null) {
            mUserHttpModel.destroy();
        }
        if(mLoginHttpModel != null) {
            mLoginHttpModel.destroy();
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}
