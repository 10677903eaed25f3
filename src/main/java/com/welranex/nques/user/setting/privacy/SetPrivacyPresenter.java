/*
 * Reads the personalization flag from the user config preferences and saves changes back to them,
 * with no network call involved.
 */
package com.welranex.nques.user.setting.privacy;

import com.welranex.core.ProxyApplication;
import com.welranex.nques.common.datamodel.DataModelFactory;
import com.welranex.nques.common.datamodel.sp.protocol.IUserConfigSpProtocol;
import com.welranex.nques.common.http.HttpModel;

public class SetPrivacyPresenter implements SetPrivacyContact.Presenter {

    public SetPrivacyContact.View mView;
    public HttpModel mModel;
    private IUserConfigSpProtocol iUserConfigSpProtocol;

    public SetPrivacyPresenter(SetPrivacyContact.View mView){
        this.mView = mView;
        mModel = new HttpModel();
        // The config store is fetched once and reused by setEnablePersonalization; its stored flag
        // decides which view method runs just below.
        iUserConfigSpProtocol = DataModelFactory.getSpProtocol(ProxyApplication.get(), IUserConfigSpProtocol.class);

        if (iUserConfigSpProtocol.getEnablePersonalization()){
            mView.openPersonalization();
        }else{
            mView.closePersonalization();
        }
    }

    @Override
    public void setEnablePersonalization(boolean isEnable){
        iUserConfigSpProtocol.saveEnablePersonalization(isEnable);
    }

    @Override
    public void unbind() {
        // Releases the HTTP model created in the constructor.
        mModel.destroy();
    }


}
