/*
 * Webinar tab of the following screen: it requests pages of followed webinars at offset 0 on
 * refresh or at the current row count, and hands each page to BaseEventsFragment.handleLoadEvents.
 */
package com.welranex.nques.user.follow.following;

import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.event.EventRefreshList;
import com.welranex.nques.user.follow.BaseEventsFragment;

public class FollowingWebinarFragment extends BaseEventsFragment {



    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        mViewModel.loadFollowFavoriteForumWebinarList(true, false, isRefresh ? 0 : DataUtils.getSize(mDataList));
    }

    @Override
    public void absInitDataObserve() {
        // isRefresh here is the field read when the page arrives, not the loadData parameter.
        mViewModel.followFavoriteWebinarList.observe(this, list -> handleLoadEvents(list, isRefresh));
    }


    @Override
    public boolean isNeedRefresh(int refreshType) {
        // Only TYPE_FOLLOWING_WEBINAR refresh events reload this list.
        if (EventRefreshList.TYPE_FOLLOWING_WEBINAR == refreshType) {
            return true;
        }
        return false;
    }

}
