/*
 * Declares a getter and a saver for the user name over a UserDto.
 */
package com.welranex.nques.common.datamodel.sp.protocol;

import com.welranex.core.architecture.vm.protocol.ISpProtocol;
import com.welranex.nques.common.datamodel.sp.dpo.UserDto;

public interface IUserSpProtocol extends ISpProtocol<UserDto> {

    String getUserName();

    void saveUserName(String name);
}
