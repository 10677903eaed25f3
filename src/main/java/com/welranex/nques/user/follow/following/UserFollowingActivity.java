/*
 * Screen opened through the router path, showing five following lists as tabs in a ViewPager
 * linked to a SlidingTabLayout. The adapter creates each tab's fragment the first time its
 * position is requested and caches it in a SparseArray. Tab titles come from a string array read
 * once per adapter. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab's fragment
 * reaches the resumed state.
 */
package com.welranex.nques.user.follow.following;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.nques.common.route.Router;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.welranex.core.ProxyApplication;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.user.R;

import java.util.Arrays;
import java.util.List;

@Route(path = Router.USER_FOLLOWING_PATH)
public class UserFollowingActivity extends BaseSSActivity {

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    public int getLayoutId() {
        return R.layout.user_following_activity_layout;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.user_following_title);
    }

    @Override
    public void bindView() {
        mTabLayout = findView(R.id.tab_layout);
        mViewPager = findView(R.id.view_pager);
        // The adapter is set before setViewPager because the tab layout builds its tabs from the
        // pager's adapter.
        mViewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        mTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void setListener() {

    }


    private static class TabFragmentAdapter extends FragmentPagerAdapter {

        /**
         * Caches fragments by position, so getItem returns the same instance when asked again for
         * a position.
         */
        SparseArray<Fragment> fragments = new SparseArray<Fragment>();
        /**
         * The titles are indexed by tab position, so the array needs at least as many entries as
         * getCount returns, or getPageTitle throws.
         */
        List<String> titles = Arrays.asList(ProxyApplication.get().getResources().getStringArray(R.array.my_follow_items_array));

        public TabFragmentAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment f = fragments.get(position, null);
            if (f == null) {
                // Tab order is users, questions, FollowingAnswerFragment, FollowingForumFragment,
                // then webinars. It must match the order of the title array.
                switch (position) {
                    case 0:
                        f = new FollowingUserFragment();
                        fragments.append(position, f);
                        break;
                    case 1:
                        f = new FollowingQuestionFragment();
                        fragments.append(position, f);
                        break;
                    case 2:
                        f = new FollowingAnswerFragment();
                        fragments.append(position, f);
                        break;
                    case 3:
                        f = new FollowingForumFragment();
                        fragments.append(position, f);
                        break;
                    case 4:
                        f = new FollowingWebinarFragment();
                        fragments.append(position, f);
                        break;
                }
            }
            return f;
        }

        @Override
        public int getCount() {
            // This fixed count must match both the switch cases above and the title array's
            // length.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
