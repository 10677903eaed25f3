/*
 * Reads and writes the two app open times and the last version code through IAppConfigSpProtocol,
 * all on the AppConfigDpo that SpModel's get() returns. Each saver sets one field, and the setter
 * returns the whole object, which is passed to save.
 */
package com.welranex.nques.common.datamodel.sp;

import android.content.Context;

import com.welranex.core.architecture.vm.datamodel.SpModel;
import com.welranex.nques.common.datamodel.sp.dpo.AppConfigDpo;
import com.welranex.nques.common.datamodel.sp.protocol.IAppConfigSpProtocol;

public class AppConfigSpModel extends SpModel<AppConfigDpo> implements IAppConfigSpProtocol {

    public AppConfigSpModel(Context context) {
        super(context);
    }

    @Override
    public long getFirstOpenAppTime() {
        return get().getFirstOpenAppTime();
    }

    @Override
    public void saveFirstOpenAppTime(long time) {
        save(get().setFirstOpenAppTime(time));
    }

    @Override
    public long getLastOpenAppTime() {
        return get().getLastOpenAppTime();
    }

    @Override
    public void saveLastOpenAppTime(long time) {
        save(get().setLastOpenAppTime(time));
    }

    @Override
    public long getLastVersionCode() {
        return get().getLastVersionCode();
    }

    @Override
    public void saveLastVersionCode(long code) {
        // The long is narrowed to the int field, which keeps only the low 32 bits, so 4294967297
        // is stored as 1.
        save(get().setLastVersionCode((int) code));
    }
}
