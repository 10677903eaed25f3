/*
 * Runs password validation and the two-request login for RealLoginFragment. login posts the
 * credentials, and on success stores the returned token in TokenL3Cache before requesting the
 * user's profile. The profile step ends by reporting login success and stopping the loading state,
 * whether or not the profile arrived. An error from the login request stops loading and shows a
 * toast. unbind destroys both HTTP models.
 */
package com.welranex.nques.user.login.fragment;

import android.widget.EditText;

import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.disklrucache.DiskCacheProxy;
import com.welranex.core.http.retrofit.exception.ServerException;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.RegexUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;
import com.welranex.nques.user.R;
import com.welranex.nques.user.UserConstants;
import com.welranex.nques.user.dto.request.LoginRequestParamsDto;
import com.welranex.nques.user.dto.request.TokenDTO;
import com.welranex.nques.user.model.http.CommonResponse;
import com.welranex.nques.user.model.http.LoginHttpModel;
import com.welranex.nques.user.model.http.UserHttpModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RealLoginPresenter implements RealLoginContract.Presenter {

    public RealLoginContract.View mView;

    public UserHttpModel mUserHttpModel;
    public LoginHttpModel mLoginHttpModel;

    public RealLoginPresenter(RealLoginContract.View view) {
        mView = view;
        mUserHttpModel = new UserHttpModel();
        mLoginHttpModel = new LoginHttpModel();
    }

    @Override
    public boolean checkFormInput(EditText editText, String input) {
        // Only et_password is validated; any other field counts as valid, has its hint hidden, and
        // returns true.
        boolean isError = false;
        String message = null;

        if (editText.getId() == R.id.et_password) {
            RegexUtils.CheckResult result = RegexUtils.checkPassword(input);
            if (!result.isOk) {
                isError = true;
                message = result.reason;
            }
        }

        if (isError) {
            mView.showFormErrorHint(editText, message);
        } else {
            mView.hideFormErrorHint(editText);
        }

        return !isError;
    }

    @Override
    public void login(String account, String password) {
        // Loading is stopped only by the error branch below or by the profile request, so the
        // button stays loading across both requests.
        mView.startLoading();
        // Client id and grant type are fixed constants; only the account and password vary.
        LoginRequestParamsDto dto = new LoginRequestParamsDto(Constants.CLIENT_ID, UserConstants.GRANT_TYPE, account, password);
        ModelProxy.asyRequest(mLoginHttpModel, LoginHttpModel.LOGIN_CODE, dto, new CommonResponse<TokenDTO>(mView) {
            @Override
            public void onSuccessful(TokenDTO tokenDTO) {
                TokenL3Cache.Token token = new TokenL3Cache.Token(
                        tokenDTO.getTokenType(),
                        tokenDTO.getAccessToken(),
                        tokenDTO.getRefreshToken(),
                        tokenDTO.getExpiresIn(),
                        tokenDTO.getScope()
                );
                // The token is saved before the profile request is sent.
                TokenL3Cache.getInstance().saveCache(token);
                getUserProfile();
            }

            @Override
            public void onError(Throwable e) {
                mView.stopLoading();
                // Prefers error_description from a server error body, so a body of
                // {"error_description":"Invalid password"} shows "Invalid password". An empty
                // body, a missing key (getString throws) or an empty description falls through to
                // the exception message.
                if (e instanceof ServerException) {
                    String body = ((ServerException) e).getBody();
                    if (!StringUtils.isEmpty(body)) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            String errorDescription = jsonObject.getString("error_description");
                            if (!StringUtils.isEmpty(errorDescription)) {
                                mView.showToast(errorDescription);
                                return;
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                }
                mView.showToast(e.getMessage());
            }
        });
    }

    public void getUserProfile() {
        ModelProxy.asyRequest(mUserHttpModel, UserHttpModel.GET_MINE_PROFILE, new CommonResponse<UserDto>(mView) {
            @Override
            public void onSuccessful(UserDto dto) {
                super.onSuccessful(dto);
                // loginSuccess finishes the activity before the user is cached on the next lines.
                mView.loginSuccess();
                mView.stopLoading();
                UserL3Cache.loginUser(dto);
                // When the cached user state reports a switched user, the whole disk cache is
                // deleted.
                if (UserL3Cache.getInstance().isSwitchUser()) {
                    DiskCacheProxy cacheProxy = DiskCacheProxy.getInstance(ProxyApplication.get());
                    cacheProxy.delete();//delete cacheProxy
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed profile request still reports success, because the token is already
                // saved; in that case no user is cached here.
                mView.loginSuccess();
                mView.stopLoading();
            }
        });
    }

    @Override
    public void unbind() {
        // Destroys both models created in the constructor.
        if (null != mLoginHttpModel) {
            mLoginHttpModel.destroy();
        }
        if (null != mUserHttpModel) {
            mUserHttpModel.destroy();
        }
    }
}
