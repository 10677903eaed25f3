/*
 * Declares the presenter and view roles for the profile details screen, where the view supplies
 * the profile type and user id and renders personal or organisation details.
 */
package com.welranex.nques.user.profile.see.fragment.profile;

import com.welranex.nques.user.profile.see.fragment.InfoContract;

public interface ProfileContract {

    interface Presenter extends InfoContract.Presenter {
    }

    interface View extends InfoContract.View {
        int getType();

        String getUserId();

        void showPer(PerVo vo, String region);

        void showOrg(OrgVo vo);
    }

}
