/*
 * Builds one shared OkHttpClient and Gson and hands out Retrofit instances cached per base URL.
 * Call getInstance and then init before create, because create reads the client, the Gson and the
 * pool straight from INSTANCE. init builds the client with a fixed chain of application
 * interceptors, swaps one of Gson's internal type adapter factories, and starts an empty pool.
 * Every Retrofit returned by create shares that one client and Gson, so all APIs get the same
 * interceptors, timeouts and JSON handling.
 */
package com.welranex.core.http.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapterFactory;
import com.welranex.core.http.retrofit.interceptor.HttpLoggingInterceptor;
import com.welranex.core.http.retrofit.interceptor.NQuesHeaderInterceptor;
import com.welranex.core.http.retrofit.interceptor.NetCheckInterceptor;
import com.welranex.core.http.retrofit.interceptor.TokenInterceptor;
import com.welranex.core.http.retrofit.interceptor.UserInterceptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * http-retrofit工厂类
 */
public class HttpRetrofitFactory {

    public static final String TAG = HttpRetrofitFactory.class.getSimpleName();

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private volatile static HttpRetrofitFactory INSTANCE = null;

    private OkHttpClient mOkHttpClient;
    /**
     * Keyed by the exact base URL string, so two spellings of the same host get two separate
     * Retrofit instances.
     */
    private Map<String, Retrofit> mRetrofitPool;
    private Gson mGson;
    private List<Interceptor> mInterceptors = new ArrayList<>();

    private HttpRetrofitFactory() {

    }

    public static HttpRetrofitFactory getInstance() {
        if (INSTANCE == null) {
            synchronized (HttpRetrofitFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpRetrofitFactory();
                }
            }
        }
        return INSTANCE;
    }

    public void init() {
        initOkHttpClient();
        initGson();
        mRetrofitPool = new HashMap<>();
    }

    /**
     * 初始化 OKHttpClient
     */
    private void initOkHttpClient() {
        //网络检查拦截器，防止无网络时还需要访问网络
        mInterceptors.add(new NetCheckInterceptor());

        //在这里添加自定义的 Header 拦截器
        mInterceptors.add(getWelranexNQuesHeaderInterceptor());

        //Token Interceptor
        mInterceptors.add(new TokenInterceptor());

        //追加获取用户的逻辑
        mInterceptors.add(new UserInterceptor());

        //Http-Debug Log
        mInterceptors.add(getHttpLoggingInterceptor());

        // Interceptors run in the order they were added: the network check first, then headers,
        // token handling and the user fetch, with logging last so it sees every header change.
        // Connect, read and write are each capped at 15 seconds.
        OkHttpClient.Builder builder = new OkHttpClient
                .Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        for (Interceptor interceptor : mInterceptors) {
            builder.addInterceptor(interceptor);
        }

        mOkHttpClient = builder.build();

    }

    //用自定义的 ObjectTypeAdapter 替换 Gson 内置工厂列表中的第二个工厂
    private void initGson() {
        mGson = new Gson();
        Class<?> gsonClass = mGson.getClass();
        try {
            // Reads Gson's private factories list by reflection. If the field is missing or
            // blocked, the exception is only printed and mGson stays a default Gson.
            Field factories = gsonClass.getDeclaredField("factories");
            factories.setAccessible(true);
            List<TypeAdapterFactory> factoryList = (List<TypeAdapterFactory>) factories.get(mGson);
            // The list is copied and the field is replaced as a whole, so the swap does not depend
            // on the stored list being writable. Index 1 must exist or set throws.
            List<TypeAdapterFactory> newFactoryList = new ArrayList<>();
            newFactoryList.addAll(factoryList);
            newFactoryList.set(1, ObjectTypeAdapter.FACTORY);
            factories.set(mGson, newFactoryList);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private Interceptor getWelranexNQuesHeaderInterceptor() {
        return new NQuesHeaderInterceptor();
    }

    private Interceptor getHttpLoggingInterceptor() {
        return new HttpLoggingInterceptor();
    }

    private OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    private Gson getGson() {
        return mGson;
    }

    /**
     * 根据 BaseUrl 获取 Retrofit 实例
     */
    public static Retrofit create(String urlHost) {
        //如果BaseUrl存在，获取之存在的Retrofit Api
        if (INSTANCE.mRetrofitPool.containsKey(urlHost)) {
            return INSTANCE.mRetrofitPool.get(urlHost);
        } else {
            //BaseUrl不存在时，创建一个新的Retrofit实例
            Gson gson = INSTANCE.getGson();
            OkHttpClient okHttpClient = INSTANCE.getOkHttpClient();
            // The call adapter lets service methods return RxJava 2 types, and the converter
            // parses bodies with the customized Gson from initGson.
            Retrofit retrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .baseUrl(urlHost)
                    .build();
            //把新生成的Retrofit实例存入缓存池中
            INSTANCE.mRetrofitPool.put(urlHost, retrofit);
            return retrofit;
        }
    }


}
