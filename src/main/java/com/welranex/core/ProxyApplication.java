/*
 * Holds the Application instance passed to init and forwards logout, relogin and version calls to
 * public methods of that instance's runtime class, found by name through reflection. init must run
 * before get or any forwarding call.
 */
package com.welranex.core;

import android.app.Application;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProxyApplication {
    /**
     * Null until init; every other method here reads it.
     */
    private static Application INSTANCE;
    public static void init(Application ins) {
        INSTANCE = ins;
    }

    public static Application get() {
        return INSTANCE;
    }

    /**
     * 清空登录信息
     */
    public static void logout() {
        callWelranexApplicationMethod("logout", new Class[]{}, new Object[]{});
    }

    /**
     * 重新登录
     */
    public static void relogin() {
        callWelranexApplicationMethod("relogin", new Class[]{}, new Object[]{});
    }


    /**
     * 检查是否有新版本
     * @param pageId            进入检查的页面
     * @param compelCheck       是否强制检查
     */
    public static void checkVersion(int pageId, boolean compelCheck) {
        callWelranexApplicationMethod("checkVersion", new Class[]{int.class, boolean.class}, new Object[]{pageId, compelCheck});
    }

    /**
     * 是否有新版本
     */
    public static boolean hasNewVersion() {
        // If the reflective call fails, null comes back, and unboxing it in this cast throws
        // NullPointerException.
        return (boolean) callWelranexApplicationMethod("hasNewVersion", new Class[]{}, new Object[]{});
    }


    /**
     * 通过反射调用Application上的方法
     *
     * @param methodName 方法名
     * @param parameters 方法参数
     * @param args       方法值
     */
    public static Object callWelranexApplicationMethod(String methodName, Class<?>[] parameters, Object[] args) {
        Object obj = null;
        try {
            // getMethod finds only public methods, including inherited ones, and the parameter
            // types must match exactly. For example, checkVersion needs int.class and
            // boolean.class, not Integer.class or Boolean.class.
            Method method = ProxyApplication.get().getClass().getMethod(methodName, parameters);
            obj = method.invoke(ProxyApplication.get(), args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
