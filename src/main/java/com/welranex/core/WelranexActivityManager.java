/*
 * Tracks the app's activities through one lifecycle callback registered in init. It records the
 * current activity, keeps a stack of created activities, and counts started ones to tell listeners
 * when the app moves between foreground and background. It also gives each new activity a white
 * navigation bar with dark icons. When the last activity is destroyed other than for a
 * configuration change, it stops the live service if it is running and ends the process. The
 * finish methods walk the stack and call finish, leaving removal to the destroy callback. init
 * must run, with a context whose application context is an Application, before the stack is used.
 */
package com.welranex.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.welranex.core.log.SLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class WelranexActivityManager {

    /**
     * Created eagerly with the class; getInstance always returns this one object.
     */
    private static final WelranexActivityManager INSTANCE = new WelranexActivityManager();

    /**
     * Null until init, so pushStack, popStack and the finish methods fail before init has run.
     */
    private Stack<Activity> mActivityStack;
    private Activity mCurrentActivity;
    private boolean mForeground = false;
    /**
     * Listeners are only added, never removed.
     */
    private List<OnForegroundChangedListener> mListeners = new ArrayList<>();
    private Context mContext;

    //页面数量
    private int pageCount = 0;

    public static WelranexActivityManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mActivityStack = new Stack<>();
        managerNavigationBarStyle();
    }

    /**
     * Casts the application context to Application to register the callbacks; another context type
     * throws ClassCastException.
     */
    private void managerNavigationBarStyle(){
        ((Application)mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Started minus stopped activities; above zero means some activity is visible.
            int activeCount = 0;

            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                // Lets getCurrentActivity return an activity while it is still being created, on
                // platform versions that call this hook.
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Created minus destroyed activities; the destroy callback below reads it to
                // detect the last one.
                pageCount++;
                SLog.d("onActivityCreated ==> " + activity.getClass().getSimpleName());
                Window window = activity.getWindow();
                window.setNavigationBarColor(Color.WHITE);
                // ORs the new flag into the existing flags so the others are kept; the light flag
                // makes the navigation icons dark against the white bar.
                int decorViewSystemUIFlags = window.getDecorView().getSystemUiVisibility();
                //设置navigation bar颜色,且图标设置为黑色
                window.getDecorView().setSystemUiVisibility(decorViewSystemUIFlags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                //入栈
                pushStack(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activeCount++;
                if(activeCount > 0) {
                    if(!mForeground) {
                    }
                }
                // The flag makes listeners fire once per switch, not on every activity start.
                if (!mForeground) {
                    mForeground = true;
                    // Returning here skips only the listeners; the flag is already set.
                    if (mListeners == null || mListeners.size() <= 0) {
                        return;
                    }
                    for (OnForegroundChangedListener listener : mListeners) {
                        listener.onForeground();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at zero so a stop without a matching start cannot push the count below
                // zero.
                activeCount--;
                if (activeCount <= 0) {
                    activeCount = 0;
                    if (mForeground) {
                        mForeground = false;
                        if (mListeners == null || mListeners.size() <= 0) {
                            return;
                        }
                        for (OnForegroundChangedListener listener : mListeners) {
                            listener.onBackground();
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                pageCount--;

                // A rotation destroys the old instance with isChangingConfigurations true.
                // pageCount may dip to 0 for a moment, but the process is not ended, and the new
                // instance's create callback raises the count again.
                if(pageCount == 0 && !activity.isChangingConfigurations()){   // 当前活动的Activity数量为0，退出App
                    // 停止直播service
                    ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
                    // Stops the service only when it is found among the running services, matched
                    // by its full class name.
                    for(ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)){
                        if(service.service.getClassName().equals("com.welranex.onlinemeeting.live.core.LivingService")){
                            try {
                                // The service class is loaded by name, so a ClassNotFoundException
                                // is caught and printed.
                                Intent stopIntent = new Intent(activity,Class.forName("com.welranex.onlinemeeting.live.core.LivingService"));
                                activity.stopService(stopIntent);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // 完全退出程序
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
                //出栈
                mActivityStack.remove(activity);
            }
        });
    }


    public boolean isForeground() {
        return mForeground;
    }

    public int getPageCount() {
        return pageCount;
    }

    public Activity getCurrentActivity() {
        // Returns null rather than an activity that is finishing or already destroyed.
        if (mCurrentActivity == null || mCurrentActivity.isFinishing() || mCurrentActivity.isDestroyed()) {
            return null;
        }
        return mCurrentActivity;
    }

    public Activity popStack() {
        // Stack.pop throws EmptyStackException on an empty stack.
        return mActivityStack.pop();
    }

    /**
     * Already called from the create callback; calling it again by hand pushes the same activity
     * twice.
     */
    public Activity pushStack(Activity activity) {
        return mActivityStack.push(activity);
    }

    /**
     * Only calls finish(). The stack shrinks later, when onActivityDestroyed runs for that
     * activity.
     */
    public Activity finish(Activity activity) {
        // Matches by reference and returns null when the activity is not in the stack.
        Activity rtn = null;
        for (Activity a : mActivityStack) {
            if (a == activity) {
                rtn = a;
                a.finish();
                break;
            }
        }
        return rtn;
    }

    /**
     * Needs an exact class match, so subclasses of aClass are not finished. Returns how many
     * activities were told to finish.
     */
    public int finish(Class aClass) {
        int i = 0;
        for (Activity a : mActivityStack) {
            if (a.getClass().equals(aClass)) {
                a.finish();
                i++;
            }
        }

        return i;
    }

    /**
     * Returns the stack size at the time of the call. The loop does not change the stack, since
     * removal waits for the destroy callback.
     */
    public int finishAll() {
        int i = 0;
        for (Activity a : mActivityStack) {
            a.finish();
            i++;
        }
        return i;
    }

    /**
     * No duplicate check: a listener added twice is called twice for each switch.
     */
    public void addOnForegroundChangedListener(OnForegroundChangedListener listener) {
        mListeners.add(listener);
    }

    /**
     * Called from the lifecycle callbacks, once for each foreground or background switch.
     */
    public interface OnForegroundChangedListener {
        void onForeground();

        void onBackground();
    }

}
