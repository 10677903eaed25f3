/*
 * Contract for an update flow: check the server, start a flexible or immediate update, and release
 * resources; results arrive through OnRequestNewVersionFromServer.
 */
package com.welranex.nques.appupdate;

public interface Updater {

    void checkUpdateAvailability();

    void flexibleUpdate();

    void immediateUpdate();

    void download();

    void install();

    void close();

    void setOnRequestNewVersionFromServer(OnRequestNewVersionFromServer onRequestNewVersionFromServer);

    interface OnRequestNewVersionFromServer {

        void callback(UpdateInfoL3Cache.LeastUpdateInfo updateInfo);

    }

}
