/*
 * Pairs a presenter that loads a user profile and receives it through onGetProfile with a view
 * that only shows and hides a loading state.
 */
package com.welranex.nques.user.profile.see.fragment;

import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;
import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.base.BaseView;

public interface InfoContract {

    interface Presenter extends BasePresenter {

        void loadData();

        void onGetProfile(UserDto data);
    }

    interface View extends BaseView {

        void showLoading();

        void hideLoading();

    }
}
