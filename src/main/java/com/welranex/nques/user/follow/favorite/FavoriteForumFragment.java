/*
 * Shows a paged list of forum events by calling loadFollowFavoriteForumWebinarList with isFavorite
 * false and isForum true. Each published page goes to handleLoadEvents from BaseEventsFragment,
 * and the list reloads when the forum-favorite refresh type arrives.
 */
package com.welranex.nques.user.follow.favorite;

import androidx.lifecycle.Observer;

import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.event.EventRefreshList;
import com.welranex.nques.user.follow.BaseEventsFragment;

import java.util.List;

public class FavoriteForumFragment extends BaseEventsFragment {

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // The skip offset is 0 on refresh, otherwise the count already loaded.
        mViewModel.loadFollowFavoriteForumWebinarList(false, true, isRefresh?0:DataUtils.getSize(mDataList));
    }

    @Override
    public void absInitDataObserve() {
        mViewModel.followFavoriteForumList.observe(this, new Observer<List<EventsDto>>() {
            @Override
            public void onChanged(List<EventsDto> data) {
                // isRefresh here is the base fragment's value at the time the page arrives, not
                // the argument that was passed to loadData.
                handleLoadEvents(data, isRefresh);
            }
        });
    }

    @Override
    public boolean isNeedRefresh(int refreshType) {
        return EventRefreshList.TYPE_FAVORITE_FORUM == refreshType;
    }
}
