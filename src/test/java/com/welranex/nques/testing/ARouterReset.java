package com.welranex.nques.testing;

import com.orhanobut.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Clears ARouter's static state, so that each test's Application runs ARouter.init for real, and the page
 * count that WelranexActivityManager keeps in its singleton, so that each test's app starts with no page, and
 * the user cache with the user who last logged out, as a new process does; also
 * drops the HTTP interceptors and log adapters that each Application's start adds to singletons, which would
 * otherwise pile up over a JVM's tests and log every request many times over.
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
        Logger.clearLogAdapters();
    }

    private static void set(String className, String field, Object value) throws ReflectiveOperationException {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
