/*
 * Shows the user's favorites as four tabs: questions, answers, forums and webinars. The ViewPager
 * gets a TabFragmentAdapter, and the sliding tab layout is linked to the pager so that tab titles
 * and page changes stay in sync. The adapter creates each tab's fragment on first request and
 * keeps it by position. ARouter opens this screen through the path in the route annotation.
 */
package com.welranex.nques.user.follow.favorite;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.nques.common.route.Router;
import android.util.SparseArray;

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

@Route(path = Router.USER_FAVORITE_PATH)
public class UserFavoriteActivity extends BaseSSActivity {

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    public int getLayoutId() {
        return R.layout.user_following_activity_layout;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.title_my_favorite);
    }

    @Override
    public void bindView() {
        mTabLayout = findView(R.id.tab_layout);
        mViewPager = findView(R.id.view_pager);
        // With this behavior only the page on screen reaches the resumed state, and the pages
        // beside it stay started.
        mViewPager.setAdapter(new UserFavoriteActivity.TabFragmentAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        mTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void setListener() {

    }

    private static class TabFragmentAdapter extends FragmentPagerAdapter {

        /**
         * This cache returns the same fragment instance for a position that was already built.
         * getItem is only called when the FragmentManager has no fragment for that page.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();
        /**
         * The titles are read from the application's resources when the adapter is built. The
         * array needs at least four entries, because getPageTitle indexes it by position up to 3.
         */
        List<String> titles = Arrays.asList(ProxyApplication.get().getResources().getStringArray(R.array.my_favorite_items_array));


        public TabFragmentAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position, null);
            if (fragment == null) {
                // The cases cover positions 0 to 3, which matches getCount. Any other position
                // returns null.
                switch (position) {
                    case 0:
                        fragment = new FavoriteQuestionFragment();
                        fragments.append(position, fragment);
                        break;
                    case 1:
                        fragment = new FavoriteAnswerFragment();
                        fragments.append(position, fragment);
                        break;
                    case 2:
                        fragment = new FavoriteForumFragment();
                        fragments.append(position, fragment);
                        break;
                    case 3:
                        fragment = new FavoriteWebinarFragment();
                        fragments.append(position, fragment);
                        break;
                }
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            // The count is fixed at 4, the same as the switch cases in getItem.
            return 4;
        }


    }

}
