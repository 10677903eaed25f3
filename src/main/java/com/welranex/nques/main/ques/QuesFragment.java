package com.welranex.nques.main.ques;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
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
import com.welranex.widget.text.TextSwitcherView;
import com.welranex.widget.widget.HTextView;

import java.util.ArrayList;
import java.util.List;

public class QuesFragment extends BaseSSFragment {

    private Toolbar toolbar;
    private AppBarLayout appbar_layout;
    private View group_icons;
    private TextSwitcherView tsv_hot_keyword;
    private ViewPager2 view_pager;

    private TabLayoutHelper tabLayoutHelper;

    private MainViewModel mainViewModel;

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_question;
    }

    @Override
    public void initView() {
        appbar_layout = getView().findViewById(R.id.appbar_layout);
        toolbar = getView().findViewById(R.id.toolbar);
        group_icons = getView().findViewById(R.id.group_icons);
        tsv_hot_keyword = getView().findViewById(R.id.tsv_hot_keyword);
        view_pager = getView().findViewById(R.id.view_pager);

    }

    @Override
    public void initListener() {
        getView().findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tsv_hot_keyword.getCurrentValue() != null && tsv_hot_keyword.getCurrentValue().equals(getString(R.string.search))) {
                    Router.SearchRouter.goToSearchHome(requireActivity(), null);
                } else {
                    Router.SearchRouter.goToSearchHome(requireActivity(), tsv_hot_keyword.getCurrentValue());
                }
            }
        });

        getView().findViewById(R.id.view_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.SearchRouter.goToSearchHome(requireActivity());
            }
        });

        getView().findViewById(R.id.view_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), WrapNoticeActivity.class);
                startActivity(intent);
            }
        });
        getView().findViewById(R.id.view_notify2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), WrapNoticeActivity.class);
                startActivity(intent);
            }
        });

        appbar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float iconsAlpha = (-verticalOffset * 1.0f / appbar_layout.getTotalScrollRange()) * 1.2f;
                group_icons.setAlpha(iconsAlpha);
                toolbar.setAlpha(1 - iconsAlpha);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initMainViewModel();
        initViewPager();
        initSearchHotKeyWord();
        initTabLayout();
    }

    private void initMainViewModel() {
        mainViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(MainViewModel.class);
        mainViewModel.searchHotKeyWords.observe(getViewLifecycleOwner(), new Observer<List<SearchHotKeyWordDto>>() {
            @Override
            public void onChanged(List<SearchHotKeyWordDto> hotKeyWordDtos) {
                if (!DataUtils.isEmpty(hotKeyWordDtos)) {
                    List<String> data = new ArrayList<>();
                    for (SearchHotKeyWordDto dto : hotKeyWordDtos) {
                        data.add(dto.getKeyword());
                    }
                    tsv_hot_keyword.setData(data);
                }
            }
        });
        mainViewModel.unreadMsgCount.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                TextView tv_unread_num = getView().findViewById(R.id.tv_tab_unread_num);
                TextView tv_unread_num2 = getView().findViewById(R.id.tv_tab_unread_num2);
                if (integer <= 0) {
                    ViewUtils.hideParent(tv_unread_num);
                    tv_unread_num.setText("");
                } else {
                    ViewUtils.showParent(tv_unread_num);
                    if (integer >= 1 && integer < 100) {
                        tv_unread_num.setText("" + integer);
                    } else {
                        tv_unread_num.setText("···");
                    }
                }

                if (integer <= 0) {
                    ViewUtils.hideParent(tv_unread_num2);
                    tv_unread_num2.setText("");
                } else {
                    ViewUtils.showParent(tv_unread_num2);
                    if (integer >= 1 && integer < 100) {
                        tv_unread_num2.setText("" + integer);
                    } else {
                        tv_unread_num2.setText("···");
                    }
                }
            }
        });
    }

    public void initViewPager() {
        view_pager.setOffscreenPageLimit(2);
        view_pager.setUserInputEnabled(true);
        view_pager.setAdapter(new QuesViewPagerAdapter(this, QuesListFragment.newInstance(QuesListFragment.FOR_YOU_TYPE), QuesListFragment.newInstance(QuesListFragment.FOLLOW_TYPE)));
        view_pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayoutHelper.onlyHitTarget(position);
            }
        });
    }

    private void initSearchHotKeyWord() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.search));
        tsv_hot_keyword.setSwitcherLayout(R.layout.main_item_search_hot_keyword);
        tsv_hot_keyword.setOnSwitcherListener(new TextSwitcherView.OnSwitcherListener() {
            @Override
            public void setView(View view, String value) {
                TextView tvHotKeyword = view.findViewById(R.id.tv_hot_keyword);
                tvHotKeyword.setText(value);
            }
        });
        tsv_hot_keyword.setData(list);

        mainViewModel.getSearchHotKeyWords();
    }

    private void initTabLayout() {
        tabLayoutHelper = new TabLayoutHelper(requireContext(), getView());
        tabLayoutHelper.setOnSwitchOptionListener(new TabLayoutHelper.OnSwitchOptionListener() {
            @Override
            public void onSwitch(int oldIndex, int newIndex) {
                view_pager.setCurrentItem(newIndex, false);
            }
        });
        tabLayoutHelper.init();
    }

    public void setCurrentTab(int index) {
        view_pager.setCurrentItem(index, false);
    }

    @Override
    public void onChangeStatusBar() {
        Utils.setImmersionBar(getActivity());
        int flags = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        //修改为深色
        flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        //应用最终的更改
        getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
        appbar_layout.setPadding(0, ImmersionBar.getStatusBarHeight(requireActivity()), 0, 0);
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    private static class TabLayoutHelper {

        private static final int NONE = -1;
        private static final int TYPE_FOR_YOU_INDEX = 0;
        private static final int TYPE_FOLLOW_INDEX = 1;

        private Context mContext;
        private View mParent;
        private View[] mTabs;
        private View[] mSubscriptIndexView;
        private OnSwitchOptionListener mOnSwitchOptionListener;
        private int mCurrentHitIndex = NONE;

        public TabLayoutHelper(Context context, View parent) {
            mContext = context;
            mParent = parent;
            mTabs = new View[]{
                    mParent.findViewById(R.id.view_for_you_tab),
                    mParent.findViewById(R.id.view_follow_tab),
            };
            mSubscriptIndexView = new View[]{
                    mParent.findViewById(R.id.bottom_line_index),
                    mParent.findViewById(R.id.bottom_line_index_01),
            };
            defaultTextTabsStyle();
            for (View tab : mTabs) {
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.view_for_you_tab) {
                            hitTarget(TYPE_FOR_YOU_INDEX);
                        } else if (v.getId() == R.id.view_follow_tab) {
                            hitTarget(TYPE_FOLLOW_INDEX);
                        }
                    }
                });
            }
        }

        public void init() {
            mSubscriptIndexView[0].setVisibility(View.VISIBLE);
            hitTarget(TYPE_FOR_YOU_INDEX);
        }


        public void hitTarget(int index) {
            if (mCurrentHitIndex == index) {
                return;
            }
            if (mCurrentHitIndex == NONE) {
                hitTarget(index, mCurrentHitIndex, false);
            } else {
                hitTarget(index, mCurrentHitIndex, true);
                if (mOnSwitchOptionListener != null) {
                    mOnSwitchOptionListener.onSwitch(mCurrentHitIndex, index);
                }
            }
            mCurrentHitIndex = index;
        }

        public void onlyHitTarget(int index) {
            if (index == mCurrentHitIndex) {
                return;
            }
            hitTarget(index, mCurrentHitIndex, true);
            mCurrentHitIndex = index;
        }

        private void hitTarget(int index, int lastIndex, boolean animation) {
            View indexView = null;
            //如果 index没有命中就隐藏所有的 底线
            if (index == NONE) {
                indexView = null;
            } else {
                indexView = mSubscriptIndexView[index];
            }

            for (int i = 0; i < mSubscriptIndexView.length; i++) {
                mSubscriptIndexView[i].setVisibility(View.INVISIBLE);
                HTextView child = (HTextView) ((ViewGroup) mTabs[i]).getChildAt(0);
                child.setBold(false);
                child.setTextSize(16);
                child.setTextColor(mContext.getColor(R.color.common_text_support_color));
            }
            if (indexView != null) {
                indexView.setVisibility(View.VISIBLE);
                HTextView child = (HTextView) ((ViewGroup) mTabs[index]).getChildAt(0);
                child.setBold(true);
                child.setTextSize(18);
                child.setTextColor(mContext.getColor(R.color.common_text_color));
            }
        }

        public void setOnSwitchOptionListener(OnSwitchOptionListener onSwitchOptionListener) {
            mOnSwitchOptionListener = onSwitchOptionListener;
        }

        private void defaultTextTabsStyle() {

        }

        public interface OnSwitchOptionListener {
            void onSwitch(int oldIndex, int newIndex);
        }

    }
}
