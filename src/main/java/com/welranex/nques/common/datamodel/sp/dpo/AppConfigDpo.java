/*
 * Holds the app open times and the last version code as one object under the SpName
 * "app-config-sp-data", with each field tagged by its SpKey name. Setters return this, so a caller
 * can change one field and pass the object straight on, as AppConfigSpModel does with
 * save(get().setX(...)). Fields that were never set stay at 0.
 */
package com.welranex.nques.common.datamodel.sp.dpo;

import com.welranex.core.architecture.vm.DataPersistentObject;
import com.welranex.core.architecture.vm.SpKey;
import com.welranex.core.architecture.vm.SpName;

@SpName("app-config-sp-data")
public class AppConfigDpo implements DataPersistentObject {

    @SpKey(keyName = "firstOpenAppTime")
    private long firstOpenAppTime;
    @SpKey(keyName = "lastOpenAppTime")
    private long lastOpenAppTime;
    /**
     * This is an int, while IAppConfigSpProtocol.saveLastVersionCode takes a long.
     */
    @SpKey(keyName = "lastVersionCode")
    private int lastVersionCode;

    public long getFirstOpenAppTime() {
        return firstOpenAppTime;
    }

    public AppConfigDpo setFirstOpenAppTime(long firstOpenAppTime) {
        this.firstOpenAppTime = firstOpenAppTime;
        return this;
    }

    public long getLastOpenAppTime() {
        return lastOpenAppTime;
    }

    public AppConfigDpo setLastOpenAppTime(long lastOpenAppTime) {
        this.lastOpenAppTime = lastOpenAppTime;
        return this;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public AppConfigDpo setLastVersionCode(int lastVersionCode) {
        this.lastVersionCode = lastVersionCode;
        return this;
    }
}
