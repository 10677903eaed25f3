/*
 * Shows a profile's events in a vertical list run by an EventsAdapter instead of the base class's
 * generic adapter. Taps on a row open the online meeting page or the forum page, and taps on a
 * link are traced. handleLoadEvents merges each page into the adapter through updateAndSortData in
 * an Rx chain, then calls finishUpdate. finishUpdate redraws the list, picks an empty message by
 * the concrete subclass, ends the refresh or load-more, and takes the no-more flag from the
 * adapter. onDestroyView disposes the chain's subscription.
 */
package com.welranex.nques.user.profile.see.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.user.follow.EventsAdapter;
import com.welranex.nques.user.profile.see.ProfileViewModel;
import com.welranex.nques.user.profile.see.fragment.forum.ForumListFragment;
import com.welranex.nques.user.profile.see.fragment.webinar.WebinarListFragment;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProfileEventsFragment extends BaseProfileListFragment<EventsDto> {

    /**
     * Replaced by each non-empty handleLoadEvents call, so onDestroyView can dispose only the
     * latest subscription.
     */
    protected Disposable eventsHandleDisposable;

    /**
     * Assigned only in initRecyclerView, which therefore has to run before handleLoadEvents or
     * finishUpdate dereference it.
     */
    private EventsAdapter mEventsAdapter;

    @Override
    public int getLayoutId() {
        return com.welranex.nques.user.R.layout.user_common_list_fragment_layout;
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Overrides the base setup without calling super, so the base adapter field is not assigned
     * here and rows come from EventsAdapter rather than absGetListItemLayout and absOnBindView.
     */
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
                // A webinar opens the online meeting page; every other type, including unknown
                // ones, opens the forum page.
                if (event.getType() == EventsDto.TYPE_WEBINAR) {
                    Router.OnlineMeetingRouter.goOnlineMeeting(requireActivity(), event.getId());
                } else {
                    Router.MeetRouter.goForum(requireActivity(), event.getId());
                }
            }

            @Override
            public void onLinkClick(EventsDto event) {
                // Events without a trace link are ignored, so Utils.clickTraceEvent only ever gets
                // a non-null link.
                if (event == null || event.getTraceLink() == null) {
                    return;
                }
                Utils.clickTraceEvent(requireActivity(), event.getTraceLink());
            }
        });
    }

    /**
     * An empty or missing page skips the sort step and finishes at once as empty, which
     * shows the empty page only on a refresh.
     */
    protected void handleLoadEvents(List<EventsDto> data, final boolean isRefresh) {
        if (DataUtils.isEmpty(data)) {
            if (isRefresh) {
                mEventsAdapter.updateAndSortData(new ArrayList<EventsDto>(), true, ProfileViewModel.PAGE_SIZE);
            }
            // Passes isEmpty as true even for a load-more, where finishUpdate ignores it and only
            // stops the footer.
            finishUpdate(true, isRefresh);
            return;
        }
        // Sort and merge on the main thread, where the list reads the adapter, then refresh the UI
        eventsHandleDisposable = Observable.just(data)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<EventsDto>, Boolean>() {
                    @Override
                    public Boolean apply(List<EventsDto> events) throws Exception {
                        // Runs on the main thread, with the page size used in updateData.
                        return mEventsAdapter.updateAndSortData(events, isRefresh, ProfileViewModel.PAGE_SIZE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ret) throws Exception {
                        finishUpdate(false, isRefresh);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error path ends the same way as success, so the spinner stops, and a
                        // refresh shows the list view rather than an empty or error page.
                        finishUpdate(false, isRefresh);
                    }
                });
    }

    /**
     * isEmpty is read only when isRefresh is true. For example, an empty refresh in a
     * ForumListFragment shows the no_conference text, while a load-more only calls finishLoadMore.
     */
    protected void finishUpdate(boolean isEmpty, boolean isRefresh) {
        mEventsAdapter.notifyDataSetChanged();
        if (isRefresh) {
            if (isEmpty) {
                if (this instanceof ForumListFragment) {
                    mViewController.showEmpty(getString(com.welranex.nques.common.R.string.no_conference));
                } else if (this instanceof WebinarListFragment) {
                    mViewController.showEmpty(getString(com.welranex.nques.common.R.string.no_webinar));
                } else {
                    mViewController.showEmpty(getString(com.welranex.nques.common.R.string.no_data_available));
                }
            } else {
                mViewController.show();
            }
            mRefreshLayout.finishRefresh();
        } else {
            mRefreshLayout.finishLoadMore();
        }
        // Unlike the base updateData, which compares the page size, this takes the no-more state
        // from the adapter after its merge.
        mRefreshLayout.setNoMoreData(mEventsAdapter.isEnableNoMore());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Still null if every load so far was empty, because only the non-empty path subscribes.
        if (eventsHandleDisposable != null) {
            eventsHandleDisposable.dispose();
        }
    }

    /**
     * Reached through the base row listener; it always opens the forum page whatever the event
     * type, unlike the adapter's onItemClick above.
     */
    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        EventsDto item = mDataList.get(position);
        if (item == null) {
            return;
        }
        Router.MeetRouter.goForum(requireActivity(), item.getId());
    }

    @Override
    public int absGetListItemLayout() {
        // This class's initRecyclerView never reads this value, so -1 only fills the abstract
        // contract.
        return -1;
    }

    /**
     * Left empty because EventsAdapter binds its own rows.
     */
    @Override
    public void absOnBindView(int i, RecyclerViewHelper.WelranexViewHolder holder) {

    }
}
