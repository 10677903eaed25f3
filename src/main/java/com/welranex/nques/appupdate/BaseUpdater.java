/*
 * Shared base for updaters. It builds the version-check request, sends it through one HttpModel
 * per updater, and forwards a parsed result to the listener registered through the Updater
 * interface. Subclasses record elapsedRealtime when they start a check so that late responses can
 * be recognised, and close destroys the model.
 */
package com.welranex.nques.appupdate;

import com.welranex.core.Constants;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.appupdate.UpdateInfoL3Cache.LeastUpdateInfo;
import com.welranex.nques.common.http.HttpModel;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseUpdater implements Updater {

    protected OnRequestNewVersionFromServer onRequestNewVersionFromServer;
    protected final HttpModel model = new HttpModel();
    protected long elapsedRealtime;

    protected void getUpdateInfoFromServer(ModelProxy.Response response) {
        Map<String, Object> map = new HashMap<>();
        // The release channel comes from a build constant: google for Play builds, official
        // otherwise.
        if (Constants.IS_GOOGLE_PLAY_CHANNEL) {
            map.put("Channel", "google");
        } else {
            map.put("Channel", "official");
        }
        map.put("PackageType", 1);
        map.put("PackageName", "com.welranex.nques");
        model.check_version(map, response);
    }

    protected void onGetUpdateInfoSuccess(LeastUpdateInfo info) {
        if (onRequestNewVersionFromServer != null) onRequestNewVersionFromServer.callback(info);
    }


    @Override
    public void close() {
        if (model != null) model.destroy();
    }

}
