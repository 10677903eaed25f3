/*
 * Fetches and caches the user's profile the first time a logged-in request is made without a
 * cached user, then lets the original request through. The user cache and DTO classes are resolved
 * by name through reflection, so the constructor throws if either class or any of the three
 * methods is absent, which also fails the factory's client setup. An AtomicBoolean lets only one
 * request at a time do the fetch; concurrent requests skip it rather than wait.
 */
package com.welranex.core.http.retrofit.interceptor;

import com.google.gson.Gson;
import com.welranex.core.Constants;
import com.welranex.core.http.token.TokenL3Cache;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserInterceptor implements Interceptor {

    private static final String GET_USER = "/api/base/profile/mine";
    private AtomicBoolean isRequestUser = new AtomicBoolean();

    private final Class userL3CacheClazz;
    private final Class userDtoClass;
    private final Method getInstanceMethod;
    private final Method hasCacheMethod;
    private final Method saveUserMethod;

    public UserInterceptor() {
        try {

            userL3CacheClazz = Class.forName("com.welranex.nques.common.cache.UserL3Cache");
            userDtoClass = Class.forName("com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto");

            getInstanceMethod = userL3CacheClazz.getMethod("getInstance");
            hasCacheMethod = userL3CacheClazz.getMethod("hasCache");
            // getInstance and saveUser are later invoked with a null receiver, which works only
            // for static methods; hasCache is called on the returned instance.
            saveUserMethod = userL3CacheClazz.getMethod("saveUser", userDtoClass);

            isRequestUser.set(false);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Class not found!");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("Method not found!");
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean acquired = false;
        // Reflection errors are printed and the original request still proceeds. An IOException
        // from the profile call propagates, and finally still clears the flag.
        try {
            boolean hasCache;
            Object userL3Cache = getInstanceMethod.invoke(null);
            hasCache = (boolean) hasCacheMethod.invoke(userL3Cache);

            // Only the thread that flips the flag from false to true sets acquired, so only that
            // thread resets it in finally.
            if (isRequestUser.compareAndSet(false, true)) {
                //只有已登录用户 才需要额外请求用户信息
                acquired = true;
                if (TokenL3Cache.isLogin() && !hasCache) {
                    Request.Builder builder = new Request.Builder();
                    builder.url(Constants.API_SERVER_URL + GET_USER);
                    builder.get();
                    // Copies the original headers, including any Authorization added earlier in
                    // the chain, onto the profile request.
                    builder.headers(request.headers());

                    Request request_user = builder.build();
                    Response response_user = chain.proceed(request_user);
                    if (response_user.isSuccessful() && response_user.code() >= 200 && response_user.code() < 300) {
                        // Reading the body as a string consumes and closes it, while the failed
                        // branch closes the response explicitly. This parse uses a plain Gson, not
                        // the factory's customized one.
                        String userStr = response_user.body().string();
                        Gson gson = new Gson();
                        Object userObject = gson.fromJson(userStr, userDtoClass);
                        if (userObject != null) {
                            saveUserMethod.invoke(null, userObject);
                        }
                    } else {
                        response_user.close();
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                isRequestUser.set(false);
            }
        }

        // 进行请求
        return chain.proceed(request);
    }

}
