package com.welranex.nques.common.datamodel.sp.dpo;

import com.welranex.core.architecture.vm.DataPersistentObject;
import com.welranex.core.architecture.vm.SpKey;
import com.welranex.core.architecture.vm.SpName;

/**
 * The locally kept user name, stored by UserSpModel under its own SpName.
 */
@SpName("user-sp-data")
public class UserDto implements DataPersistentObject {

    @SpKey(keyName = "name")
    private String name;

    public String getName() {
        return name;
    }

    /**
     * Returns this for the chained save in UserSpModel.
     */
    public UserDto setName(String name) {
        this.name = name;
        return this;
    }
}
