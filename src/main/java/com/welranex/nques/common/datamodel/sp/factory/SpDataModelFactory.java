/*
 * Builds a data model for a requested protocol interface: the category class picks which of three
 * SpModel subclasses to create, and each gets the passed Context.
 */
package com.welranex.nques.common.datamodel.sp.factory;

import android.content.Context;

import com.welranex.core.architecture.vm.IDataModel;
import com.welranex.core.architecture.vm.datamodel.IAndroidFactory;
import com.welranex.nques.common.datamodel.sp.AppConfigSpModel;
import com.welranex.nques.common.datamodel.sp.UserConfigSpModel;
import com.welranex.nques.common.datamodel.sp.UserSpModel;
import com.welranex.nques.common.datamodel.sp.protocol.IAppConfigSpProtocol;
import com.welranex.nques.common.datamodel.sp.protocol.IUserConfigSpProtocol;
import com.welranex.nques.common.datamodel.sp.protocol.IUserSpProtocol;

public class SpDataModelFactory implements IAndroidFactory {

    @Override
    public IDataModel create(Context context, Class<?> category) {
        // Categories are compared by class identity, so a subinterface or an implementing class
        // gets no match; each call builds a new instance.
        if (category == IUserSpProtocol.class) {
            return new UserSpModel(context);
        }else if (category == IUserConfigSpProtocol.class) {
            return new UserConfigSpModel(context);
        } else if (category == IAppConfigSpProtocol.class) {
            return new AppConfigSpModel(context);
        }
        // Any other category, null included, yields null.
        return null;
    }
}
