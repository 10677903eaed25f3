package com.welranex.nques.user.model.http.api;

import com.welranex.nques.user.dto.request.TokenDTO;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 *
 * 网络请求LoginRequestApi接口类
 */
public interface LoginRequestApi {

    /**
     * 登陆授权
     */

    @FormUrlEncoded
    @POST("/connect/token")
    Observable<TokenDTO> login(
            @FieldMap Map<String, String> requestParams
    );
}
