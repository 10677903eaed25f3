/*
 * Holds the user id and the personalization switch as one object under the SpName
 * "user-config-sp-data", with each field tagged by its SpKey name. Setters return this so they
 * chain into save; a fresh object has a null id and the switch off.
 */
package com.welranex.nques.common.datamodel.sp.dpo;

import com.welranex.core.architecture.vm.DataPersistentObject;
import com.welranex.core.architecture.vm.SpKey;
import com.welranex.core.architecture.vm.SpName;

@SpName("user-config-sp-data")
public class UserConfigDpo implements DataPersistentObject {

    @SpKey(keyName = "userId")
    private String userId;
    @SpKey(keyName = "enablePersonalization")
    private boolean enablePersonalization;

    public String getUserId() {
        return userId;
    }

    public UserConfigDpo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public boolean isEnablePersonalization() {
        return enablePersonalization;
    }

    public UserConfigDpo setEnablePersonalization(boolean enablePersonalization) {
        this.enablePersonalization = enablePersonalization;
        return this;
    }
}
