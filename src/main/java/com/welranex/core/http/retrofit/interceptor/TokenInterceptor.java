/*
 * Keeps the access token fresh around each request. For a logged-in user it refreshes first when
 * the token was never refreshed or its lifetime has passed. On a 401 it refreshes again and
 * retries once, using the returned value as the whole Authorization header. If the refresh yields
 * nothing, or the retry still gets a 401, relogin is triggered.
 */
package com.welranex.core.http.retrofit.interceptor;

import android.os.SystemClock;

import com.welranex.core.ProxyApplication;
import com.welranex.core.http.token.TokenClient;
import com.welranex.core.http.token.TokenL3Cache;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (TokenL3Cache.isLogin()) {//只有已登录用户 才刷新Token
            TokenL3Cache.Token token = TokenL3Cache.getInstance().getCache();
            if (token != null) {
                if (token.getLastRefreshTimestamp() == -1) {// 第一次 刷新Token
                    TokenClient.getInstance().refresh();
                } else if ((SystemClock.elapsedRealtime() - token.getLastRefreshTimestamp()) > (token.getExpiresIn() * 1000L /*s to ms*/)) {//过期了 刷新Token
                    TokenClient.getInstance().refresh();
                }
            }
        }

        // 进行请求
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (response.code() == 401) {
            // 这里应该去请求token了
            String token_new = TokenClient.getInstance().refresh();

            if (token_new != null && !token_new.trim().isEmpty()) {
                Request request_new = request.newBuilder()
                        // refresh token given.
                        // 这里换成服务器给的就可以了
                        // NQuesHeaderInterceptor中增加的Authorization header将被覆盖掉
                        .header("Authorization", token_new)
                        .build();
                // Closes the first 401 response before proceeding again so its resources are
                // released. When the refresh result is empty, that 401 response itself is returned
                // instead.
                response.close();
                Response response_new = chain.proceed(request_new);
                // 刷新Token后仍返回401，说明登录失效
                if (response_new.code() == 401) {
                    ProxyApplication.relogin();
                }
                return response_new;
            } else {
                // 登录失效，重新登录
                ProxyApplication.relogin();
            }
        }
        return response;
    }
}
