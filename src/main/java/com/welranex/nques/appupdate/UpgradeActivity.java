/*
 * Screen shown during an immediate update. A non-cancelable progress dialog shows the version name
 * and description from the "data" extra and follows AppUpgradeService's progress broadcasts. Its
 * Cancel button sends the stop command, and a failed or stopped download shows a toast and kills
 * the process two seconds later. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.welranex.nques.appupdate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.welranex.core.utils.AppUtils;
import com.welranex.nques.appupdate.UpdateInfoL3Cache.LeastUpdateInfo;

public class UpgradeActivity extends Activity {

    private AppUpgradeService.ApkDownloadProgressReceiver apkDownloadProgressReceiver;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.ui_component_color_white)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.ui_component_color_white)
                .navigationBarDarkIcon(true)
                .init();
        Intent intent = getIntent();
        // Expects the cached LeastUpdateInfo put there by ChinaUpdater.immediateUpdate; the title
        // and message are read from it directly.
        LeastUpdateInfo data = (LeastUpdateInfo) intent.getSerializableExtra("data");
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // Shows 10 until the first progress broadcast replaces it.
        progressDialog.setProgress(10);
        // Back presses and outside touches cannot close the dialog, which leaves Cancel as the way
        // out.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("New update " + data.getVersionName());
        progressDialog.setMessage(data.getDescription());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only asks the service to stop; the resulting STOP_DOWNLOAD_ERROR broadcast
                // triggers the shutdown in the listener below.
                AppUpgradeService.stopUpdateVersion(UpgradeActivity.this);
            }
        });

        progressDialog.show();
        IntentFilter intentFilter = new IntentFilter(AppUpgradeService.App_Update_Progress_Action);
        apkDownloadProgressReceiver = new AppUpgradeService.ApkDownloadProgressReceiver();
        // Registered before the listener is attached; a broadcast arriving in between is dropped
        // by the receiver's null-listener check.
        registerReceiver(apkDownloadProgressReceiver, intentFilter);

        apkDownloadProgressReceiver.setOnDownloadProgressListener(new AppUpgradeService.ApkDownloadProgressReceiver.OnDownloadProgressListener() {
            @Override
            public void call(int progress, boolean isComplete, int errorCode) {
                // Failed or stopped downloads end the process after a 2-second delay, which leaves
                // time for the toast to show. Any other code only moves the bar to the reported
                // progress.
                if (errorCode == AppUpgradeService.IO_EXCEPTION_ERROR || errorCode == AppUpgradeService.STOP_DOWNLOAD_ERROR) {
                    ToastUtils.show(getText(R.string.upgrade_failed));
                    // Created on the main thread, where the receiver delivers, so the kill also
                    // runs there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.killSelf(UpgradeActivity.this);
                        }
                    }, 2000);
                    return;
                }
                progressDialog.setProgress(progress);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps listener calls from reaching a destroyed activity.
        if (apkDownloadProgressReceiver != null) {
            unregisterReceiver(apkDownloadProgressReceiver);
            apkDownloadProgressReceiver = null;
        }
        // Dismissing a still-showing dialog keeps its window from outliving the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
