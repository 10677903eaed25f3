/*
 * Keeps a queue of notifications that arrive as JSON in start intents and shows them one at a time
 * as NotifyWindow banners in the current activity's window. A new message or a resumed activity
 * tries to show the head of the queue. When a banner dismisses itself, the next one is shown if
 * the app is in the foreground. Lifecycle callbacks registered in onCreate drive this, and
 * onDestroy unregisters them.
 */
package com.welranex.nques.main.notify.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.welranex.core.ProxyApplication;
import com.welranex.core.WelranexActivityManager;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyDto;

import java.util.ArrayList;
import java.util.List;

public class NotifyWindowService extends Service{

    /**
     * Only one banner is tracked. showFloatWindow creates a new one only when this is null or
     * reports isFinish.
     */
    private NotifyWindow mCurrentNotifyWindow;
    /**
     * Pending messages in arrival order; the head is removed when it is shown.
     */
    private List<NotifyDto> mMessages;

    /**
     * Activities in which no banner is shown.
     */
    private List<Class<?>> mBlackList;

    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        mMessages = new ArrayList<>();
        initBlackList();
        ProxyApplication.get().registerActivityLifecycleCallbacks(mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(final Activity activity) {
                // Resuming an excluded activity drops the current window reference and every
                // pending message, so nothing queued earlier appears afterward.
                if(includeBlackList(activity.getClass())){
                    mCurrentNotifyWindow = null;
                    mMessages.clear();
                    return;
                }
                // Runs on the UI thread after 200 ms, and the banner is attached to this resumed
                // activity.
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFloatWindow(activity);
                    }
                }, 200);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void initBlackList(){
        mBlackList = new ArrayList<>();
        try {
            // The class is looked up by name. If it is absent, the list stays empty and no
            // activity is excluded.
            mBlackList.add(Class.forName("com.welranex.nques.SplashActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private boolean includeBlackList(Class c){
        for(Class c1 : mBlackList){
            // Matches the exact class only; subclasses of a listed activity are not excluded.
            if(c1 == c){
                return true;
            }
        }
        return false;
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.gravity = Gravity.START | Gravity.TOP;
        wmParams.y = 0;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.format = PixelFormat.TRANSLUCENT;
        // Not touch-modal and not focusable, so touches outside the banner and key input still
        // reach the activity underneath. FLAG_SHOW_WHEN_LOCKED lets the banner appear over the
        // lock screen.
        wmParams.flags =   WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        return wmParams;
    }

    private void showFloatWindow(final Activity activity){
        // A banner that is done, detached or older than its full run no longer blocks the queue.
        if(mCurrentNotifyWindow!= null && mCurrentNotifyWindow.isFinish()){
            mCurrentNotifyWindow = null;
        }
        // Shows nothing while a live banner exists. The next message waits for onDismiss, the next
        // resume or the next start command.
        if(mCurrentNotifyWindow == null && mMessages != null && mMessages.size() != 0){
            final NotifyDto notifyDto = mMessages.remove(0);
            if(notifyDto == null){
                return;
            }
            mCurrentNotifyWindow = new NotifyWindow(activity);
            mCurrentNotifyWindow.setNotifyMessage(notifyDto);
            ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE))
                    .addView(mCurrentNotifyWindow, createLayoutParams());
            // When the banner removes itself, the next message is shown in whichever activity is
            // current, but only while the app is in the foreground; otherwise it waits for the
            // next resume.
            mCurrentNotifyWindow.setOnDismissListener(new NotifyWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mCurrentNotifyWindow = null;
                    if(WelranexActivityManager.getInstance().isForeground()){
                        showFloatWindow(WelranexActivityManager.getInstance().getCurrentActivity());
                    }
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only type 0 with a msg extra is handled. A START_STICKY restart can deliver a null
        // intent, hence the null check.
        if(intent != null && intent.hasExtra("type") && intent.getIntExtra("type",-1) == 0){
            String msg = intent.getStringExtra("msg");
            if(msg != null){
                Gson gson = new Gson();
                NotifyDto notifyDto = gson.fromJson(msg, NotifyDto.class);
                // Messages without a title are dropped. Accepted ones get the enqueue time that
                // NotifyWindow.isFinish measures age from.
                if(notifyDto != null && notifyDto.getTitle() != null && notifyDto.getTitle().length() > 0){
                    notifyDto.setElapsedRealtime(SystemClock.elapsedRealtime());
                    mMessages.add(notifyDto);
                    showFloatWindow(WelranexActivityManager.getInstance().getCurrentActivity());
                }
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        if(mLifecycleCallbacks != null){
            ProxyApplication.get().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
            mLifecycleCallbacks = null;
        }
        super.onDestroy();
    }
}
