/*
 * Adds common headers to each request before passing it on: the app language, a fixed platform
 * value, a device identity, a User-Agent built from app and device details, and an Authorization
 * header when a complete token is cached. header() replaces any earlier value under the same name,
 * so these values override headers set on the original request.
 */
package com.welranex.core.http.retrofit.interceptor;

import com.hjq.language.MultiLanguages;
import com.welranex.core.ProxyApplication;
import com.welranex.core.device.Device;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.utils.AppUtils;
import com.welranex.core.utils.DeviceUtils;
import com.welranex.core.utils.StringUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 在这里请定义特有的Header拦截器
 */
public class NQuesHeaderInterceptor implements Interceptor {

    //Header Key
    public static final String HEADER_KEY_AUTHORIZATION = "Authorization";
    public static final String HEADER_KEY_ACCEPT_LANGUAGE = "Accept-Language";
    //Shanda自定义Header
    public static final String HEADER_KEY_PLATFORM = "Welranex_Platform";
    public static final String HEADER_VALUE_PLATFORM = "Normal";
    public static final String HEADER_KEY_IDENTITY = "Welranex_Identity";

    public static final String HEADER_KEY_USER_AGENT = "User-Agent";

    public static final String Accept_Language = "zh-CN,zh;q=0.9,en;q=0.8,en-GB;q=0.7,en-US;q=0.6";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        addAcceptLanguageHeader(builder);
        addAuthorizationHeader(builder);
        return chain.proceed(builder.build());
    }

    /**
     * 添加 语言
     *
     * @param builder
     */
    private void addAcceptLanguageHeader(Request.Builder builder) {
        // Built from the app's current language as a language tag such as "en-US".
        builder.header(HEADER_KEY_ACCEPT_LANGUAGE, MultiLanguages.getAppLanguage().toLanguageTag());
        builder.header(HEADER_KEY_PLATFORM, HEADER_VALUE_PLATFORM);
        builder.header(HEADER_KEY_IDENTITY, Device.getDeviceId(ProxyApplication.get()));

        builder.header(HEADER_KEY_USER_AGENT, getUserAgent());

    }

    /**
     * 添加 Authorization Token
     *
     * @param builder
     */
    private void addAuthorizationHeader(Request.Builder builder) {
        TokenL3Cache.Token token = TokenL3Cache.getInstance().getCache();
        // If any part of the token is missing the header is skipped, so no request carries a
        // half-formed Authorization value.
        if (token == null) return;
        if (StringUtils.isEmpty(token.getTokenType())) return;
        if (StringUtils.isEmpty(token.getAccessToken())) return;
        builder.header(HEADER_KEY_AUTHORIZATION, makeToken(token.getTokenType(), token.getAccessToken()));
    }

    private String getUserAgent() {
        // Spaces are removed from OS, manufacturer and model so each "key/value" pair stays a
        // single space-separated token; for example, model "AB 12" becomes "AB12".
        return "Socraticlab/" + AppUtils.getVersionName(ProxyApplication.get()) + " "
                + "versionCode/" + AppUtils.getVersionCode(ProxyApplication.get()) + " " + "OS/"
                + DeviceUtils.getOS().replace(" ", "") + " " + "manufacturer/"
                + DeviceUtils.getManufacturer().replace(" ", "") + " " + "model/"
                + DeviceUtils.getModel().replace(" ", "");
    }

    private final String makeToken(String type, String access) {
        // Joins type and token with one space; for example, "Bearer" and "abc" give "Bearer abc".
        return type + " " + access;
    }


}
