/*
 * Shows one user's webinars as a paged list on a profile page, reusing the profile-events base
 * fragment. newInstance stores the user id and load-view height as arguments, onActivityCreated
 * reads the user id back, and loadData asks the view model for the next page. The observer on
 * loadWebinarList passes each delivered list to handleLoadEvents. Becoming visible or hidden
 * reports page entry and exit to BuryPoint.
 */
package com.welranex.nques.user.profile.see.fragment.webinar;

import android.os.Bundle;

import androidx.lifecycle.Observer;

import com.welranex.burypoint.BuryPoint;
import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.user.R;
import com.welranex.nques.user.profile.see.fragment.BaseProfileEventsFragment;

import java.util.List;

/**
 * Webinar列表fragment
 */
public class WebinarListFragment extends BaseProfileEventsFragment {

    private String userId;

    public static WebinarListFragment newInstance(String userId, int loadViewHeight) {
        WebinarListFragment fragment = new WebinarListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putInt("loadViewHeight", loadViewHeight);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields an empty id; with no arguments at all the id stays null.
            userId = bundle.getString("userId", "");
        }
    }

    @Override
    public void initView() {
        super.initView();
        mViewController.setErrorText(getString(R.string.no_webinar));
    }

    @Override
    public void absInitDataObserve() {
        mViewModel.loadWebinarList.observe(this, new Observer<List<EventsDto>>() {
            @Override
            public void onChanged(List<EventsDto> data) {
                handleLoadEvents(data, isRefresh);
            }
        });
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // The offset is 0 on refresh and otherwise the number of items already loaded, so with 20
        // rows shown the next request starts at 20.
        mViewModel.loadForumWebinarList(false, isRefresh ? 0 : DataUtils.getSize(mDataList), userId);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        BuryPoint.trackEnterPage(WebinarListFragment.class.getName());
    }

    @Override
    public void onHidden() {
        super.onHidden();
        BuryPoint.trackExitPage(WebinarListFragment.class.getName());
    }

}
