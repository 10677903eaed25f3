package com.welranex.nques.testing;

import com.orhanobut.logger.Logger;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Clears ARouter's static state, so that each test's Application runs ARouter.init for real; as a new process
 * would, starts each test's app with no page, no user cache left from an earlier test and no HTTP APIs built on
 * an earlier test's client; drops the HTTP interceptors and log adapters that each Application's start adds to
 * singletons, which would otherwise pile up over a JVM's tests and log every request many times over. At a
 * test's end it cancels the HTTP calls still running and waits for them to stop.
 */
public final class ARouterReset {
    private ARouterReset() {
    }

    public static void reset() throws ReflectiveOperationException {
        set("com.alibaba.android.arouter.launcher.ARouter", "hasInit", false);
        set("com.alibaba.android.arouter.launcher._ARouter", "hasInit", false);
        set("com.alibaba.android.arouter.launcher._ARouter", "debuggable", false);
        set("com.alibaba.android.arouter.launcher._ARouter", "interceptorService", null);
        set("com.alibaba.android.arouter.launcher._ARouter", "mContext", null);
        set("com.alibaba.android.arouter.core.LogisticsCenter", "mContext", null);
        Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
        clear.setAccessible(true);
        clear.invoke(null);
        Object pages = Class.forName("com.welranex.core.WelranexActivityManager").getMethod("getInstance").invoke(null);
        Field pageCount = pages.getClass().getDeclaredField("pageCount");
        pageCount.setAccessible(true);
        pageCount.setInt(pages, 0);
        set("com.welranex.core.http.retrofit.HttpRetrofitFactory", "INSTANCE", null);
        set("com.welranex.nques.common.cache.UserL3Cache", "INSTANCE", null);
        Field apis = Class.forName("com.welranex.nques.common.http.client.RxHttpRequest").getDeclaredField("mApis");
        apis.setAccessible(true);
        ((Map<?, ?>) apis.get(null)).clear();
        Logger.clearLogAdapters();
    }

    /** Cancels the app's HTTP calls still running when a test ends, so that no answer lands in the next test's app. */
    public static void cancelCalls() throws ReflectiveOperationException, InterruptedException {
        Field instance = Class.forName("com.welranex.core.http.retrofit.HttpRetrofitFactory").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Object factory = instance.get(null);
        if (factory != null) {
            Field client = factory.getClass().getDeclaredField("mOkHttpClient");
            client.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) client.get(factory)).dispatcher();
            calls.cancelAll();
            for (int i = 0; i < 50 && calls.runningCallsCount() > 0; i++) {
                Thread.sleep(20);
            }
        }
    }

    private static void set(String className, String field, Object value) throws ReflectiveOperationException {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
