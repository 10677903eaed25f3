/*
 * Asks the server through httpModel.switch_camera to change which user is recorded. It sends at
 * most one request at a time, and only when the wanted user differs from the last one the server
 * accepted. Callers set the target, then call switchCamera, and the callbacks update the state
 * that later calls check.
 */
package com.welranex.onlinemeeting.live.core;

import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.http.HttpModel;

public class LivingCameraHelper {

    private String id;
    private HttpModel httpModel;
    private boolean isPostSwitchRecordUser;
    /**
     * currentRecordUserId starts at 0 and changes only on success; a target of -1 means none has
     * been chosen.
     */
    private int currentRecordUserId, targetRecordUserId;

    public LivingCameraHelper(String id, HttpModel httpModel) {
        this.id = id;
        this.httpModel = httpModel;
        isPostSwitchRecordUser = false;
        targetRecordUserId = -1;
    }

    public void switchCamera() {
        if (!isPostSwitchRecordUser &&
                targetRecordUserId != -1 && targetRecordUserId != currentRecordUserId) {
            isPostSwitchRecordUser = true;
            // Captures the target at send time, so a target changed during the request is not
            // recorded as current and gets requested on a later call.
            final int sentRecordUserId = targetRecordUserId;
            httpModel.switch_camera(id, sentRecordUserId, new ModelProxy.Response() {
                @Override
                public void onSuccessful(Object o) {
                    currentRecordUserId = sentRecordUserId;
                    isPostSwitchRecordUser = false;
                }

                @Override
                public void onError(Throwable throwable) {
                    // Only the flag is reset, so the next switchCamera call retries the same
                    // target.
                    isPostSwitchRecordUser = false;
                }
            });
        }
    }

    public void setTargetRecordUserId(int targetRecordUserId) {
        this.targetRecordUserId = targetRecordUserId;
    }
}
