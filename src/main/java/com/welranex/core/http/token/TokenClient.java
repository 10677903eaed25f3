/*
 * Refreshes the login token by posting the stored refresh token as a form to the login server's
 * /connect/token endpoint. It then parses the reply, writes it into TokenL3Cache and returns the
 * combined "type access" string. A single lazily created instance owns one OkHttpClient with
 * 10-second timeouts. refresh reads its inputs from the shared TokenL3Cache singleton and writes
 * its result there, so that cache must be initialised first.
 */
package com.welranex.core.http.token;

import com.welranex.core.Constants;
import com.welranex.core.http.retrofit.interceptor.HttpLoggingInterceptor;
import com.welranex.core.http.retrofit.interceptor.NQuesHeaderInterceptor;
import com.welranex.core.utils.StringUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenClient {
    /**
     * Static, but assigned only in the private constructor, so it is built once, when the first
     * getInstance call creates the singleton.
     */
    private static OkHttpClient mOkHttpClient;

    private static volatile TokenClient INSTANCE;

    private TokenClient() {
        initOkHttpClient();
    }

    /**
     * Double-checked locking; INSTANCE is volatile, so other threads never see a partly
     * constructed object.
     */
    public static TokenClient getInstance() {
        if (INSTANCE == null) {
            synchronized (TokenClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TokenClient();
                }
            }
        }
        return INSTANCE;
    }

    private void initOkHttpClient() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new NQuesHeaderInterceptor())
                .addInterceptor(new HttpLoggingInterceptor())
                .build();
    }

    public String refresh() {
        String url = Constants.LOGIN_SERVER_URL + "/connect/token";

        // The body becomes client_id=Android_App&grant_type=refresh_token&refresh_token= followed
        // by the cached refresh token.
        StringBuilder stringBuilder = new StringBuilder("");

        String mClientId = "client_id=Android_App";
        stringBuilder.append(mClientId);
        stringBuilder.append("&");

        String mGrantType = "grant_type=refresh_token";
        stringBuilder.append(mGrantType);
        stringBuilder.append("&");

        String mRefreshToken = "refresh_token=" + TokenL3Cache.getRefreshToken();
        stringBuilder.append(mRefreshToken);

        // Without a cached type and access token, nothing is sent and null is returned.
        String token = TokenL3Cache.getToken();
        if (token == null || token.length() == 0) {
            return null;
        }

        RequestBody mRequestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), stringBuilder.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(mRequestBody)
                .build();

        try {
            // execute() is synchronous and blocks the calling thread until a reply arrives or a
            // configured timeout expires.
            Response response = mOkHttpClient.newCall(request).execute();
            ResponseBody body = response.body();
            if (response.code() == 200 && body != null) {
                // string() reads the whole body and closes it. A missing key or a non-numeric
                // expires_in throws JSONException, which leads to a null result.
                String useToken = body.string();
                JSONObject jsonObject = new JSONObject(useToken);
                TokenL3Cache.getInstance()
                        .saveCache(new TokenL3Cache.Token(
                                StringUtils.standardPrint(jsonObject.getString("token_type")),
                                StringUtils.standardPrint(jsonObject.getString("access_token")),
                                StringUtils.standardPrint(jsonObject.getString("refresh_token")),
                                jsonObject.getInt("expires_in"),
                                StringUtils.standardPrint(jsonObject.getString("scope"))));

                // Returns the freshly cached value; for example, token_type Bearer and
                // access_token abc give "Bearer abc".
                return TokenL3Cache.getToken();
            }
            // A non-200 reply is closed here and falls through to the null result.
            if (body != null) {
                body.close();
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return null;

    }


}
