/*
 * Groups the view and presenter contracts; neither adds members to its base interface.
 */
package com.welranex.nques.user.profile.see;

import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.base.BaseView;

public interface SeeProfileContact {

    interface View extends BaseView{

    }

    interface Presenter extends BasePresenter{
    }
}
