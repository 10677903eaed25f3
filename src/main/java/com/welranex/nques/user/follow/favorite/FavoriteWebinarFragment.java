/*
 * Shows the user's favorited webinar events. Pages are requested with an offset, and each list the
 * view model emits goes to the inherited handleLoadEvents.
 */
package com.welranex.nques.user.follow.favorite;

import androidx.lifecycle.Observer;

import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.event.EventRefreshList;
import com.welranex.nques.user.follow.BaseEventsFragment;

import java.util.List;

public class FavoriteWebinarFragment extends BaseEventsFragment {
    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void loadData(boolean isRefresh){
        super.loadData(isRefresh);
        // The offset is 0 on refresh and otherwise the number of events already loaded.
        mViewModel.loadFollowFavoriteForumWebinarList(false, false, isRefresh ? 0 : DataUtils.getSize(mDataList));
    }

    @Override
    public void absInitDataObserve() {
        mViewModel.followFavoriteWebinarList.observe(this, new Observer<List<EventsDto>>() {
            @Override
            public void onChanged(List<EventsDto> eventsDtos) {
                // isRefresh here is the inherited field, not a parameter, so its value at the
                // moment the callback runs decides how the list is merged.
                handleLoadEvents(eventsDtos, isRefresh);
            }
        });
    }

    @Override
    public boolean isNeedRefresh(int refreshType) {
        return EventRefreshList.TYPE_FAVORITE_WEBINAR == refreshType;
    }
}
