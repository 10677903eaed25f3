/*
 * Reads and writes the stored user id and the personalization switch through
 * IUserConfigSpProtocol, using the UserConfigDpo from SpModel's get(). Saving sets one field and
 * hands the whole object, returned by its chained setter, to save, so the other field goes along
 * with its current value.
 */
package com.welranex.nques.common.datamodel.sp;

import android.content.Context;

import com.welranex.core.architecture.vm.datamodel.SpModel;
import com.welranex.nques.common.datamodel.sp.dpo.UserConfigDpo;
import com.welranex.nques.common.datamodel.sp.protocol.IUserConfigSpProtocol;

public class UserConfigSpModel extends SpModel<UserConfigDpo> implements IUserConfigSpProtocol {

    public UserConfigSpModel(Context context) {
        super(context);
    }

    @Override
    public String getUserId() {
        return get().getUserId();
    }

    @Override
    public void saveUserId(String id) {
        save(get().setUserId(id));
    }

    @Override
    public boolean getEnablePersonalization() {
        return get().isEnablePersonalization();
    }

    @Override
    public void saveEnablePersonalization(boolean enable) {
        save(get().setEnablePersonalization(enable));
    }
}
