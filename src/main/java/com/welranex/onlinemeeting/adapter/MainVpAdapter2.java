/*
 * Supplies ViewPager2 pages for a meeting: page 0 is always an ActiveLivingFragment, and each
 * later page is a ThumbLivingFragment created with its page position. setPageCount turns an item
 * count into the page count that getItemCount returns.
 */
package com.welranex.onlinemeeting.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.welranex.onlinemeeting.fragment.ActiveLivingFragment;
import com.welranex.onlinemeeting.fragment.ThumbLivingFragment;

public class MainVpAdapter2 extends FragmentStateAdapter {

    private static int ACTIVE_LIVING_VIEW_TYPE = 0;
    private static int THUMB_LIVING_VIEW_TYPE = 1;

    /**
     * Starts at 1, so until setPageCount is called only the active page exists.
     */
    private int mPageCount = 1;

    public MainVpAdapter2(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (getItemViewType(position) == ACTIVE_LIVING_VIEW_TYPE) {
            return ActiveLivingFragment.newInstance();
        }
        return ThumbLivingFragment.newInstance(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ACTIVE_LIVING_VIEW_TYPE;
        }
        return THUMB_LIVING_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        return mPageCount;
    }

    //会议房间一页可以放4个
    public void setPageCount(int pageCount) {
        // One extra page plus pageCount / 4 rounded up: 5 gives 5 / 4 = 1, the remainder bumps it
        // to 2, then +1 makes 3 pages; 8 gives 2 + 1 = 3; 0 or 1 gives a single page.
        int result = 0;
        if (pageCount <= 1) {
            result = 1;
        } else {
            if (pageCount % 4 == 0) {
                result = (pageCount / 4);
            } else {
                result = (pageCount / 4) + 1;
            }
            result += 1;
        }
        // Only stores the count; no notify call is made here.
        this.mPageCount = result;
    }

}
