/*
 * Base for the meeting's live pages: once the activity exists, it obtains the activity's
 * LivingViewModel and forwards each of its LiveData streams to an overridable hook that does
 * nothing by default. onVisible and onHidden keep mPageVisible current. A page-selection change
 * reaches onRebindRtvVideo only while that flag is true. A click on the fragment's root view calls
 * the view model's onCleanModeChanged.
 */
package com.welranex.onlinemeeting.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.onlinemeeting.live.core.VideoPools;
import com.welranex.onlinemeeting.live.vm.LivingViewModel;

public abstract class AbsLivingFragment extends BaseSSFragment {

    protected LivingViewModel mLivingViewModel;

    protected boolean mPageVisible;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so every fragment of the same activity gets the same view model;
        // NewInstanceFactory builds it with its no-argument constructor.
        mLivingViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(LivingViewModel.class);
        // Observers follow this fragment's view lifecycle, not the activity's. Callbacks keep arriving
        // while the page is hidden.
        mLivingViewModel.onVideoCountChanged.observe(getViewLifecycleOwner(), new Observer<VideoPools.Video[]>() {
            @Override
            public void onChanged(VideoPools.Video[] videos) {
                onVideoCountChanged(videos);
            }
        });

        mLivingViewModel.onVideoDataChanged.observe(getViewLifecycleOwner(), new Observer<VideoPools.Video[]>() {
            @Override
            public void onChanged(VideoPools.Video[] videos) {
                onVideoDataChanged(videos);
            }
        });

        mLivingViewModel.onActiveVideoChanged.observe(getViewLifecycleOwner(), new Observer<VideoPools.Video>() {
            @Override
            public void onChanged(VideoPools.Video video) {
                onActiveVideoChanged(video);
            }
        });

        mLivingViewModel.onOnlineCount.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                // The Integer is unboxed into the int hook, so the posted count must not be null,
                // since unboxing null throws.
                onOnlineCount(count);
            }
        });

        mLivingViewModel.onWatchedCount.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                onWatchedCount(count);
            }
        });

        mLivingViewModel.onPageSelected.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                //页码发生变动 切换RTV视屏
                if (mPageVisible) {
                    // The posted position is not passed on, and a hidden page skips the rebind
                    // entirely.
                    onRebindRtvVideo();
                }
            }
        });

        // getView() is non-null here only if onCreateView returned a view, which this step
        // requires.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLivingViewModel.onCleanModeChanged();
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Set after the base call; the page-selection observer reads this flag.
        mPageVisible = true;
    }

    @Override
    public void onHidden() {
        super.onHidden();
        mPageVisible = false;
    }

    /**
     * Empty hooks; subclasses override only the ones they need.
     */
    public void onWatchedCount(int count) {

    }

    public void onOnlineCount(int count) {

    }

    public void onActiveVideoChanged(VideoPools.Video video) {
    }

    public void onVideoCountChanged(VideoPools.Video[] videos) {
    }

    public void onVideoDataChanged(VideoPools.Video[] videos) {
    }

    /**
     * 页码变动时需要执行的方法
     */
    public void onRebindRtvVideo() {
    }
}
