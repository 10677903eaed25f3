/*
 * Declares the REST endpoints for accounts, registration, password reset, personal and
 * organization profiles, and certification as a Retrofit interface, with each call returning an
 * RxJava Observable. Methods wrapped in Response emit the HTTP response for any status, so callers
 * read the status code and body themselves. Methods returning a bare DTO emit only the parsed
 * body, and under the RxJava call adapter a non-2xx status arrives as an error. Paths start with a
 * slash, so Retrofit resolves them against the host of the base URL and drops any path on it.
 * Several endpoints are declared more than once, each with a different body or result type.
 */
package com.welranex.nques.user.model.http.api;

import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;
import com.welranex.nques.user.dto.CertificationDto;
import com.welranex.nques.user.dto.EduDto;
import com.welranex.nques.user.dto.ExpDto;
import com.welranex.nques.user.dto.OrganizationBasicParamsDto;
import com.welranex.nques.user.dto.PersonBasicParamsDto;
import com.welranex.nques.user.dto.request.ObtainVerifyCodeRequestParamsDto;
import com.welranex.nques.user.dto.request.RegisterStep3RequestParamsDto;
import com.welranex.nques.user.dto.request.ResetPasswordRequestParamsDto;
import com.welranex.nques.user.dto.request.SendLoginCodeRequestParamsDto;
import com.welranex.nques.user.dto.request.SendPasswordResetCodeRequestParamsDto;
import com.welranex.nques.user.dto.request.VerifyPasswordResetCodeRequestParamsDto;
import com.welranex.nques.user.dto.response.CheckAccountResult;
import com.welranex.nques.user.dto.response.Countrys;
import com.welranex.nques.user.dto.response.OrganizationAboutParamsDto;
import com.welranex.nques.user.dto.response.Regions;
import com.welranex.nques.user.dto.response.VerifyInviteCodeResult;
import com.welranex.nques.user.dto.response.VerifyPasswordResetCodeResponseParamsDto;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 *
 * 网络请求HttpRequestApi类
 */
public interface HttpRequestApi {

    /**
     * 获得国家列表信息
     */
    @GET("/api/base/common/countries")
    Observable<Response<Countrys>> get_country();

    /**
     * 获得大区分区域列表信息
     */
    @GET("/api/base/common/regions")
    Observable<Regions> regions();

    /**
     * 验证邀请码是否有效
     */
    @POST("/api/base/account/check-invitation-code")
    Observable<Response<VerifyInviteCodeResult>> check_invite_code(@Body Map<String,Object> params);

    ////////////////////////////////////////
    ////////////////////////////////////////
    ///////////Registration page////////////
    ////////////////////////////////////////
    ////////////////////////////////////////

    /**
     * 手机号与邮箱输入页校验。 返回thirdPartyStatus字段。如果不为null则根据该字段显示三方登录界面，如果为null，即功能关闭，
     * 则根据is_New字段跳转至注册账号阶段进行注册，或者输入密码阶段进行登录。
     */
    @POST("/api/base/account/check-account")
    Observable<Response<CheckAccountResult>> check_account(@Body Map<String,Object> params);

    /**
     * 注册页面重新发送验证码
     */
    @POST("/api/base/account/resend-register-code")
    Observable<Map<String, Object>> resend_register_code(@Body Map<String,Object> params);

    /**
     * 注册页面重新发送验证码
     */
    @POST("/api/base/account/resend-register-code")
    Observable<Response<VerifyInviteCodeResult>> obtain_register_verify_code(@Body Map<String,Object> params);
    /**
     * 验证注册输入的验证码是否正确，成功进入注册3页面。
     */
    @POST("/api/base/account/set-password")
    Observable<Response<Object>> register_step3(@Body RegisterStep3RequestParamsDto params);

    /**
     * 忘记密码页，验证验证码是否正确，成功则进去重置密码页面，否则提示验证码错误
     */
    @POST("/api/base/account/verify-password-reset-code")
    Observable<VerifyPasswordResetCodeResponseParamsDto> verify_password_reset_code(@Body VerifyPasswordResetCodeRequestParamsDto params);


    ////////////////
    /////通用接口////
    ////////////////
    @POST("/api/base/account/send-login-code")
    Observable<Response<Object>> send_login_code(@Body SendLoginCodeRequestParamsDto params);

    /**
     * 新的验证码发送方式：输入密码，输入验证码
     */
    @POST("/api/base/account/send-password-reset-code")
    Observable<Response<Void>> obtain_forget_password_verify_code(@Body Map<String,Object> params);
    /**
     * 忘记密码获取验证码页面获取验证码，发成功则进入输入验证码页面，否则页面提示重新输入
     */
    @POST("/api/base/account/send-password-reset-code")
    Observable<Response<Void>> obtain_verify_code(@Body ObtainVerifyCodeRequestParamsDto params);

    /**
     * Third binding of the send-password-reset-code endpoint, next to
     * obtain_forget_password_verify_code and obtain_verify_code. It differs only in sending a
     * SendPasswordResetCodeRequestParamsDto and declaring an Object body instead of Void, so
     * callers choose the variant by the request shape they already hold.
     */
    @POST("/api/base/account/send-password-reset-code")
    Observable<Response<Object>> send_password_reset_code(@Body SendPasswordResetCodeRequestParamsDto params);

    /**
     * Response<Object> leaves the body to the converter's generic mapping, so a caller that needs
     * fields must check the status and inspect the body itself. A non-2xx status arrives as a
     * Response value, not as an Observable error.
     */
    @POST("/api/base/account/reset-password")
    Observable<Response<Object>> reset_password(@Body ResetPasswordRequestParamsDto params);

    /**
     * The body is a Map of strings only, so every value is serialised as a string. Unlike
     * reset_password there is no typed DTO, and the caller must supply the key names itself.
     */
    @POST("/api/base/account/change-password")
    Observable<Response<Object>> change_password(@Body Map<String,String> params);

    /**
     * 获得个人基本信息
     */
    @GET("/api/base/profile/personal-basic")
    Observable<PersonBasicParamsDto>  get_personal_basic();

    /**
     * Same PUT path as put_personal_combination below. This variant sends the typed
     * PersonBasicParamsDto and the other sends a free-form Map; both discard the response body
     * through Void.
     */
    @PUT("/api/base/profile/personal-basic")
    Observable<Response<Void>> put_personal_basic(@Body PersonBasicParamsDto params);


    /**
     * 跟换头像，传空字符串，变为默认头像
     */
    @PUT("/api/base/profile/profile-picture")
    Observable<Response<Void>> put_profile_picture(@Body Map<String, Object> params);

    /**
     * 删除头像
     *
     */
    @HTTP(method = "DELETE", path = "/api/base/profile/profile-picture", hasBody = true)
    Observable<Response<Void>> delete_profile_picture(@Body Map<String, Object> params);

    /**
     * 修改个人基本信息接口
     */
    @PUT("/api/base/profile/personal-basic")
    Observable<Response<Void>> put_personal_combination(@Body Map<String,Object> params);

    /**
     * 获得个人教育信息
     */
    @GET("/api/base/profile/educations")
    Observable<EduDto> get_educations();

    /**
     * 修改个人教育信息接口
     */
    @PUT("/api/base/profile/educations")
    Observable<Response<Void>> put_educations(@Body EduDto params);

    /**
     * 获得个人工作经历信息
     */
    @GET("/api/base/profile/experiences")
    Observable<ExpDto> get_experiences();

    /**
     * 修改个人工作经历接口
     */
    @PUT("/api/base/profile/experiences")
    Observable<Response<Void>> put_experiences(@Body ExpDto params);

    /**
     * 获取自己信息
     */
    @GET("/api/base/profile/mine")
    Observable<Response<UserDto>> get_mine();

    /**
     * 获得其他用户信息
     */
    @GET("/api/base/profile/{id}")
    Observable<Response<UserDto>> get_other(@Path("id") String id);

    /**
     * 获取自己最新的认证信息
     */
    @GET("/api/base/certification/latest")
    Observable<Response<CertificationDto>> get_certification_latest();

    /**
     * 个人认证提交
     */
    @POST("/api/base/certification/save")
    Observable<Response<Void>> post_certification(@Body CertificationDto certificationDto);

    /**
     * 根据id获取认证信息
     */
    @GET("/api/base/certification/edit")
    Observable<Response<CertificationDto>> get_certification(@Query("id") String certId);


    /****
     *
     *组织用户
     *
     ***/
    @GET("/api/base/profile/organization-basic")
    Observable<OrganizationBasicParamsDto> get_organization_basic();

    /**
     * 修改机构用户基本信息
     */
    @PUT("/api/base/profile/organization-combination")
    Observable<Response<Void>> put_organization_basic(@Body OrganizationBasicParamsDto params);


    /**
     * 接口组合：获取机构用户基本信息（组合版）
     */
    @GET("/api/base/profile/organization-combination")
    Observable<Response<OrganizationBasicParamsDto>> get_organization_combination();

    /**
     * 修改机构用户基本信息（单项）
     */
    @PUT("/api/base/profile/organization-basic")
    Observable<Response<Void>> put_organization_combination(@Body Map<String,Object> params);



    /*机构用户简介信息*/
    @GET("/api/base/profile/organization-about")
    Observable<OrganizationAboutParamsDto> get_organization_about();

    /**
     * 修改机构简介信息接口
     */
    @PUT("/api/base/profile/organization-about")
    Observable<Response<Void>> put_organization_about(@Body OrganizationAboutParamsDto params);


    /**
     * 个人用户基本信息（组合接口）
     */
    @GET("/api/base/profile/personal-combination")
    Observable<Response<PersonBasicParamsDto>> get_personal_combination();
}
