/*
 * Base list fragment for event entries, paging data in through BaseFollowListFragment. Loaded
 * pages go to handleLoadEvents, which merges and sorts them into an EventsAdapter. It then calls
 * finishUpdate to redraw, choose the empty message, close the refresh or load-more indicator and
 * set the no-more-data flag. Item clicks open an online meeting for webinars and a forum page
 * otherwise, and link clicks follow the event's trace link. A pending merge is disposed in
 * onDestroyView so it cannot reach views after they are gone.
 */
package com.welranex.nques.user.follow;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.event.EventRefreshList;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.user.R;
import com.welranex.nques.user.follow.favorite.FavoriteForumFragment;
import com.welranex.nques.user.follow.favorite.FavoriteWebinarFragment;
import com.welranex.nques.user.follow.following.FollowingForumFragment;
import com.welranex.nques.user.follow.following.FollowingWebinarFragment;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseEventsFragment extends BaseFollowListFragment<EventsDto> {

    /**
     * Owns the events shown. It is created in initRecyclerView, so that must run before
     * handleLoadEvents or finishUpdate.
     */
    private EventsAdapter mEventsAdapter;
    protected Disposable eventsHandleDisposable;

    @Override
    public int getLayoutId() {
        return R.layout.user_common_list_fragment_layout;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mEventsAdapter = new EventsAdapter());

        mEventsAdapter.setEventClickListener(new EventsAdapter.EventClickListener() {
            @Override
            public void onItemClick(EventsDto event) {
                if (event == null) {
                    return;
                }

                if (event.getType() == EventsDto.TYPE_WEBINAR) {         // 在线会议
                    Router.OnlineMeetingRouter.goOnlineMeeting(requireActivity(), event.getId());
                } else {
                    Router.MeetRouter.goForum(requireActivity(), event.getId());
                }
            }

            @Override
            public void onLinkClick(EventsDto event) {
                // Only events that carry a trace link react to link clicks.
                if (event == null || event.getTraceLink() == null) {
                    return;
                }

                Utils.clickTraceEvent(requireActivity(), event.getTraceLink());
            }
        });
    }

    protected void handleLoadEvents(List<EventsDto> eventsList, boolean isRefresh) {
        // On load-more, an empty page leaves the shown events unchanged. finishUpdate then ends
        // the load and reads the no-more flag from the adapter.
        if (DataUtils.isEmpty(eventsList)) {
            // An empty refresh also empties the list.
            if (isRefresh) {
                mEventsAdapter.updateAndSortData(new ArrayList<EventsDto>(), true, FollowListViewModel.PAGE_SIZE);
            }
            finishUpdate(true, isRefresh);
            return;
        }

        // Sorting and merging run on the main thread because they change the adapter's data.
        // finishUpdate also runs on the main thread because it touches views.
        eventsHandleDisposable = Observable.just(eventsList)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<EventsDto>, Boolean>() {
                    @Override
                    public Boolean apply(List<EventsDto> eventsList) throws Exception {
                        // updateAndSortData gets PAGE_SIZE along with the page and the refresh
                        // flag. Its Boolean result is ignored by the subscriber.
                        return mEventsAdapter.updateAndSortData(eventsList, isRefresh, FollowListViewModel.PAGE_SIZE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        finishUpdate(false, isRefresh);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors also end in finishUpdate, so the indicator stops even if merging
                        // throws. isEmpty is false here, so a failed refresh shows the list rather
                        // than an empty message.
                        finishUpdate(false, isRefresh);
                    }
                });
    }

    protected void finishUpdate(boolean isEmpty, boolean isRefresh) {
        // Redraws the whole list, since updateAndSortData may have reordered any row.
        mEventsAdapter.notifyDataSetChanged();

        if (isRefresh) {
            if (isEmpty) {
                // The empty text depends on the concrete subclass: the forum fragments get
                // no_conference, the webinar fragments get no_webinar, and any other subclass gets
                // no_data_available.
                if ((this instanceof FavoriteForumFragment) || (this instanceof FollowingForumFragment)) {
                    mViewController.showEmpty(getString(com.welranex.nques.common.R.string.no_conference));
                }
                else if ((this instanceof FavoriteWebinarFragment) || (this instanceof FollowingWebinarFragment)) {
                    mViewController.showEmpty(getString(com.welranex.nques.common.R.string.no_webinar));
                }
                else {
                    mViewController.showEmpty(getString(com.welranex.nques.common.R.string.no_data_available));
                }
            } else {
                mViewController.show();
            }

            mRefreshLayout.finishRefresh();
        } else {
            mRefreshLayout.finishLoadMore();
        }

        // Follows the adapter's isEnableNoMore after every update, refresh or load-more alike.
        mRefreshLayout.setNoMoreData(mEventsAdapter.isEnableNoMore());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disposing stops a pending merge from calling finishUpdate on views already torn down.
        if (eventsHandleDisposable != null) {
            eventsHandleDisposable.dispose();
        }
    }

    @Override
    public int absGetListItemLayout() {
        // Rows come from the EventsAdapter installed in initRecyclerView, so no base item layout
        // or bind step is given.
        return -1;
    }

    @Override
    public void absOnBindView(int postion, RecyclerViewHelper.WelranexViewHolder holder) {

    }

    @Override
    public boolean isNeedRefresh(int refreshType) {
        // Only following-forum refresh events reload this list, in every subclass that does not
        // override this.
        return EventRefreshList.TYPE_FOLLOWING_FORUM == refreshType;
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        // Reads mDataList rather than the EventsAdapter, and opens a forum whatever the event's
        // type; null entries are ignored.
        EventsDto eventsDto = mDataList.get(position);
        if (null != eventsDto){
            Router.MeetRouter.goForum(requireActivity(), eventsDto.getId());
        }
    }
}
