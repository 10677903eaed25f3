/*
 * Renders a row of three tabs, each with an underline indicator, and keeps one selected index that
 * starts at the first tab. The same styling and click handling go to the tabs in the bound row
 * and, once setExternalSameView has run, to a second copy of the tab layout, so both copies follow
 * one selection. A tab click goes through clickItem, which ignores the already selected tab and
 * otherwise stores the new index, notifies the listener and restyles both copies.
 */
package com.welranex.nques.main.home.adapter.fake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welranex.nques.main.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsSingleFakeAdapter;
import com.welranex.widget.widget.HTextView;

public class MultiTabFakeAdapter extends AbsSingleFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {
    private static final int FOR_YOU_TAB_INDEX = 1;
    private static final int NEW_TAB_INDEX = 0;
    private static final int TCCI_TAB_INDEX = 2;
    /**
     * Shared by both tab copies; indices 0 to 2 match the order of the view arrays built in
     * bindView and setExternalSameView.
     */
    private int mCurrentTabIndex = NEW_TAB_INDEX;
    private View mExternalSameView;
    private ImageView[] mExternalSubscriptIndexView;
    private View[] mExternalTabs;
    private Context mContext;
    private OnTabChangedListener mOnTabChangedListener;
    private ImageView[] mSubscriptIndexView;
    private View[] mTabs;

    public interface OnTabChangedListener {
        void onChanged(int tabIndex);
    }

    public MultiTabFakeAdapter(Context context) {
        this.mContext = context;
    }

    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(this.mContext).inflate(R.layout.main_item_home_multi_forums_tab, parent, false);
        return new RecyclerViewHelper.WelranexViewHolder(rootView);
    }

    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int position) {
        // The arrays are rebuilt from the holder on every bind, so clickItem restyles the views of
        // the most recent bind.
        this.mTabs = new View[]{holder.findView(R.id.view_new_tab), holder.findView(R.id.view_for_you_tab), holder.findView(R.id.view_tcci_tab)};
        this.mSubscriptIndexView = new ImageView[]{(ImageView) holder.findView(R.id.bottom_line_index), (ImageView) holder.findView(R.id.bottom_line_index_01), (ImageView) holder.findView(R.id.bottom_line_index_02)};
        bindView(this.mTabs, this.mSubscriptIndexView);
        // The second copy is restyled only once setExternalSameView has filled both of its arrays.
        if (this.mExternalTabs != null && this.mExternalSubscriptIndexView != null) {
            bindView(this.mExternalTabs, this.mExternalSubscriptIndexView);
        }
    }

    /**
     * Expects tabs and subscriptIndexViews to be the same length and each tab's first child to be
     * an HTextView; every tab is reset to the plain style first, then the current index gets its
     * indicator, bold text and the larger size.
     */
    private void bindView(View[] tabs, ImageView[] subscriptIndexViews) {
        for (int i = 0; i < subscriptIndexViews.length; i++) {
            subscriptIndexViews[i].setVisibility(View.INVISIBLE);
            HTextView tv = (HTextView) ((ViewGroup) tabs[i]).getChildAt(0);
            tv.setBold(false);
            tv.setTextSize(16.0f);
            tv.setTextColor(this.mContext.getColor(R.color.common_text_support_color));
        }
        subscriptIndexViews[this.mCurrentTabIndex].setVisibility(View.VISIBLE);
        HTextView tv = (HTextView) ((ViewGroup) tabs[this.mCurrentTabIndex]).getChildAt(0);
        tv.setBold(true);
        tv.setTextSize(18.0f);
        tv.setTextColor(this.mContext.getColor(R.color.common_text_color));
        // Listeners map view ids to indices, so one handler serves both copies because they use
        // the same ids; a view with any other id throws.
        for (final View tab : tabs) {
            tab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (v.getId() == R.id.view_new_tab) {
                        MultiTabFakeAdapter.this.clickItem(NEW_TAB_INDEX);
                    } else if (v.getId() == R.id.view_for_you_tab) {
                        MultiTabFakeAdapter.this.clickItem(FOR_YOU_TAB_INDEX);
                    } else if (v.getId() == R.id.view_tcci_tab) {
                        MultiTabFakeAdapter.this.clickItem(TCCI_TAB_INDEX);
                    } else {
                        throw new RuntimeException("TabLayoutHelper said: What are you doing?");
                    }
                }
            });
        }
    }

    private void clickItem(int index) {
        // A click on the tab that is already selected does nothing, so the listener fires only on
        // a real change.
        if (this.mCurrentTabIndex != index) {
            this.mCurrentTabIndex = index;
            // The listener runs before restyling, so it already sees the new index through
            // getCurrentTabIndex while the views still show the old tab.
            if (this.mOnTabChangedListener != null) {
                this.mOnTabChangedListener.onChanged(index);
            }
            if (this.mTabs != null && this.mSubscriptIndexView != null) {
                bindView(this.mTabs, this.mSubscriptIndexView);
            }
            if (this.mExternalTabs != null && this.mExternalSubscriptIndexView != null) {
                bindView(this.mExternalTabs, this.mExternalSubscriptIndexView);
            }
        }
    }

    /**
     * Starts at 0 and changes only through a click on a different tab.
     */
    public int getCurrentTabIndex() {
        return this.mCurrentTabIndex;
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        this.mOnTabChangedListener = listener;
    }

    /**
     * The given view has to contain all three tab ids and all three indicator ids, since each is
     * looked up and used here without a null check.
     */
    public void setExternalSameView(View view) {
        this.mExternalSameView = view;
        this.mExternalTabs = new View[]{this.mExternalSameView.findViewById(R.id.view_new_tab), this.mExternalSameView.findViewById(R.id.view_for_you_tab), this.mExternalSameView.findViewById(R.id.view_tcci_tab)};
        this.mExternalSubscriptIndexView = new ImageView[]{(ImageView) this.mExternalSameView.findViewById(R.id.bottom_line_index), (ImageView) this.mExternalSameView.findViewById(R.id.bottom_line_index_01), (ImageView) this.mExternalSameView.findViewById(R.id.bottom_line_index_02)};
        for (int i = 0; i < this.mExternalSubscriptIndexView.length; i++) {
            this.mExternalSubscriptIndexView[i].setVisibility(View.INVISIBLE);
            HTextView tv = (HTextView) ((ViewGroup) this.mExternalTabs[i]).getChildAt(0);
            tv.setBold(false);
            tv.setTextSize(16.0f);
            tv.setTextColor(this.mContext.getColor(R.color.common_text_support_color));
        }
        // Highlights index 0 here; mCurrentTabIndex reaches this copy at the next bindView or tab
        // change.
        this.mExternalSubscriptIndexView[0].setVisibility(View.VISIBLE);
        HTextView tv = (HTextView) ((ViewGroup) this.mExternalTabs[0]).getChildAt(0);
        tv.setBold(true);
        tv.setTextSize(18.0f);
        tv.setTextColor(this.mContext.getColor(R.color.common_text_color));
    }
}
