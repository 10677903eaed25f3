/*
 * Maps integer query codes to calls on a shared Retrofit HttpRequestApi for the main API server,
 * covering registration, verification codes, password reset and change, profile sections,
 * certification, regions and profile pictures. A caller passes a code from the constants below
 * plus one untyped params object. exec switches on the code, a private helper casts or wraps
 * params into what the API method takes, and every helper hands the resulting call and the
 * caller's response to the inherited subscribe. The proxy is static, so the first constructor
 * creates it and all later instances reuse it.
 */
package com.welranex.nques.user.model.http;

import com.welranex.core.Constants;
import com.welranex.core.http.retrofit.HttpRetrofitFactory;
import com.welranex.core.model.BaseHttpModel;
import com.welranex.core.model.ModelProxy;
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
import com.welranex.nques.user.dto.response.OrganizationAboutParamsDto;
import com.welranex.nques.user.model.http.api.HttpRequestApi;

import java.util.HashMap;
import java.util.Map;

public class UserHttpModel extends BaseHttpModel {

    /**
     * Each code must stay distinct, since exec's switch will not compile with duplicate constant
     * case labels; the values overlap LoginHttpModel's codes, which belong to a separate model.
     */
    public static final int REGISTER_STEP_1_CODE = 0;
    public static final int REGISTER_STEP_2_CODE = 1;
    public static final int REGISTER_STEP_3_CODE = 2;
    public static final int SEND_PASSWORD_RESET_CODE_CODE = 3;
    public static final int RESET_PASSWORD_CODE = 4;
    public static final int UPDATE_PROFILE_PICTURE = 6;
    public static final int GET_CURRENT_USER_PROFILE_FOR_EDIT = 7;
    public static final int SEND_LOGIN_CODE = 8;
    public static final int VERIFY_PASSWORD_RESET_CODE = 9;
    public static final int RESEND_REGISTER_CODE_CODE = 10;
    public static final int GET_PERSONAL_BASIC_CODE = 11;
    public static final int PUT_PERSONAL_BASIC_CODE = 12;
    public static final int GET_EXPERIENCES_CODE = 13;
    public static final int PUT_EXPERIENCES_CODE = 14;
    public static final int GET_EDUCATIONS_CODE = 15;
    public static final int PUT_EDUCATIONS_CODE = 16;
    public static final int GET_ORGANIZATION_BASIC_CODE = 17;
    public static final int PUT_ORGANIZATION_BASIC_CODE = 18;
    public static final int GET_ORGANIZATION_ABOUT_CODE = 19;
    public static final int PUT_ORGANIZATION_ABOUT_CODE = 20;
    public static final int GET_MINE_PROFILE = 21;
    public static final int REGIONS = 22;
    public static final int POST_CERTIFICATION = 23;
    public static final int GET_CERTIFICATION = 24;
    public static final int GET_OTHER_PROFILE = 25;
    public static final int OBTAIN_VERIFY_CODE = 26;
    public static final int GET_CERTIFICATION_LATEST = 27;
    public static final int GET_COUNTRY_CODE = 28;
    public static final int CHECK_ACCOUNT = 29;
    public static final int CHECK_INVITE_CODE = 30;
    public static final int OBTAIN_REGISTER_VERIFY_CODE = 31;
    public static final int OBTAIN_FORGET_PASSWORD_VERIFY_CODE = 32;
    public static final int PUT_IDENTITY_PERSONAL_COMBINATION = 33;
    public static final int PUT_IDENTITY_ORGANIZATION_COMBINATION = 34;
    public static final int GET_PERSON_COMBINATION_PROFILE = 35;
    public static final int GET_ORG_COMBINATION_PROFILE = 36;
    public static final int POST_CHANGE_PASSWORD = 37;
    public static final int PUT_PROFILE_PICTURE = 38;
    public static final int DELETE_PROFILE_PICTURE = 39;
    /**
     * Used only by the constructor, and only when the shared proxy is first built.
     */
    private static final String BASE_URL = Constants.API_SERVER_URL;

    /** Mark :Retrofit 初始化**/
    private static HttpRequestApi mHttpRequestApi;
    /**
     * Builds the static proxy only when none exists yet, so every instance after the first shares
     * the same Retrofit service and base address.
     */
    public UserHttpModel() {
        if(mHttpRequestApi == null){
            mHttpRequestApi = HttpRetrofitFactory.create(BASE_URL).create(HttpRequestApi.class);
        }
    }

    /**
     * params must match the type the chosen helper expects; a mismatch fails with
     * ClassCastException inside that helper, not here.
     */
    @Override
    public <T> void exec(int queryCode, Object params, ModelProxy.Response<T> response) {
        switch (queryCode){
            case REGISTER_STEP_1_CODE:
                break;
            case REGISTER_STEP_2_CODE:
                break;
            case REGISTER_STEP_3_CODE:
                register_step3(params, response);
                break;
            case SEND_PASSWORD_RESET_CODE_CODE:
                send_password_reset_code(params, response);
                break;
            case RESET_PASSWORD_CODE:
                reset_password(params, response);
                break;
            case UPDATE_PROFILE_PICTURE:
                break;
            case GET_CURRENT_USER_PROFILE_FOR_EDIT:
                break;
            case SEND_LOGIN_CODE:
                send_login_code(params, response);
                break;
            case VERIFY_PASSWORD_RESET_CODE:
                verify_password_reset_code(params, response);
                break;
            case RESEND_REGISTER_CODE_CODE:
                resend_register_code(params, response);
                break;
            case GET_PERSONAL_BASIC_CODE:
                get_personal_basic(params, response);
                break;
            case PUT_PERSONAL_BASIC_CODE:
                put_personal_basic(params, response);
                break;
            case GET_EXPERIENCES_CODE:
                get_experiences(params, response);
                break;
            case PUT_EXPERIENCES_CODE:
                put_experiences(params, response);
                break;
            case GET_EDUCATIONS_CODE:
                get_educations(params, response);
                break;
            case PUT_EDUCATIONS_CODE:
                put_educations(params, response);
                break;
            case GET_ORGANIZATION_BASIC_CODE:
                get_organization_basic(params, response);
                break;
            case PUT_ORGANIZATION_BASIC_CODE:
                put_organization_basic(params, response);
                break;
            case GET_ORGANIZATION_ABOUT_CODE:
                get_organization_about(params, response);
                break;
            case PUT_ORGANIZATION_ABOUT_CODE:
                put_organization_about(params, response);
                break;
            case GET_MINE_PROFILE:
                get_mine(params, response);
                break;
            case REGIONS:
                regions(params, response);
                break;
            case POST_CERTIFICATION:
                post_certification(params, response);
                break;
            case GET_CERTIFICATION:
                get_certification(params, response);
                break;
            case GET_OTHER_PROFILE:
                get_other(params, response);
                break;
            case OBTAIN_VERIFY_CODE:
                obtain_verify_code(params, response);
                break;
            case GET_CERTIFICATION_LATEST:
                get_certification_latest(response);
                break;
            case GET_COUNTRY_CODE:
                get_country(params, response);
                break;
            case CHECK_ACCOUNT:
                check_account(params, response);
                break;
            case CHECK_INVITE_CODE:
                check_invite_code(params, response);
                break;
            case OBTAIN_REGISTER_VERIFY_CODE:
                obtain_register_verify_code(params, response);
                break;
            case OBTAIN_FORGET_PASSWORD_VERIFY_CODE:
                obtain_forget_password_verify_code(params, response);
                break;
            case PUT_IDENTITY_PERSONAL_COMBINATION:
                put_identity_personal_combination(params, response);
                break;
            case PUT_IDENTITY_ORGANIZATION_COMBINATION:
                put_identity_organization_combination(params, response);
                break;
            case GET_PERSON_COMBINATION_PROFILE:
                get_person_combination_profile(params, response);
                break;
            case GET_ORG_COMBINATION_PROFILE:
                get_org_combination_profile(params, response);
                break;
            case POST_CHANGE_PASSWORD:
                change_password(params, response);
                break;
            case PUT_PROFILE_PICTURE:
                put_profile_picture(params, response);
                break;
            case DELETE_PROFILE_PICTURE:
                delete_profile_picture(response);
                break;
            // Unknown codes land here: no request is made and response is never called.
            default:
                break;
        }
    }

    /**
     * params must be a RegisterStep3RequestParamsDto; it is handed unchanged to the API's
     * register_step3.
     */
    private void register_step3(Object params, ModelProxy.Response response) {
        RegisterStep3RequestParamsDto param = (RegisterStep3RequestParamsDto)params;
        subscribe(mHttpRequestApi.register_step3(param), response);
    }

    /**
     * Same cast-and-forward pattern with SendPasswordResetCodeRequestParamsDto; a null params
     * casts without error and reaches the API as null.
     */
    private void send_password_reset_code(Object params, ModelProxy.Response response) {
        SendPasswordResetCodeRequestParamsDto param = (SendPasswordResetCodeRequestParamsDto)params;
        subscribe(mHttpRequestApi.send_password_reset_code(param), response);
    }

    /**
     * params must be a ResetPasswordRequestParamsDto, forwarded to reset_password as is.
     */
    private void reset_password(Object params, ModelProxy.Response response) {
        ResetPasswordRequestParamsDto param = (ResetPasswordRequestParamsDto)params;
        subscribe(mHttpRequestApi.reset_password(param), response);
    }

    /**
     * Takes a raw Map built by the caller; its keys are not checked here, so the caller decides
     * every field sent to change_password.
     */
    private void change_password(Object params, ModelProxy.Response response) {
        Map param = (Map) params;
        subscribe(mHttpRequestApi.change_password(param), response);
    }

    /**
     * params must be a SendLoginCodeRequestParamsDto; this path uses the shared main-server proxy,
     * not LoginHttpModel's login-server proxy.
     */
    private void send_login_code(Object params, ModelProxy.Response response) {
        SendLoginCodeRequestParamsDto param = (SendLoginCodeRequestParamsDto)params;
        subscribe(mHttpRequestApi.send_login_code(param), response);
    }

    /**
     * Casts to VerifyPasswordResetCodeRequestParamsDto and forwards it to
     * verify_password_reset_code.
     */
    private void verify_password_reset_code(Object params, ModelProxy.Response response) {
        VerifyPasswordResetCodeRequestParamsDto param = (VerifyPasswordResetCodeRequestParamsDto)params;
        subscribe(mHttpRequestApi.verify_password_reset_code(param), response);
    }

    /**
     * params is the voice flag itself, not a map: it is wrapped under the single key useVoice, so
     * passing true yields {useVoice=true}.
     */
    private void resend_register_code(Object params, ModelProxy.Response response) {
        Map<String, Object> param = new HashMap<>();
        param.put("useVoice", params);
        subscribe(mHttpRequestApi.resend_register_code(param), response);
    }

    /**
     * params must be an ObtainVerifyCodeRequestParamsDto; unlike the register verify-code variant
     * below, nothing is wrapped.
     */
    private void obtain_verify_code(Object params, ModelProxy.Response response) {
        ObtainVerifyCodeRequestParamsDto param = (ObtainVerifyCodeRequestParamsDto)params;
        subscribe(mHttpRequestApi.obtain_verify_code(param), response);
    }

    /**
     * Fetches the personal basic section through an argument-free API call; whatever it emits
     * reaches response through the inherited subscribe.
     */
    private void get_personal_basic(Object params, ModelProxy.Response response) {
        subscribe(mHttpRequestApi.get_personal_basic(), response);
    }

    /**
     * params must be a PersonBasicParamsDto, forwarded unchanged to put_personal_basic.
     */
    private void put_personal_basic(Object params, ModelProxy.Response response) {
        PersonBasicParamsDto param = (PersonBasicParamsDto)params;
        subscribe(mHttpRequestApi.put_personal_basic(param), response);
    }

    /**
     * Experiences come from an argument-free API call.
     */
    private void get_experiences(Object params, ModelProxy.Response response) {
        subscribe(mHttpRequestApi.get_experiences(), response);
    }

    /**
     * params must be an ExpDto; the whole object goes to put_experiences in one call.
     */
    private void put_experiences(Object params, ModelProxy.Response response) {
        ExpDto param = (ExpDto)params;
        subscribe(mHttpRequestApi.put_experiences(param), response);
    }

    /**
     * Argument-free fetch for educations.
     */
    private void get_educations(Object params, ModelProxy.Response response) {
        subscribe(mHttpRequestApi.get_educations(), response);
    }

    /**
     * params must be an EduDto, forwarded unchanged to put_educations.
     */
    private void put_educations(Object params, ModelProxy.Response response) {
        EduDto param = (EduDto)params;
        subscribe(mHttpRequestApi.put_educations(param), response);
    }

    /**
     * Argument-free fetch of the organization basic section.
     */
    private void get_organization_basic(Object params, ModelProxy.Response response) {
        subscribe(mHttpRequestApi.get_organization_basic(), response);
    }

    /**
     * params must be an OrganizationBasicParamsDto, forwarded unchanged.
     */
    private void put_organization_basic(Object params, ModelProxy.Response response) {
        OrganizationBasicParamsDto param = (OrganizationBasicParamsDto)params;
        subscribe(mHttpRequestApi.put_organization_basic(param), response);
    }

    /**
     * Argument-free fetch of the organization about section.
     */
    private void get_organization_about(Object params, ModelProxy.Response response) {
        subscribe(mHttpRequestApi.get_organization_about(), response);
    }

    /**
     * params must be an OrganizationAboutParamsDto, a type from the response DTO package, here
     * sent as the request argument.
     */
    private void put_organization_about(Object params, ModelProxy.Response response) {
        OrganizationAboutParamsDto param = (OrganizationAboutParamsDto)params;
        subscribe(mHttpRequestApi.put_organization_about(param), response);
    }

    /**
     * Argument-free get_mine call; compare get_other below, which takes a String.
     */
    private void get_mine(Object params, ModelProxy.Response response) {
        subscribe(mHttpRequestApi.get_mine(), response);
    }

    /**
     * Region data comes from an argument-free call.
     */
    private void regions(Object params, ModelProxy.Response response) {
        subscribe(mHttpRequestApi.regions(), response);
    }

    /**
     * params must be a CertificationDto, forwarded unchanged to post_certification.
     */
    private void post_certification(Object params, ModelProxy.Response response) {
        CertificationDto param = (CertificationDto)params;
        subscribe(mHttpRequestApi.post_certification(param), response);
    }

    /**
     * A null params is forwarded as a null argument; any other params must be a String, else the
     * cast throws ClassCastException.
     */
    private void get_certification(Object params, ModelProxy.Response response) {
        subscribe(params == null ?
                mHttpRequestApi.get_certification(null) :
                mHttpRequestApi.get_certification((String)params), response);
    }

    /**
     * Takes only the response because the API call has no arguments, and exec calls it without
     * params.
     */
    private void get_certification_latest(ModelProxy.Response response) {
        subscribe(mHttpRequestApi.get_certification_latest(), response);
    }

    /**
     * params must be a String or null and is the sole argument to get_other.
     */
    private void get_other(Object params, ModelProxy.Response response) {
        subscribe(mHttpRequestApi.get_other((String)params), response);
    }

    /**
     * Argument-free get_country call.
     */
    private void get_country(Object params, ModelProxy.Response response) {
        subscribe(mHttpRequestApi.get_country(), response);
    }

    /**
     * params must be a Map supplied by the caller and is passed unchanged, unlike
     * check_invite_code, which builds its own map.
     */
    private void check_account(Object params, ModelProxy.Response response) {
        Map param = (Map)params;
        subscribe(mHttpRequestApi.check_account(param), response);
    }

    /**
     * Wraps the raw invitation code under invitationCode, so passing ABC123 sends
     * {invitationCode=ABC123}.
     */
    private void check_invite_code(Object params, ModelProxy.Response response) {
        Map<String, Object> param = new HashMap<>();
        param.put("invitationCode", params);
        subscribe(mHttpRequestApi.check_invite_code(param), response);
    }

    /**
     * Same single-key wrapping as resend_register_code: params becomes the value of useVoice.
     */
    private void obtain_register_verify_code(Object params, ModelProxy.Response response) {
        Map<String, Object> param = new HashMap<>();
        param.put("useVoice", params);
        subscribe(mHttpRequestApi.obtain_register_verify_code(param), response);
    }

    /**
     * Unlike the register variant, params must already be a Map and is sent as is.
     */
    private void obtain_forget_password_verify_code(Object params, ModelProxy.Response response) {
        Map param = (Map)params;
        subscribe(mHttpRequestApi.obtain_forget_password_verify_code(param), response);
    }

    /**
     * params must be a Map; the API method called is put_personal_combination, whose name differs
     * from this helper's.
     */
    private void put_identity_personal_combination(Object params, ModelProxy.Response response) {
        Map param = (Map)params;
        subscribe(mHttpRequestApi.put_personal_combination(param), response);
    }

    /**
     * params must be a Map, sent unchanged to put_organization_combination.
     */
    private void put_identity_organization_combination(Object params, ModelProxy.Response response) {
        Map param = (Map)params;
        subscribe(mHttpRequestApi.put_organization_combination(param), response);
    }

    /**
     * Argument-free get_personal_combination call.
     */
    private void get_person_combination_profile(Object params, ModelProxy.Response response) {
        subscribe(mHttpRequestApi.get_personal_combination(), response);
    }

    /**
     * Argument-free get_organization_combination call.
     */
    private void get_org_combination_profile(Object params, ModelProxy.Response response) {
        subscribe(mHttpRequestApi.get_organization_combination(), response);
    }

    /**
     * params must be a Map built by the caller, sent unchanged to put_profile_picture.
     */
    private void put_profile_picture(Object params, ModelProxy.Response response) {
        Map param = (Map)params;
        subscribe(mHttpRequestApi.put_profile_picture(param), response);
    }

    /**
     * Sends a fresh empty HashMap, so delete_profile_picture always gets a non-null map with no
     * entries.
     */
    private void delete_profile_picture(ModelProxy.Response response) {
        subscribe(mHttpRequestApi.delete_profile_picture(new HashMap<>()), response);
    }
}
