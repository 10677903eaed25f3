/*
 * Declares getters and savers for the first open time, the last open time and the last version
 * code over an AppConfigDpo; the version code is passed as a long.
 */
package com.welranex.nques.common.datamodel.sp.protocol;

import com.welranex.core.architecture.vm.protocol.ISpProtocol;
import com.welranex.nques.common.datamodel.sp.dpo.AppConfigDpo;

public interface IAppConfigSpProtocol extends ISpProtocol<AppConfigDpo> {

    long getFirstOpenAppTime();

    void saveFirstOpenAppTime(long time);

    long getLastOpenAppTime();

    void saveLastOpenAppTime(long time);

    long getLastVersionCode();

    void saveLastVersionCode(long code);
}
