/*
 * Presenter that keeps the view it is given in a public field; unbind does nothing.
 */
package com.welranex.nques.user.profile.see;

import com.welranex.nques.user.base.BasePresenter;

public class SeeProfilePresenter implements BasePresenter {

    public SeeProfileContact.View mView;

    public SeeProfilePresenter(SeeProfileContact.View view) {
        this.mView = view;
    }


    @Override
    public void unbind() {

    }
}
