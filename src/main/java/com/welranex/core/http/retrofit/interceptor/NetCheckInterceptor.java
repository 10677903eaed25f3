/*
 * Stops a request before it reaches the network when the device reports no connection, throwing
 * NetException instead of proceeding.
 */
package com.welranex.core.http.retrofit.interceptor;

import com.welranex.core.ProxyApplication;
import com.welranex.core.http.retrofit.exception.NetException;
import com.welranex.core.utils.AppUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 网络检查拦截器
 *
 */
public class NetCheckInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Since this interceptor runs first in the factory's chain, the later interceptors never
        // run for offline requests.
        if (!AppUtils.isNetworkAvailable(ProxyApplication.get())) {
            throw new NetException();
        }

        return chain.proceed(chain.request());
    }
}
