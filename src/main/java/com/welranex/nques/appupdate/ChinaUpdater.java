/*
 * Asks the server for version info, turns a valid answer into a LeastUpdateInfo with a priority,
 * and hands it to the listener. Downloads are delegated to AppUpgradeService using whatever
 * UpdateInfoL3Cache holds, so the cache must already be filled before flexibleUpdate or
 * immediateUpdate is called; this class never writes to it.
 */
package com.welranex.nques.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.AppUtils;
import com.welranex.nques.appupdate.UpdateInfoL3Cache.LeastUpdateInfo;
import com.welranex.nques.common.datamodel.http.dto.universal.AppVersionDto;

public class ChinaUpdater extends BaseUpdater {

    public static final int Immediate_Update_Req_Code = 1000;

    private Activity activity;

    public ChinaUpdater(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void checkUpdateAvailability() {
        // Each check overwrites the shared timestamp, and the callback compares it with its own
        // copy to drop replies from superseded checks. Example: with checks started at 1000 and
        // 1500 ms, a late reply to the first sees 1000 != 1500 and is ignored.
        elapsedRealtime = SystemClock.elapsedRealtime();
        final long requestTime = elapsedRealtime;
        getUpdateInfoFromServer(new ModelProxy.Response<AppVersionDto>() {
            @Override
            public void onSuccessful(AppVersionDto modelData) {
                if (modelData == null || modelData.getVersionCode() == null || modelData.getMinSdkVersion() == null) {
                    return;
                } else if (requestTime != elapsedRealtime) {
                    // a newer check has been started since this request
                    return;
                }
                // Non-numeric version fields drop the response silently, before anything is built.
                try {
                    Integer.parseInt(modelData.getVersionCode());
                    Integer.parseInt(modelData.getMinSdkVersion());
                } catch (NumberFormatException e) {
                    return;
                }
                int newVersionCode = Integer.parseInt(modelData.getVersionCode());
                int minSdkVersion = Integer.parseInt(modelData.getMinSdkVersion());
                String versionName = modelData.getVersionName();
                String description = modelData.getUpgradeDescription();
                String filename = modelData.getFileName();
                String url = modelData.getDownloadUrl();
                // Medium by default. Raised to high when the installed version code is below the
                // server's minimum (for example minimum 120, installed 118) or when the server
                // flags a forced update.
                int priority = AppUpgrade.Medium_Priority;
                if (minSdkVersion > AppUtils.getVersionCode(activity)) {
                    priority = AppUpgrade.HIGH_Priority;
                }
                if (modelData.isIsForceUpdate()) {
                    priority = AppUpgrade.HIGH_Priority;
                }
                LeastUpdateInfo data = new LeastUpdateInfo(newVersionCode, versionName, priority, url, filename, description);
                onGetUpdateInfoSuccess(data);
            }

            // Failures are ignored and the listener is not called.
            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    @Override
    public void flexibleUpdate() {
        LeastUpdateInfo cache = UpdateInfoL3Cache.getInstance().getCache();
        // With an empty cache, startUpdateVersion receives null and returns without starting
        // anything.
        AppUpgradeService.startUpdateVersion(activity, cache);
    }

    @Override
    public void immediateUpdate() {
        LeastUpdateInfo cache = UpdateInfoL3Cache.getInstance().getCache();
        AppUpgradeService.startUpdateVersion(activity, cache);
        // Opens UpgradeActivity with the same cached info, which it reads under the "data" key.
        Intent intent = new Intent(activity, UpgradeActivity.class);
        intent.putExtra("data", cache);
        activity.startActivity(intent);
    }

    /**
     * No-op; downloading happens through flexibleUpdate and immediateUpdate.
     */
    @Override
    public void download() {
    }

    @Override
    public void install() {

    }

    @Override
    public void setOnRequestNewVersionFromServer(OnRequestNewVersionFromServer onRequestNewVersionFromServer) {
        this.onRequestNewVersionFromServer = onRequestNewVersionFromServer;
    }

}
