/*
 * Hosts the identity setup flow: a three-page pager whose swiping is disabled, holding the
 * identity choice page and the personal and organization profile pages. Pages move only through
 * changeFragment. Its input comes either from fragments writing a position into the
 * activity-scoped ChooseIdentityViewModel, or from the back button and back key, which return from
 * a profile page to the choice page. On the choice page the back button restarts AccessActivity
 * with this intent's extras, while the back key sends the task to the background.
 */
package com.welranex.nques.user.identity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.burypoint.BuryPoint;
import com.welranex.nques.common.cache.DiskCacheManager;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSActivity;
import com.welranex.nques.user.entry.AccessActivity;
import com.welranex.nques.user.identity.fragments.ChooseIdentityFragment;
import com.welranex.nques.user.identity.fragments.FillOrganizationProfileFragment;
import com.welranex.nques.user.identity.fragments.FillPersonalProfileFragment;
import com.welranex.widget.vp.DisableDragViewPager;

@Route(path = Router.CHOOSE_IDENTITY)
public class ChooseIdentityActivity extends AbstractSSSActivity {
    private ChooseIdentityViewModel mViewModel;
    private DisableDragViewPager mViewPager;

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_choose_identity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //记录当前页面
        DiskCacheManager.saveCache("cache_key_choose_identity_page", "1");

        // Scoped to this activity, so the fragments, which request it through requireActivity(),
        // get this same instance and its LiveData.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ChooseIdentityViewModel.class);
        // Every value written by notifyNextFragment reaches this observer, including a repeat of
        // the current position; changeFragment ignores positions that are already shown.
        mViewModel.nextFragment.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer nextFragment) {
                changeFragment(nextFragment);
            }
        });
    }

    @Override
    public void bindView() {
        mViewPager = findViewById(R.id.vp_fragments);
        //禁止滑动
        mViewPager.setDisabled(true);
        //缓存所有的add全部缓存
        mViewPager.setOffscreenPageLimit(2);
        // Uses this activity's fragment manager, so the page fragments are attached here and reach
        // the shared view model through requireActivity().
        mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT));
        mViewPager.setCurrentItem(ChooseIdentityViewModel.FRAGMENT_START);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.iv_back);
    }

    @Override
    public void onClick(View v) {
        if(R.id.iv_back == v.getId()){
            // Positions 1 and 2 are profile pages. Returning sets the pager directly, so
            // nextFragment keeps the position last written by a fragment.
            if(mViewPager.getCurrentItem() > 0){
                changeFragment(ChooseIdentityViewModel.FRAGMENT_START);
            }else{
                Intent intent = new Intent(this, AccessActivity.class);
                // Carries over the extras this activity was started with, so AccessActivity
                // receives the same arguments; finish() then removes this screen.
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            }
        }
    }

    private void changeFragment(int nextFragment){
        // Skipping the current page avoids a redundant smooth scroll. For example, after the
        // activity is recreated, the observer receives the stored position again.
        if(nextFragment == mViewPager.getCurrentItem()){
            return;
        }
        mViewPager.setCurrentItem(nextFragment, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mViewPager.getCurrentItem() > 0){
                changeFragment(ChooseIdentityViewModel.FRAGMENT_START);
            }else{
                // Backgrounds the task instead of finishing. Returning true consumes the key, so
                // the default back handling does not run.
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates each page lazily and keeps it in a SparseArray keyed by position, so a later getItem
     * for the same position returns the same fragment. Positions follow the view model's
     * constants, and a count of 3 keeps requests within 0 to 2.
     */
    private static final class FragmentAdapter extends FragmentPagerAdapter {
        private SparseArray<Fragment> fragments = new SparseArray<>(3);

        public FragmentAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position, null);
            if(fragment == null){
                switch (position) {
                    case ChooseIdentityViewModel.FRAGMENT_START:  fragment = ChooseIdentityFragment.newInstance(); fragments.append(position, fragment); break;
                    case ChooseIdentityViewModel.FRAGMENT_PERSONAL_PROFILE:  fragment = FillPersonalProfileFragment.newInstance(); fragments.append(position, fragment); break;
                    case ChooseIdentityViewModel.FRAGMENT_ORGANIZATION_PROFILE:  fragment = FillOrganizationProfileFragment.newInstance(); fragments.append(position, fragment); break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with trackExitPage in onPause; both calls are keyed by this class name.
        BuryPoint.trackEnterPage(ChooseIdentityActivity.class.getName());
    }

    @Override
    protected void onPause() {
        super.onPause();

        BuryPoint.trackExitPage(ChooseIdentityActivity.class.getName());
    }
}
