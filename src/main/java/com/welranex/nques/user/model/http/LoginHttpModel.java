/*
 * Sends the login request to the login server and reports the token back through a
 * ModelProxy.Response. exec routes LOGIN_CODE to login, which turns the LoginRequestParamsDto into
 * a form map and runs the call on the io scheduler. The TokenDTO or the error is then delivered on
 * the Android main thread, and the subscription is registered with the inherited addDisposable.
 */
package com.welranex.nques.user.model.http;

import com.welranex.core.Constants;
import com.welranex.core.http.retrofit.HttpRetrofitFactory;
import com.welranex.core.model.BaseHttpModel;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.user.dto.request.LoginRequestParamsDto;
import com.welranex.nques.user.dto.request.TokenDTO;
import com.welranex.nques.user.model.http.api.LoginRequestApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面网络请求数据
 */
public class LoginHttpModel extends BaseHttpModel {

    public static final int LOGIN_CODE = 0;

    private static final String BASE_URL = Constants.LOGIN_SERVER_URL;

    private LoginRequestApi mHttpRequestApi;

    /** Mark :Retrofit 初始化**/
    public LoginHttpModel() {
        if(mHttpRequestApi == null){
            mHttpRequestApi = HttpRetrofitFactory.create(BASE_URL).create(LoginRequestApi.class);
        }
    }

    @Override
    public <T> void exec(int queryCode, Object params, ModelProxy.Response<T> response) {
        // Any other query code is ignored, and response is never called.
        if (queryCode == LOGIN_CODE){
            login(params,response);
        }
    }

    /**
     * 登录
     * @param params
     * @param response
     */
    private void login(Object params, ModelProxy.Response response) {
        // params must be a LoginRequestParamsDto, else the cast throws ClassCastException before
        // any request starts.
        Disposable disposable = mHttpRequestApi.login(convertLoginParamsToMap((LoginRequestParamsDto) params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<TokenDTO>() {
                    @Override
                    public void onNext(TokenDTO tokenDTO) {
                        response.onSuccessful(tokenDTO);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go to the inherited handleErrorResponse rather than straight to
                        // response.onError.
                        handleErrorResponse(e,response);
                    }

                    @Override
                    public void onComplete() {}
                });
        // Handed to the inherited addDisposable so the base model holds this subscription.
        addDisposable(disposable);
    }

    /**
     * 转换登录参数
     * @param loginRequestParamsDto
     * @return
     */
    private Map<String, String> convertLoginParamsToMap(LoginRequestParamsDto loginRequestParamsDto) {
        // The four keys are the fields the login call receives; values are copied as is, and
        // HashMap accepts a null getter result without complaint.
        Map<String,String> params = new HashMap<>();
        params.put("client_id",loginRequestParamsDto.getClient_id());
        params.put("grant_type",loginRequestParamsDto.getGrant_type());
        params.put("username",loginRequestParamsDto.getUsername());
        params.put("password",loginRequestParamsDto.getPassword());
        return params;
    }
}
