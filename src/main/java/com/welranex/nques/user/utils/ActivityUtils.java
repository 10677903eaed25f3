/*
 * Static helpers for the user module's screens. Two of them put fragments into a container within
 * one transaction, and one sends the user onward after login depending on whether their profile is
 * complete.
 */
package com.welranex.nques.user.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.route.Router;

/**
 * 用户模块的页面工具：添加Fragment，以及登录后按用户信息跳转
 */
public class ActivityUtils {

    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager, int containerId,
                                             @NonNull Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerId, fragment);
        transaction.commit();
    }

    /**
     * 把所有Fragment加入同一个容器，只显示 shown，其余隐藏
     */
    public static void addFragmentsToActivity(@NonNull FragmentManager fragmentManager, int containerId,
                                              @NonNull Fragment shown, Fragment... fragments) {
        // Adding and hiding happen in one transaction, so the container never shows the other
        // fragments. shown must be among fragments; if it is not, it is never added and every
        // added fragment stays hidden.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(containerId, fragment);
            if (fragment != shown) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    /**
     * 登录后的去向：资料未完善去选择身份（带上登录时的 bundle），否则去首页；然后关闭当前页
     */
    public static void autoGo(Activity activity, Intent intent, UserL3Cache.User user) {
        // user must not be null; only its completeness decides the route.
        if (user.isCompleted()) {
            // with where and action, so that a switched user's main page opens reset on home
            Router.MainRouter.goMainWithNoTransition(activity, Router.MainRouter.INTENT_VALUE_MAIN_WHERE_KEEP_CODE,
                    Router.MainRouter.INTENT_VALUE_MAIN_ACTION_NONE_CODE, null);
        } else {
            // The login bundle is passed on as is, and it is null when the starting intent carried
            // none.
            Router.UserRouter.goChooseIdentityWithNoTransition(activity,
                    intent.getBundleExtra(Router.UserRouter.INTENT_KEY_LOGIN_BUNDLE));
        }
        // Runs on both branches, so the current screen closes whichever route is taken.
        activity.finish();
    }
}
