/*
 * Declares getters and savers for the user id and the personalization switch over a UserConfigDpo.
 */
package com.welranex.nques.common.datamodel.sp.protocol;

import com.welranex.core.architecture.vm.protocol.ISpProtocol;
import com.welranex.nques.common.datamodel.sp.dpo.UserConfigDpo;

public interface IUserConfigSpProtocol extends ISpProtocol<UserConfigDpo> {

    String getUserId();

    void saveUserId(String id);

    boolean getEnablePersonalization();

    void saveEnablePersonalization(boolean enable);
}
