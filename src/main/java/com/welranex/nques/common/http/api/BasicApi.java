/*
 * Declares Retrofit endpoints under /api/base for ads, account log-off and password checks,
 * profiles, user lookups and micro cards; Retrofit builds the implementation from the annotations,
 * so the interface holds no state. Every method returns an RxJava Observable that sends its HTTP
 * request only when subscribed, and again on each new subscription. All but get_personal_basic
 * wrap the decoded body in a retrofit Response, so callers read the status code and headers
 * themselves, while get_personal_basic yields the body alone. Map parameters become query strings,
 * or request bodies encoded by the configured converter.
 */
package com.welranex.nques.common.http.api;

import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDataDto;
import com.welranex.nques.common.datamodel.http.dto.basic.user.AdsDto;
import com.welranex.nques.common.datamodel.http.dto.basic.user.MicroCardDto;
import com.welranex.nques.common.datamodel.http.dto.basic.user.PersonBasicParamsDto;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Paths start with a slash, so they resolve against the host of the base URL and drop any path the
 * base URL carries. get_user_lookup is overloaded on one endpoint: the array form sends one Ids
 * parameter per element, e.g. Ids=a&Ids=b, and the map form sends whatever keys the caller puts
 * in. get_ad sends the map entries plus one Positions parameter per array element.
 */
public interface BasicApi {


    /**
     * 获取对应位置的广告
     *
     * @param positions 广告位置
     */
    @GET("/api/base/ad")
    Observable<Response<AdsDto>> get_ad(
            @QueryMap Map<String, Object> formMap,
            @Query("Positions") String[] positions
    );


    /**
     * 注销账号
     */
    @POST("/api/base/account/logoff")
    Observable<Response<Void>> logoff(@Body Map<String, Object> forms);


    /**
     * 获取用户信息
     */
    @GET("/api/base/profile/mine")
    Observable<Response<UserDto>> get_user();


    /**
     * 获取用户信息
     */
    @GET("/api/base/profile/{id}")
    Observable<Response<UserDto>> get_other(@Path("id") String id);


    /**
     * 获取他人信息
     */
    @GET("/api/base/user-lookup")
    Observable<Response<InviteUserDataDto>> get_user_lookup(
            @Query("Ids") String[] Ids
    );

    /**
     * 获取他人信息
     */
    @GET("/api/base/user-lookup")
    Observable<Response<InviteUserDataDto>> get_user_lookup(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取他人信息
     */
    @GET("/api/base/user-lookup/my-act")
    Observable<Response<InviteUserDataDto>> get_user_lookup_act(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 获取他人信息
     */
    @GET("/api/base/user-lookup/other-act")
    Observable<Response<InviteUserDataDto>> get_user_lookup_other_act(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 获取用户注册信息
     */
    @GET("/api/base/profile/personal-basic")
    Observable<PersonBasicParamsDto> get_personal_basic();



    /**
     * 查询是否有名片
     */
    @GET("/api/base/microcard/has")
    Observable<Response<Boolean>> get_microcard_exist(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取名片
     */
    @GET("/api/base/microcard/{id}")
    Observable<Response<MicroCardDto>> get_microcard_by_id(
            @Path("id") String id
    );


    /**
     * 验证口令
     */
    @POST("/api/base/account/verify-password")
    Observable<Response<Map<String,Object>>> verify_password(
            @Body Map<String, Object> forms
    );

}
