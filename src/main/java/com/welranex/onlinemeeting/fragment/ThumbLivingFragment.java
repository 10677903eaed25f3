/*
 * Shows one page of up to four video tiles in a two-column grid. It cuts this page's slice out of
 * the full video array whenever the video count or data changes. The page index comes from the
 * arguments and is 1-based: the slice starts at (pageIndex - 1) * 4, so page 1 holds videos 0 to 3
 * and page 2 holds 4 to 7. Divider lines are shown to match the tile count, and the adapter is
 * told whether the page is visible.
 */
package com.welranex.onlinemeeting.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.nques.common.webniar.WebinarHelp;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.adapter.ThumbLivingAdapter;
import com.welranex.onlinemeeting.live.core.VideoPools;
import com.welranex.onlinemeeting.live.core.VideoPools.Video;

/**
 * 缩略视频页面
 */
public class ThumbLivingFragment extends AbsLivingFragment {

    private static final String BUNDLE_KEY_PAGE_INDEX = "PAGE_INDEX";

    private ThumbLivingAdapter mThumbLivingAdapter;
    private RecyclerView mRvFourGrid;
    private int mPageIndex;

    /**
     * Two columns of two rows, so one page holds GRID_ITEM_COUNT tiles.
     */
    public static final int GRID_SPAN = 2;
    public static final int GRID_ITEM_COUNT = 4;

    private View ver_mid_line;
    private View hor_mid_line;


    public static ThumbLivingFragment newInstance(int pageIndex) {
        ThumbLivingFragment fragment = new ThumbLivingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_PAGE_INDEX, pageIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPageIndex = getArguments().getInt(BUNDLE_KEY_PAGE_INDEX);
    }

    @Override
    public int getLayoutId() {
        return R.layout.online_meeting_vp_layout02;
    }

    @Override
    public void initView() {

        mRvFourGrid = getView().findViewById(R.id.rv_four_grid);
        mThumbLivingAdapter = new ThumbLivingAdapter(requireContext());
        mRvFourGrid.setLayoutManager(new GridLayoutManager(requireContext(), GRID_SPAN, GridLayoutManager.VERTICAL, false));
        // With no item animator, notifyItemRangeChanged redraws tiles without change animations.
        mRvFourGrid.setItemAnimator(null);
        mRvFourGrid.setAdapter(mThumbLivingAdapter);
        ver_mid_line = getView().findViewById(R.id.ver_mid_line);
        hor_mid_line = getView().findViewById(R.id.hor_mid_line);

        //设置封面
        WebinarHelp.getInstance().setOnCompleteListener(new WebinarHelp.OnCompleteListener(){
            @Override
            public void onFinish(Bitmap bitmap) {

                // The cover callback can arrive after the view is destroyed, so it is skipped
                // then.
                if (getView() != null){

                    WebinarHelp.setCoverBackground(getView().findViewById(R.id.screen_background), bitmap);
                }
            }
        });
    }

    @Override
    public void initListener() {

        mThumbLivingAdapter.setOnItemClickListener(new ThumbLivingAdapter.OnItemClickListener() {
            @Override
            public void onActive() {
                // An active tile moves the living view model to page index 0.
                mLivingViewModel.setPageIndex(0);
            }
        });
    }


    @Override
    public void onVideoCountChanged(VideoPools.Video[] videos) {

        // A full refresh runs only when the tile count changed; with the same count, all items are
        // rebound in place. Example: going from 3 to 4 videos calls notifyDataSetChanged.
        int originItemCount = mThumbLivingAdapter.getItemCount();
        mThumbLivingAdapter.setVideos(getVideosInRange(videos, (mPageIndex - 1) * GRID_ITEM_COUNT, GRID_ITEM_COUNT));

        if (originItemCount != mThumbLivingAdapter.getItemCount()) {
            mThumbLivingAdapter.notifyDataSetChanged();

        } else {
            mThumbLivingAdapter.notifyItemRangeChanged(0, mThumbLivingAdapter.getItemCount());
        }
        changeDivider(mThumbLivingAdapter.getItemCount());
    }

    /**
     * Example: 1 tile shows no lines; 2 tiles show only the horizontal line; 3 or 4 tiles show
     * both.
     */
    private void changeDivider(int itemCount) {
        ver_mid_line.setVisibility(View.INVISIBLE);
        hor_mid_line.setVisibility(View.INVISIBLE);
        if (itemCount >= 2) {
            hor_mid_line.setVisibility(View.VISIBLE);
        }

        if (itemCount >= 3) {
            ver_mid_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoDataChanged(VideoPools.Video[] videos) {
        mThumbLivingAdapter.setVideos(getVideosInRange(videos, (mPageIndex - 1) * GRID_ITEM_COUNT, GRID_ITEM_COUNT));
        mThumbLivingAdapter.notifyItemRangeChanged(0, mThumbLivingAdapter.getItemCount());
    }

    @Override
    public void onRebindRtvVideo() {
        super.onRebindRtvVideo();

        if (mThumbLivingAdapter != null) {
            // Rebinding the real-time video rebinds every tile.
            mThumbLivingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies videos from fromIndex up to fromIndex + count into a new array of length min(count,
     * videos.length), keeping their order relative to fromIndex; null entries stay null. Example:
     * 6 videos on page 2 gives fromIndex 4 and a length-4 array holding videos 4 and 5, then two
     * nulls.
     */
    private Video[] getVideosInRange(Video[] videos, int fromIndex, int count) {
        if (videos == null) {
            return null;
        }

        Video[] newVideos;
        if (count > videos.length) {
            newVideos = new Video[videos.length];
        } else {
            newVideos = new Video[count];
        }
        for (int i = 0; i < videos.length; i++) {
            Video videoModel = videos[i];
            if (videoModel == null) {
                continue;
            }
            if (i >= fromIndex && i < (fromIndex + count)) {
                newVideos[i - fromIndex] = videoModel;
            }
        }
        return newVideos;
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // The adapter receives the page's visibility, set true here and false in onHidden.
        mThumbLivingAdapter.setOnPageVisible(true);

    }

    @Override
    public void onHidden() {
        super.onHidden();

        mThumbLivingAdapter.setOnPageVisible(false);
    }


}
