/*
 * Holds one shared Retrofit instance built from the API server URL and hands out service proxies,
 * caching each proxy by its interface class so later calls return the same object. init must run
 * before the first getApi, because getApi reads the Retrofit that init sets.
 */
package com.welranex.nques.common.http.client;

import com.welranex.core.Constants;
import com.welranex.core.http.retrofit.HttpRetrofitFactory;

import java.util.HashMap;

import retrofit2.Retrofit;

public class RxHttpRequest {

    private Retrofit mRetrofit;
    private static RxHttpRequest INSTANCE = new RxHttpRequest();
    /**
     * Static cache keyed by service interface, filled on first request for each class.
     */
    private static HashMap<Class, Object> mApis = new HashMap<>();

    public static RxHttpRequest get() {
        return INSTANCE;
    }

    public void init() {
        mRetrofit = HttpRetrofitFactory.create(Constants.API_SERVER_URL);
    }

    public static <T> T getApi(Class<T> clazz) {
        if (mApis.containsKey(clazz)) {
            return (T) mApis.get(clazz);
        } else {
            T api = INSTANCE.mRetrofit.create(clazz);
            mApis.put(clazz, api);
            return api;
        }
    }
}
