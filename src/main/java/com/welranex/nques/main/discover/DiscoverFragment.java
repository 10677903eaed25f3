package com.welranex.nques.main.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.datamodel.http.dto.search.SearchHotKeyWordDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.MainViewModel;
import com.welranex.nques.main.R;
import com.welranex.nques.main.notify.WrapNoticeActivity;
import com.welranex.nques.main.ques.QuesViewPagerAdapter;
import com.welranex.widget.text.TextSwitcherView;
import com.welranex.widget.widget.HTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 发现
 */
public class DiscoverFragment extends BaseSSFragment {

    private ViewPager2 view_pager;
    private TextSwitcherView tsv_hot_keyword;
    private MainViewModel mainViewModel;
    private TabLayoutHelper tabLayoutHelper; // 选项卡帮助
    private AppBarLayout appbar_layout;
    private Toolbar toolbar;
    private View group_icons;

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_discover;
    }

    @Override
    public void initView() {
        appbar_layout = getView().findViewById(R.id.appbar_layout);
        toolbar = getView().findViewById(R.id.toolbar);
        group_icons = getView().findViewById(R.id.group_icons);
        tsv_hot_keyword =
                getView().findViewById(R.id.tsv_hot_keyword);
        view_pager = getView().findViewById(R.id.view_pager);
    }

    @Override
    public void initListener() {
        getView().findViewById(R.id.search_bar).setOnClickListener(view -> {
            // The first rotating entry is the placeholder "search" text. When it is showing,
            // search opens with no keyword instead of that text.
            if (tsv_hot_keyword.getCurrentValue() != null &&
                    (tsv_hot_keyword.getCurrentValue().equals(getString(R.string.search)))) {
                Router.SearchRouter.goToSearchHome(requireActivity(), null);
            } else {
                Router.SearchRouter.goToSearchHome(requireActivity(), tsv_hot_keyword.getCurrentValue());
            }
        });

        getView().findViewById(R.id.view_search).setOnClickListener(view -> {
            Router.SearchRouter.goToSearchHome(requireActivity());
        });

        getView().findViewById(R.id.view_notify).setOnClickListener(
                view -> {
                    Intent intent = new Intent(requireActivity(), WrapNoticeActivity.class);
                    startActivity(intent);
                }
        );
        getView().findViewById(R.id.view_notify2).setOnClickListener(
                view -> {
                    Intent intent = new Intent(requireActivity(), WrapNoticeActivity.class);
                    startActivity(intent);
                }
        );

        // Fades the icon group in and the toolbar out as the app bar collapses.
        appbar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The 1.2 factor makes the icons fully opaque before full collapse. Example: range
                // 100, offset -50 gives 0.6, so icons are at 0.6 and the toolbar at 0.4.
                float iconsAlpha = -verticalOffset * 1f / appbar_layout.getTotalScrollRange() * 1.2f;
                group_icons.setAlpha(iconsAlpha);
                toolbar.setAlpha(1 - iconsAlpha);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initMainViewModel();
        initViewPager();
        // Must run after initMainViewModel, because it calls mainViewModel.getSearchHotKeyWords().
        initSearchHotKeyWord();
        initTabLayout();
    }

    /**
     * 初始化数据model
     */
    private void initMainViewModel() {
        mainViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(MainViewModel.class);
        // 热搜关键词
        mainViewModel.searchHotKeyWords.observe(getViewLifecycleOwner(), new Observer<List<SearchHotKeyWordDto>>() {
            @Override
            public void onChanged(List<SearchHotKeyWordDto> searchHotKeyWordDtos) {
                // An empty or missing list keeps the placeholder entry set in
                // initSearchHotKeyWord.
                if (!DataUtils.isEmpty(searchHotKeyWordDtos)) {
                    List<String> strings = new ArrayList<>();
                    for (SearchHotKeyWordDto searchHotKeyWordDto : searchHotKeyWordDtos) {
                        strings.add(searchHotKeyWordDto.getKeyword());
                    }
                    tsv_hot_keyword.setData(strings);
                }
            }
        });
        // 未读消息
        mainViewModel.unreadMsgCount.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                TextView unreadView = getView().findViewById(R.id.tv_tab_unread_num);
                TextView unreadView2 = getView().findViewById(R.id.tv_tab_unread_num2);
                // Zero or less hides the badge's parent and clears it. 1-99 shows the number, and
                // 100 or more shows "···". The second badge follows the same rules.
                if (count <= 0) {
                    ViewUtils.hideParent(unreadView);
                    unreadView.setText("");
                } else {
                    ViewUtils.showParent(unreadView);
                    if (count >=1 && count < 100) {
                        unreadView.setText(count + "");
                    }else{
                        unreadView.setText("···");
                    }
                }


                if (count <= 0) {
                    ViewUtils.hideParent(unreadView2);
                    unreadView2.setText("");
                } else {
                    ViewUtils.showParent(unreadView2);
                    if (count >=1 && count < 100) {
                        unreadView2.setText(count + "");
                    }else{
                        unreadView2.setText("···");
                    }
                }
            }
        });
    }

    /**
     * 初始化热搜切换搜索
     */
    private void initSearchHotKeyWord() {
        List<String> strings = new ArrayList<>();
        strings.add(getString(R.string.search));
        tsv_hot_keyword.setOnSwitcherListener(new TextSwitcherView.OnSwitcherListener() {
            @Override
            public void setView(View view, String item) {
                TextView tv_hot_keyword= view.findViewById(R.id.tv_hot_keyword);
                tv_hot_keyword.setText(item);
            }
        });
        tsv_hot_keyword.setData(strings);
        tsv_hot_keyword.setSwitcherLayout(R.layout.main_item_search_hot_keyword);
        mainViewModel.getSearchHotKeyWords();
    }

    /**
     * 初始化左右滑动切换的页面
     */
    public void initViewPager() {
        // Keeps both pages alive. Swiping is off, so only the tabs change pages.
        view_pager.setOffscreenPageLimit(2);
        view_pager.setUserInputEnabled(false);
        view_pager.setAdapter(new DiscoverViewPagerAdapter(requireActivity(),
                ReadDiscoverFragment.newInstance(),
                PopularDiscoverFragment.newInstance()));
        view_pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Uses onlyHitTarget so a page change is not sent back to the pager through the
                // switch listener.
                tabLayoutHelper.onlyHitTarget(position);
            }
        });
    }

    /**
     * 初始化选项卡
     */
    private void initTabLayout() {
        tabLayoutHelper = new TabLayoutHelper(requireContext(), getView());
        tabLayoutHelper.setOnSwitchOptionListener(new TabLayoutHelper.OnSwitchOptionListener() {
            @Override
            public void onSwitch(int oldIndex, int currentIndex) {
                // false jumps to the page without the scroll animation.
                view_pager.setCurrentItem(currentIndex, false);
            }
        });
        // Selects the first tab. Because no tab was selected before, the listener is not called
        // and the pager stays on page 0.
        tabLayoutHelper.init();
    }


    @Override
    public void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    public void onChangeStatusBar() {
        Utils.setImmersionBar(getActivity());
        //导航栏使用浅色样式
        int option = getActivity().getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(option);
        // Pushes the app bar content below the status bar when the window draws under it.
        appbar_layout.setPadding(0, ImmersionBar.getStatusBarHeight(requireActivity()), 0, 0);
    }


    /**
     * Returns fragments built up front by position, so the order of the constructor arguments is
     * the order of the tabs.
     */
    private static class DiscoverViewPagerAdapter extends FragmentStateAdapter {
        private Fragment[] fragments;

        public DiscoverViewPagerAdapter(@NonNull FragmentActivity fragmentActivity, Fragment... fragments) {
            super(fragmentActivity);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return QuesViewPagerAdapter.newPage(fragments[position]);
        }

        @Override
        public int getItemCount() {
            return fragments.length;
        }
    }


    /**
     * tab => HTextView 的切换效果
     */
    private static class TabLayoutHelper {
        private static final int TYPE_READ_INDEX = 0;
        private static final int TYPE_TRENDING_INDEX = 1;
        /**
         * NONE (-1) until init() makes the first selection.
         */
        private int mCurrentHitIndex = NONE;
        private static final int NONE = -1;

        private Context mContext;
        private View mParent;
        private View[] mSubscriptIndexView;
        private View[] mTabs;

        private OnSwitchOptionListener mOnSwitchOptionListener;

        /**
         * 选项卡切换监听器
         */
        public interface OnSwitchOptionListener {
            /**
             * 切换
             *
             * @param oldIndex     上次选中的索引
             * @param currentIndex 这次选中的索引
             */
            void onSwitch(int oldIndex, int currentIndex);
        }

        public TabLayoutHelper(Context context, View parent) {
            this.mContext = context;
            this.mParent = parent;

            // Array indices match TYPE_READ_INDEX and TYPE_TRENDING_INDEX and must line up with
            // the pager pages.
            mTabs = new View[2];
            mTabs[0] = parent.findViewById(R.id.view_read_tab);
            mTabs[1] = parent.findViewById(R.id.view_trending_tab);

            mSubscriptIndexView = new View[2];
            mSubscriptIndexView[0] = parent.findViewById(R.id.bottom_line_index);
            mSubscriptIndexView[1] = parent.findViewById(R.id.bottom_line_index_01);

            defaultTextTabsStyle();
            for (View view : mTabs) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.view_read_tab) {
                            hitTarget(DiscoverFragment.TabLayoutHelper.TYPE_READ_INDEX);
                        } else if (view.getId() == R.id.view_trending_tab) {
                            hitTarget(DiscoverFragment.TabLayoutHelper.TYPE_TRENDING_INDEX);
                        }
                    }
                });
            }
        }

        /**
         * 默认第一个选项卡
         */
        public void init() {
            mSubscriptIndexView[0].setVisibility(View.VISIBLE);
            hitTarget(DiscoverFragment.TabLayoutHelper.TYPE_READ_INDEX);
        }

        /**
         * 选中哪个View
         *
         * @param hitIndex hit Index
         */
        public void hitTarget(int hitIndex) {
            // Selecting the current tab again does nothing and does not notify the listener.
            int oldHitIndex = mCurrentHitIndex;
            if (oldHitIndex == hitIndex) {
                return;
            }

            // The first selection only updates the views. Later selections also tell the listener.
            if (oldHitIndex == NONE) {
                hitTarget(hitIndex, oldHitIndex, false);
            } else {
                hitTarget(hitIndex, oldHitIndex, true);
                if (mOnSwitchOptionListener != null) {
                    // Called before mCurrentHitIndex is updated, so the first argument is still
                    // the previous tab.
                    mOnSwitchOptionListener.onSwitch(mCurrentHitIndex, hitIndex);
                }
            }

            mCurrentHitIndex = hitIndex;
        }

        /**
         * Updates the views and the index without notifying the listener. It is used when the
         * pager itself changed the page.
         */
        public void onlyHitTarget(int hitIndex) {
            int oldHitIndex = mCurrentHitIndex;
            if (hitIndex == oldHitIndex) {
                return;
            }
            hitTarget(hitIndex, oldHitIndex, true);
            mCurrentHitIndex = hitIndex;
        }

        private void defaultTextTabsStyle() {
        }

        /**
         * Resets every tab to the unselected style (hidden line, 16sp, normal, support color),
         * then gives the hit tab a visible line, 18sp bold and the main color. Each tab's first
         * child must be an HTextView.
         */
        private void hitTarget(int hitIndex, int oldHitIndex, boolean animation) {
            View subscript = null;
            if (hitIndex != NONE) {
                subscript = mSubscriptIndexView[hitIndex];
            }

            // 执行隐藏效果
            for (int i = 0; i < mSubscriptIndexView.length; i++) {
                mSubscriptIndexView[i].setVisibility(View.INVISIBLE);
                HTextView textView = (HTextView) ((ViewGroup) mTabs[i]).getChildAt(0);
                textView.setBold(false);
                textView.setTextSize(16);
                textView.setTextColor(mContext.getColor(R.color.common_text_support_color));
            }

            // 选中效果
            if (subscript != null) {
                subscript.setVisibility(View.VISIBLE);
                HTextView textView = (HTextView) ((ViewGroup) mTabs[hitIndex]).getChildAt(0);
                textView.setBold(true);
                textView.setTextSize(18);
                textView.setTextColor(mContext.getColor(R.color.common_text_color));
            }
        }

        public void setOnSwitchOptionListener(DiscoverFragment.TabLayoutHelper.OnSwitchOptionListener onSwitchOptionListener) {
            mOnSwitchOptionListener = onSwitchOptionListener;
        }


    }
}
