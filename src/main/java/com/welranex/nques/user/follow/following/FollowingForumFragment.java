/*
 * Shows the forums the user follows, using the shared events list fragment. Each page request
 * passes an offset, and every forum list the view model publishes goes to handleLoadEvents
 * together with the fragment's refresh state.
 */
package com.welranex.nques.user.follow.following;

import androidx.lifecycle.Observer;

import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.event.EventRefreshList;
import com.welranex.nques.user.follow.BaseEventsFragment;

import java.util.List;

public class FollowingForumFragment extends BaseEventsFragment {

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // On refresh the offset is 0, otherwise the number of events already in the list, so the
        // next page continues after the loaded ones.
        mViewModel.loadFollowFavoriteForumWebinarList(true, true, isRefresh ? 0 : DataUtils.getSize(mDataList));
    }

    @Override
    public void absInitDataObserve() {
        mViewModel.followFavoriteForumList.observe(this, new Observer<List<EventsDto>>() {
            @Override
            public void onChanged(List<EventsDto> eventsDtos) {
                // isRefresh here is the fragment's own field, read when the data arrives, not the
                // parameter given to loadData.
                handleLoadEvents(eventsDtos, isRefresh);
            }
        });
    }

    @Override
    public boolean isNeedRefresh(int refreshType) {
        // Only the following-forum refresh type makes this list reload.
        return EventRefreshList.TYPE_FOLLOWING_FORUM == refreshType;
    }
}
