/*
 * Reads and writes the stored user name through IUserSpProtocol on the UserDto from SpModel's
 * get(); saveUserName passes that object, as returned by setName, to save.
 */
package com.welranex.nques.common.datamodel.sp;

import android.content.Context;

import com.welranex.core.architecture.vm.datamodel.SpModel;
import com.welranex.nques.common.datamodel.sp.dpo.UserDto;
import com.welranex.nques.common.datamodel.sp.protocol.IUserSpProtocol;

public class UserSpModel extends SpModel<UserDto> implements IUserSpProtocol {

    public UserSpModel(Context context) {
        super(context);
    }

    @Override
    public String getUserName() {
        return get().getName();
    }

    @Override
    public void saveUserName(String name) {
        save(get().setName(name));
    }
}
