/*
 * Lists a user's forum events inside a profile screen and leaves row display to
 * BaseProfileEventsFragment. newInstance puts the user id and a load-view height into the
 * arguments, and onActivityCreated reads the id back. loadData requests a page from the view
 * model, and the observer passes each result, together with the refresh flag, to handleLoadEvents.
 */
package com.welranex.nques.user.profile.see.fragment.forum;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.welranex.burypoint.BuryPoint;
import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.user.R;
import com.welranex.nques.user.profile.see.fragment.BaseProfileEventsFragment;

import java.util.List;

public class ForumListFragment extends BaseProfileEventsFragment {

    public static ForumListFragment newInstance(String id, int loadViewHeight) {
        ForumListFragment listFragment = new ForumListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("userId", id);
        bundle.putInt("loadViewHeight", loadViewHeight);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    /**
     * Read in onActivityCreated; it stays null with no arguments and is empty if the key is
     * missing.
     */
    private String userId;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
            userId = bundle.getString("userId", "");
    }

    @Override
    public void initView() {
        super.initView();
        mViewController.setErrorText(getString(R.string.no_conference));
    }

    @Override
    public void absInitDataObserve() {
        mViewModel.loadForumList.observe(this, new Observer<List<EventsDto>>() {
            @Override
            public void onChanged(List<EventsDto> eventsDtos) {
                // isRefresh is read when the result arrives, not when the request was made.
                handleLoadEvents(eventsDtos, isRefresh);
            }
        });
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // The offset is 0 on refresh and otherwise the number of events already in the list; for
        // example, 10 loaded events give an offset of 10. The leading true is passed to the view
        // model unchanged.
        mViewModel.loadForumWebinarList(true, isRefresh ? 0 : DataUtils.getSize(mDataList), userId);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Tracking is keyed by this class's fully qualified name, matching the exit event in
        // onHidden.
        BuryPoint.trackEnterPage(ForumListFragment.class.getName());
    }

    @Override
    public void onHidden() {
        super.onHidden();
        BuryPoint.trackExitPage(ForumListFragment.class.getName());
    }
}
