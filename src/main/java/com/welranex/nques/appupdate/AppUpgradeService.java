/*
 * Downloads an update APK in the background, reports its progress, and hands the finished file to
 * the system package installer. Callers start a download with startUpdateVersion and stop it with
 * stopUpdateVersion. Each start intent is queued on the IntentService worker thread, which runs
 * updateVersion, then startDownload, then installApk. Progress and outcome go out two ways: a
 * notification with id 1, and broadcasts on App_Update_Progress_Action carrying progress, a
 * complete flag and an error code, which ApkDownloadProgressReceiver unpacks for a listener. The
 * volatile isStopDownload flag is shared between the main thread, where stop commands arrive, and
 * the download loop.
 */
package com.welranex.nques.appupdate;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.content.FileProvider;

import com.welranex.core.Constants;
import com.welranex.nques.appupdate.UpdateInfoL3Cache.LeastUpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpgradeService extends IntentService {

    private static final String Extra_Key_Is_Latest = "isLatest";
    private static final String Extra_Key_Is_Force = "isForce";
    private static final String Extra_Key_App_Latest_Version = "upgradeInfo";

    /**
     * Intent extra holding one of the command codes below; only Update_Version leads to work in
     * onHandleIntent.
     */
    private static final String Command_Code = "code";
    private static final String App_Update_Action = "App_Update_Action";
    /**
     * Action of every progress broadcast; receivers filter on this exact string.
     */
    public static final String App_Update_Progress_Action = "App_Update_Progress_Action";
    private static final String Extra_Key_Progress = "progress";
    private static final String Extra_Key_IS_COMPLETE = "complete";
    private static final String Extra_Key_Error_Code = "errorCode";

    private static final int Check_Version = 0;
    private static final int Update_Version = 1;
    private static final int Stop_Update_Version = 2;

    /**
     * Error codes sent with progress broadcasts. NO_ERROR comes with both in-progress and final
     * updates, while the other three are only ever sent with complete set to true.
     */
    public static final int NO_ERROR = 0;
    public static final int IO_EXCEPTION_ERROR = 1;
    public static final int FILE_INVALID_ERROR = 2;
    public static final int STOP_DOWNLOAD_ERROR = 3;

    private OkHttpClient mOkHttpClient = null;
    /**
     * Set by a stop command on the main thread and polled by the download loop on the worker
     * thread; volatile so the loop sees the change without locking.
     */
    private volatile boolean isStopDownload = false;

    public AppUpgradeService() {
        super("App_Update_Thread");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One client per service instance, built when the service is created and reused for the
        // download.
        mOkHttpClient = new OkHttpClient.Builder().build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int code = intent.getIntExtra(Command_Code, -1);
        if (code == Stop_Update_Version) {
            isStopDownload = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int code = intent.getIntExtra(Command_Code, -1);
        // Only Update_Version has a case; stop and check codes, and a missing code (-1), do
        // nothing here.
        switch (code) {
            case Update_Version:
                Serializable data = intent.getSerializableExtra(Extra_Key_App_Latest_Version);
                // A missing payload ends the request without any broadcast.
                if (data == null) {
                    return;
                }
                updateVersion((LeastUpdateInfo) data);
                break;
        }
    }

    public void updateVersion(LeastUpdateInfo data) {
        String downloadUrl = data.getUrl();
        // The millisecond timestamp gives each download its own file name.
        final String apkFileName = System.currentTimeMillis() + ".apk";
        try {
            File file = startDownload(downloadUrl, apkFileName);
            // null means the download was stopped or failed its size check; startDownload has
            // already sent the matching broadcast and deleted the file.
            if (file == null) return;
            installApk(file);
            cancelProgressNotification();
            // This broadcast follows the install intent, so receivers see 100/complete/NO_ERROR
            // twice: once from startDownload and once here.
            sendProgressBroadcast(100, true, NO_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            cancelProgressNotification();
            sendProgressBroadcast(100, true, IO_EXCEPTION_ERROR);
        } finally {
            isStopDownload = false;
            stopSelf();
        }
    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from a service context rather than an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            Uri contentUri = FileProvider.getUriForFile(this, Constants.FILE_PROVIDER_AUTHORITY, file);//通过FileProvider创建一个content类型的Uri
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        startActivity(intent);
        SystemClock.sleep(500);
        cancelProgressNotification();
        stopSelf();
    }

    private void setProgressNotification(int progress, boolean isComplete) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);

        // Android O and later require a channel. Creating one again with an existing id does not
        // add a second channel, so this can run on every progress update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //只在Android O之上需要渠道**
            String NOTIFICATION_CHANNEL_ID = "1001";
            String NOTIFICATION_CHANNEL_NAME = "notification";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);

            //需要添加渠道
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        builder.setSmallIcon(R.drawable.notify_logo);
        builder.setAutoCancel(true);
        // Determinate bar on a 0 to 100 scale.
        builder.setProgress(100, progress, false);

        if (isComplete) {
            builder.setContentTitle("Ready Install...");
        } else {
            builder.setContentTitle("Downloading " + progress + "%");
        }
        // Only the first post under this id alerts; later progress updates replace it quietly.
        builder.setOnlyAlertOnce(true);
        // The fixed id 1 makes every call replace the same notification, and
        // cancelProgressNotification removes it by the same id.
        notificationManager.notify(1, builder.build());
    }

    private void cancelProgressNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    private File getDownloadFile(String fileName) {
        // App-specific external files directory, with an apk subfolder created on first use.
        File folder = new File(getApplication().getExternalFilesDir(Constants.DOWNLOAD_FILE_NAME), "apk");
        if (!folder.exists()) folder.mkdirs();
        return new File(folder, fileName);
    }

    private File startDownload(String url, String fileName) throws IOException {
        Request request = new Request.Builder().get().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        // Blocking call; it runs on the IntentService worker thread, not the main thread.
        Response response = call.execute();
        // The outer try closes the response on every exit, including the IOException thrown for
        // non-2xx codes.
        try {
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response.code());
        }
        // A missing Content-Length falls back to 0, which turns off both the percentage
        // calculation and the size check below.
        long fileSize = Long.parseLong(response.header("Content-Length", "0"));

        File destFile = getDownloadFile(fileName);
        if (destFile.exists()) {
            destFile.delete();
            destFile.createNewFile();
        } else {
            destFile.createNewFile();
        }
        OutputStream stream = new FileOutputStream(destFile);
        try {
        InputStream inputStream = response.body().byteStream();
        byte[] buff = new byte[8192];
        int downloadedSize = 0;
        int currentSize = 0;

        // Reads in 8 KB chunks until end of stream or until a stop command sets the flag. The flag
        // is checked once per chunk, so at most one more chunk is written after stopping.
        while (!isStopDownload) {
            currentSize = inputStream.read(buff, 0, 8192);
            if (currentSize == -1) {
                break;
            }
            downloadedSize += currentSize;
            stream.write(buff, 0, currentSize);
            // Example: 4096 of 8192 bytes gives 4096 * 1.0 / 8192 * 100 = 50; with an unknown size
            // every update reports 0.
            int percent = fileSize > 0 ? (int) (downloadedSize * 1.0 / fileSize * 100) : 0;
            // A notification and a broadcast go out for every chunk, not only when the percentage
            // changes.
            setProgressNotification(percent, false);
            sendProgressBroadcast(percent, false, NO_ERROR);
        }
        // When stopped, the partial file is deleted and null is returned, so updateVersion skips
        // installing.
        if (isStopDownload) {
            cancelProgressNotification();
            sendProgressBroadcast(100, true, STOP_DOWNLOAD_ERROR);
            destFile.delete();
            destFile = null;
        } else {
            // When the stream completes, a 100% in-progress update is sent first; after a short
            // pause it is followed by either ready-to-install or an invalid-file result.
            setProgressNotification(100, false);
            sendProgressBroadcast(100, false, NO_ERROR);
            SystemClock.sleep(500);
            // Passes when the length was unknown or the byte count matches exactly. For example,
            // 8192 expected but 8000 read gives FILE_INVALID_ERROR, and the file is removed.
            if (fileSize <= 0 || downloadedSize == fileSize) {
                setProgressNotification(100, true);
                sendProgressBroadcast(100, true, NO_ERROR);
            } else {
                cancelProgressNotification();
                sendProgressBroadcast(100, true, FILE_INVALID_ERROR);
                destFile.delete();
                destFile = null;
            }
        }
        inputStream.close();
        stream.flush();
        } finally {
            stream.close();
        }
        return destFile;
        } finally {
            response.close();
        }
    }

    private boolean checkApkValid(File file, String fileMd5, long size) {
        return file.getName().equals(fileMd5) && size == file.length();
    }

    /**
     * Null info returns without starting the service.
     */
    public static void startUpdateVersion(Context context, LeastUpdateInfo data) {
        if (data == null) return;
        Intent intent = new Intent(context, AppUpgradeService.class);
        intent.putExtra(Command_Code, Update_Version);
        intent.putExtra(Extra_Key_App_Latest_Version, data);
        context.startService(intent);
    }

    /**
     * Delivered through onStartCommand, where it sets the stop flag.
     */
    public static void stopUpdateVersion(Context context) {
        Intent intent = new Intent(context, AppUpgradeService.class);
        intent.putExtra(Command_Code, Stop_Update_Version);
        context.startService(intent);
    }

    public void sendProgressBroadcast(int progress, boolean isComplete, int errorCode) {
        Intent intent = new Intent(App_Update_Progress_Action);
        intent.putExtra(Extra_Key_Progress, progress);
        intent.putExtra(Extra_Key_IS_COMPLETE, isComplete);
        intent.putExtra(Extra_Key_Error_Code, errorCode);
        sendBroadcast(intent);
    }

    /**
     * Turns progress broadcasts into listener calls and drops them while no listener is attached.
     * Missing extras become progress 0, complete false and error -1.
     */
    public static class ApkDownloadProgressReceiver extends BroadcastReceiver {

        private OnDownloadProgressListener mOnDownloadProgressListener;

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!action.equals(App_Update_Progress_Action)) {
                return;
            }
            if (mOnDownloadProgressListener == null) {
                return;
            }
            int progress = intent.getIntExtra(Extra_Key_Progress, 0);
            boolean isComplete = intent.getBooleanExtra(Extra_Key_IS_COMPLETE, false);
            int errorCode = intent.getIntExtra(Extra_Key_Error_Code, -1);
            mOnDownloadProgressListener.call(progress, isComplete, errorCode);
        }

        public void setOnDownloadProgressListener(OnDownloadProgressListener onDownloadProgressListener) {
            this.mOnDownloadProgressListener = onDownloadProgressListener;
        }

        public interface OnDownloadProgressListener {
            void call(int progress, boolean isComplete, int errorCode);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registers a new receiver for progress broadcasts on the given context. The caller must
     * attach a listener to the returned receiver and later pass it to
     * unregisterVersionUpdateProgressListener.
     */
    public static ApkDownloadProgressReceiver registerVersionUpdateProgressListener(Context context) {
        ApkDownloadProgressReceiver receiver = new ApkDownloadProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(App_Update_Progress_Action);
        context.registerReceiver(receiver, intentFilter);
        return receiver;
    }

    public static void unregisterVersionUpdateProgressListener(Context context, ApkDownloadProgressReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /**
     * Removing the app's task clears all of the app's notifications, including the download
     * progress one.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
