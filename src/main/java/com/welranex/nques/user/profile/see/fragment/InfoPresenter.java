/*
 * Creates its own UserHttpModel when constructed and destroys it in unbind, leaving loading the
 * profile through mModel to subclasses.
 */
package com.welranex.nques.user.profile.see.fragment;

import com.welranex.nques.user.model.http.UserHttpModel;

public abstract class InfoPresenter implements InfoContract.Presenter {

    protected UserHttpModel mModel;

    public InfoPresenter() {
        mModel = new UserHttpModel();
    }

    @Override
    public void unbind() {
        mModel.destroy();
    }
}
