/*
 * Drives an in-app update as a small state machine around an Updater, tied to the activity's
 * lifecycle. setWorkFlow stores the state and acts on it. The check state asks the updater for the
 * server version, and its callback saves newer info to UpdateInfoL3Cache and moves to the found
 * state. The found state marks the cache read and, if the builder enables it, shows a dialog
 * through InnerHandler and waits. Confirming starts a flexible or immediate update depending on
 * priority; cancelling exits the process for high priority, or otherwise goes back to checking or
 * ready. Quick mode checks once; timer mode rechecks from an AppTimer listener that is added on
 * resume and removed on pause, and destroy releases everything.
 */
package com.welranex.nques.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.welranex.core.timer.AppTimer;
import com.welranex.core.utils.AppUtils;

import java.lang.ref.WeakReference;

public class AppUpgrade {

    /**
     * Priority of the cached update info. High forces the update and cancelling it exits the
     * process, medium uses a flexible update, and low starts no download.
     */
    public final static int Low_Priority = 0;
    public final static int Medium_Priority = 1;
    public final static int HIGH_Priority = 2;

    /**
     * CHECK_QUICKLY_MODE checks once when checkVersion is called; CHECK_TIMER_MODE rechecks on
     * AppTimer ticks while the activity is resumed.
     */
    public final static int CHECK_QUICKLY_MODE = 0;
    public final static int CHECK_TIMER_MODE = 1;

    /**
     * Minimum gap in timer counts between two timer-driven checks. The gap must be strictly
     * greater, so after a check at 0 the next can run at 11.
     */
    private final static long MIN_TRIGGER_TIME = 10;

    private final static String TAG = AppUpgrade.class.getSimpleName();

    /**
     * States of the flow. The timer starts a new check only from Ready, Check_Version or
     * Find_New_Version.
     */
    private final static int Flow_Ready = 0;
    private final static int Flow_Check_Version = 1;
    private final static int Flow_Find_New_Version = 2;
    private final static int Flow_Wait_Confirm_Update = 3;
    private final static int Flow_Download_Upgrade_File = 4;
    private final static int Flow_Install = 5;

    private Activity activity;
    private LifecycleOwner lifecycleOwner;
    private UpgradeBuilder builder;
    private Updater updater;
    private AppTimer.TimerListener timerListener;
    private InnerHandler handler;
    private int flow;
    private int mode;
    private OnUpgradeAvailableListener onUpgradeAvailableListener;

    /**
     * -1 means no timer check has happened yet, so the first tick checks at once.
     */
    private long lastCheckTimeSeconds = -1;

    /**
     * Reached only through UpgradeBuilder.build, which calls setBuilder right after. While this
     * constructor runs, builder is still null and mode is 0, which is quick mode.
     */
    private AppUpgrade(ComponentActivity activity) {
        this.activity = activity;
        lifecycleOwner = activity;
        // In timer mode the timer listener follows the lifecycle: resume re-adds it and pause
        // removes it. destroy runs in every mode.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    if (mode == CHECK_TIMER_MODE) {
                        resume();
                    }
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    if (mode == CHECK_TIMER_MODE) {
                        pause();
                    }
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    destroy();
                }
            }
        });
        initUpdater();
        initHandler();
        setWorkFlow(AppUpgrade.Flow_Ready);
    }

    private void initUpdater() {
        updater = UpdaterFactory.create(activity);
        updater.setOnRequestNewVersionFromServer(new Updater.OnRequestNewVersionFromServer() {
            @Override
            public void callback(UpdateInfoL3Cache.LeastUpdateInfo update) {
                // Answers that arrive after destroy, and versions not newer than the installed
                // one, are ignored. In timer mode a version already cached and marked read is also
                // dropped unless it is high priority. Example: installed 10, cached 12 marked
                // read: a medium server answer of 12 is ignored, a high one is offered again.
                if (activity == null) {
                    return;
                }
                if (update.getVersionCode() <= AppUtils.getVersionCode(activity)) {
                    return;
                }
                if (mode == CHECK_TIMER_MODE) {
                    UpdateInfoL3Cache.LeastUpdateInfo cache = UpdateInfoL3Cache.getInstance().getCache();
                    if (cache != null) {
                        if (cache.getVersionCode() == update.getVersionCode()) {
                            if (cache.isRead() && update.getPriority() != AppUpgrade.HIGH_Priority) {
                                return;
                            }
                        }
                    }
                }
                // Saved first because the found state and the dialog read the info back from the
                // cache.
                UpdateInfoL3Cache.getInstance().saveCache(update);
                setWorkFlow(AppUpgrade.Flow_Find_New_Version);
            }
        });

    }

    private void initHandler() {
        handler = new InnerHandler(activity);
        handler.setOnStartUpgradeListener(new InnerHandler.OnStartUpgradeListener() {
            @Override
            public void onUpgrade() {
                setWorkFlow(Flow_Download_Upgrade_File);
            }

            @Override
            public void onCancel() {
                // Cancelling a high-priority update ends the process with System.exit(0).
                // Otherwise timer mode goes back to checking and quick mode returns to ready.
                UpdateInfoL3Cache.LeastUpdateInfo cache = UpdateInfoL3Cache.getInstance().getCache();
                if (cache != null) {
                    if (cache.getPriority() == AppUpgrade.HIGH_Priority) {
                        System.exit(0);
                        return;
                    }
                }
                if (mode == CHECK_TIMER_MODE) {
                    setWorkFlow(Flow_Check_Version);
                } else {
                    setWorkFlow(Flow_Ready);
                }
            }
        });
    }

    /**
     * synchronized so that state changes from the timer listener, the updater callback and the
     * dialog callbacks run one at a time. States can chain: found calls this again with
     * Wait_Confirm_Update, which works because Java monitors are reentrant.
     */
    private synchronized void setWorkFlow(int workFlow) {
        this.flow = workFlow;
        if (workFlow == Flow_Ready) {
            Log.d(TAG, "AppUpgrade ready work.");
        } else if (workFlow == Flow_Check_Version) {
            Log.d(TAG, "AppUpgrade check update availability.");
            updater.checkUpdateAvailability();
        } else if (workFlow == Flow_Find_New_Version) {
            Log.d(TAG, "AppUpgrade find new version app.");
            UpdateInfoL3Cache.LeastUpdateInfo cache = UpdateInfoL3Cache.getInstance().getCache();
            if (cache != null) {
                // Marking the version read lets the timer-mode test in the updater callback skip
                // it next time, unless it is high priority.
                cache.setRead(true);
                UpdateInfoL3Cache.getInstance().saveCache(cache);
            }
            // Without autoShowDialog the flow stays in the found state and no dialog appears, so
            // the timer may check again.
            if (builder.autoShowDialog) {
                handler.showUpgradeDialog();
                setWorkFlow(Flow_Wait_Confirm_Update);
            }
        } else if (workFlow == Flow_Wait_Confirm_Update) {
            Log.d(TAG, "AppUpgrade wait comfirm to update.");
        } else if (workFlow == Flow_Download_Upgrade_File) {
            Log.d(TAG, "AppUpgrade start download new version file.");
            UpdateInfoL3Cache.LeastUpdateInfo cache = UpdateInfoL3Cache.getInstance().getCache();
            // Low priority reaches neither update call.
            if (cache.getPriority() != AppUpgrade.Low_Priority) {
                if (cache.getPriority() == AppUpgrade.Medium_Priority) {
                    updater.flexibleUpdate();
                } else {
                    updater.immediateUpdate();
                }
            }
        } else if (workFlow == Flow_Install) {
            Log.d(TAG, "AppUpgrade start install.");
            updater.install();
        }
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Collects the mode and the auto-show flag. build copies them in through setBuilder, so values
     * left unset mean quick mode and no dialog.
     */
    public final static class UpgradeBuilder {

        private ComponentActivity activity;
        private boolean autoShowDialog;
        private int mode;

        public UpgradeBuilder(ComponentActivity activity) {
            this.activity = activity;
        }

        public UpgradeBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public UpgradeBuilder setAutoShowDialog(boolean autoShowDialog) {
            this.autoShowDialog = autoShowDialog;
            return this;
        }

        public AppUpgrade build() {
            AppUpgrade upgrade = new AppUpgrade(activity);
            upgrade.setBuilder(this);
            return upgrade;
        }

    }

    /**
     * Also copies the mode, which checkVersion, the lifecycle observer and the callbacks read.
     */
    public void setBuilder(UpgradeBuilder builder) {
        this.builder = builder;
        this.mode = builder.mode;
    }

    /**
     * A mode other than the two defined values does nothing.
     */
    public void checkVersion() {
        if (mode == CHECK_QUICKLY_MODE) {
            setWorkFlow(Flow_Check_Version);
        } else if (mode == CHECK_TIMER_MODE) {
            startTimer();
        }
    }

    /**
     * Each call makes a new listener and overwrites the field; resume calls this only when the
     * field is null.
     */
    private void startTimer() {
        timerListener = new AppTimer.TimerListener() {
            @Override
            public void onTimer(long secondsCount) {
                // No checks run while waiting for confirmation or during download and install, so
                // a pending dialog is not replaced by a new check.
                if (flow == Flow_Ready || flow == Flow_Check_Version || flow == Flow_Find_New_Version) {
                    if (lastCheckTimeSeconds == -1 || (secondsCount - lastCheckTimeSeconds) > MIN_TRIGGER_TIME) {
                        lastCheckTimeSeconds = secondsCount;
                        setWorkFlow(Flow_Check_Version);
                    }
                }
            }
        };
        AppTimer.getInstance().addListener(timerListener);
    }

    private void resume() {
        if (timerListener == null) {
            startTimer();
        }
    }

    private void pause() {
        if (timerListener != null) {
            AppTimer.getInstance().removeListener(timerListener);
            timerListener = null;
        }
    }

    /**
     * Runs on ON_DESTROY. It closes the updater and clears activity, so late updater callbacks
     * return early. It then drops pending handler messages and dismisses the dialog without its
     * listener, so no cancel is reported.
     */
    public void destroy() {
        if (updater != null) {
            updater.close();
        }
        activity = null;
        handler.removeCallbacksAndMessages(null);
        if (handler.upgradeDialog != null) {
            handler.upgradeDialog.setOnDismissListener(null);
            handler.upgradeDialog.dismiss();
            handler.upgradeDialog = null;
        }
    }

    public void setOnUpgradeAvailableListener(OnUpgradeAvailableListener onUpgradeAvailableListener) {
        this.onUpgradeAvailableListener = onUpgradeAvailableListener;
    }

    public interface OnUpgradeAvailableListener {

        void onUpgradeAvailable();

    }

    /**
     * Builds and shows the upgrade dialog in handleMessage on the Looper thread it was created on,
     * and reports the user's choice: ok calls onUpgrade at once, and any dismiss without a prior
     * ok calls onCancel.
     */
    private static class InnerHandler extends Handler {

        private final static int UPGRADE = 0;
        private final static int NONE = -1;// 暂未选择
        private final static int OK = 0;// 升级
        private final static int CANCEL = 1;// 取消

        private WeakReference<Activity> weakReference;
        /**
         * Choice for the current dialog. It is reset to NONE after each show, set by the buttons
         * and read by the dismiss listener.
         */
        private int result;
        private UpgradeDialog upgradeDialog;
        private OnStartUpgradeListener listener;

        public InnerHandler(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPGRADE) {
                // Only one dialog is kept. The old one is dismissed without its dismiss listener,
                // so replacing it does not report a cancel.
                if (upgradeDialog != null) {
                    upgradeDialog.setOnDismissListener(null);
                    upgradeDialog.dismiss();
                    upgradeDialog = null;
                }
                Activity activity = weakReference.get();
                if (activity != null) {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        UpdateInfoL3Cache.LeastUpdateInfo cache = UpdateInfoL3Cache.getInstance().getCache();
                        if (cache == null) {
                            return;
                        }
                        UpgradeDialog.Builder builder = new UpgradeDialog.Builder(activity);
                        // High priority gets a fixed title and a message with the version name,
                        // but no description. Other priorities put the version name in the title
                        // and the description in the second message.
                        if (cache.getPriority() == AppUpgrade.HIGH_Priority) {
                            builder.setTitle(activity.getString(R.string.dialog_update_title2));
                            builder.setMessage(activity.getString(R.string.dialog_update_msg, cache.getVersionName()));
                            builder.setMessage2(null);
                        } else {
                            builder.setTitle(activity.getString(R.string.dialog_update_title, cache.getVersionName()));
                            builder.setMessage(null);
                            builder.setMessage2(cache.getDescription());
                        }
                        builder.setCancelable(false);
                        builder.setCanceledOnTouchOutside(false);
                        if (cache.getPriority() == AppUpgrade.HIGH_Priority) {
                            builder.setForceUpdate(true);
                        } else {
                            builder.setForceUpdate(false);
                        }
                        builder.setOnItemsClickListener(new UpgradeDialog.OnItemsClickListener() {
                            @Override
                            public void ok() {
                                listener.onUpgrade();
                                result = OK;
                            }

                            @Override
                            public void cancel() {
                                result = CANCEL;
                            }
                        });
                        upgradeDialog = builder.build();
                        upgradeDialog.show();
                        // The dismiss listener is attached after show and result is reset after
                        // that. Any dismiss whose result is not OK, including NONE, counts as a
                        // cancel.
                        upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (listener != null) {
                                    if (result != OK) {
                                        listener.onCancel();
                                    }
                                }
                            }
                        });
                        result = NONE;
                    }
                }
            }
        }

        /**
         * The dialog is posted rather than shown directly, so it is built in handleMessage on this
         * handler's thread.
         */
        public void showUpgradeDialog() {
            Message msg = Message.obtain();
            msg.what = UPGRADE;
            sendMessage(msg);
        }

        public void setOnStartUpgradeListener(OnStartUpgradeListener listener) {
            this.listener = listener;
        }

        private interface OnStartUpgradeListener {

            void onUpgrade();

            void onCancel();


        }

    }

}
