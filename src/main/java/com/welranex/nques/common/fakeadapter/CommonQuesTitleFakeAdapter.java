/*
 * Supplies the single header row above a question list: a ViewController that shows the list's
 * loading state, plus two tabs for default and latest ordering. The host sets status with
 * setStatus and then has the row rebound, and bindView maps that status onto the controller and
 * restyles the tabs from mTabType. A tab click switches the style, stores the new type and tells
 * OnTabChangedListener. getStartIndex gives the row's position within the parent adapter.
 */
package com.welranex.nques.common.fakeadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welranex.nques.common.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeParentAdapter;

public class CommonQuesTitleFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {

    /**
     * This adapter always contributes exactly one row.
     */
    private static final int QUES_TITLE_ITEM_COUNT = 1;
    /**
     * Values for status, each mapped to one ViewController state in bindView.
     */
    public static final int NONE = 0;
    public static final int HIDE = 1;
    public static final int SHOW = 2;
    public static final int EMPTY = 3;
    public static final int ERROR = 4;

    /**
     * -1 means no custom layout, so the default header layout is inflated. setLayoutId must run
     * before the holder is created to take effect, and a custom layout needs the same view ids.
     */
    private int layoutId = -1;
    private Context mContext;
    /**
     * Kept across rebinds, so a recycled row shows the tab chosen last.
     */
    private int mTabType = DEFAULT_TYPE;
    public static final int DEFAULT_TYPE = 0;
    public static final int LATEST_TYPE = 1;

    private OnTabChangedListener mOnTabChangedListener;

    /**
     * Starts at 0, which is NONE, so the controller is gone until setStatus is called. A value
     * outside 0..4 leaves the controller as it was.
     */
    private int status;

    public CommonQuesTitleFakeAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        if (layoutId != -1)
            return new RecyclerViewHelper.WelranexViewHolder(
                    LayoutInflater.from(mContext).inflate(layoutId, parent, false));

        return new RecyclerViewHelper.WelranexViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.nq_item_question_ques_title, parent, false));

    }

    public void setLayoutId(int layout) {
        layoutId = layout;
    }

    @Override
    public int getCount() {
        return QUES_TITLE_ITEM_COUNT;
    }

    @Override
    public void bindView(final RecyclerViewHelper.WelranexViewHolder holder, final int position) {
        final ViewController vcQuestion = holder.findView(R.id.view_controller_question);
        switch (status) {
            // NONE removes the controller from the layout, while HIDE keeps it visible and calls
            // hide on it.
            case NONE:
                vcQuestion.setVisibility(View.GONE);
                vcQuestion.hide();
                break;
            case HIDE:
                vcQuestion.setVisibility(View.VISIBLE);
                vcQuestion.hide();
                break;
            case SHOW:
                vcQuestion.setVisibility(View.VISIBLE);
                vcQuestion.show();
                break;
            case EMPTY:
                vcQuestion.setVisibility(View.VISIBLE);
                vcQuestion.showEmpty(mContext.getString(R.string.no_question));
                break;
            case ERROR:
                vcQuestion.setVisibility(View.VISIBLE);
                vcQuestion.serverError();
                break;
        }

        TextView tvDefault = holder.findView(R.id.tv_default);
        TextView tvLatest = holder.findView(R.id.tv_latest);

        if (mTabType == DEFAULT_TYPE) {
            chooseDefaultOrLatest(true, tvDefault, tvLatest);
        } else {
            chooseDefaultOrLatest(false, tvDefault, tvLatest);
        }

        tvDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the tab that is already selected does nothing, so the listener fires
                // only on a real change.
                if (mTabType == DEFAULT_TYPE) return;
                chooseDefaultOrLatest(true, tvDefault, tvLatest);
                if (mOnTabChangedListener != null) mOnTabChangedListener.onChanged(DEFAULT_TYPE);
            }
        });

        tvLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTabType == LATEST_TYPE) return;
                chooseDefaultOrLatest(false, tvDefault, tvLatest);
                if (mOnTabChangedListener != null) mOnTabChangedListener.onChanged(LATEST_TYPE);
            }
        });
    }

    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
        mOnTabChangedListener = onTabChangedListener;
    }

    /**
     * Sets mTabType and the styles in one place so state and looks stay in step. For example,
     * false selects Latest, giving it the rounded background and main text color while Default
     * loses its background.
     */
    private void chooseDefaultOrLatest(boolean isDefault, TextView tvDefault, TextView tvLatest) {
        TextView selectedTab = tvDefault;
        TextView otherTab = tvLatest;
        if (isDefault) {
            mTabType = DEFAULT_TYPE;
        } else {
            mTabType = LATEST_TYPE;
            selectedTab = tvLatest;
            otherTab = tvDefault;
        }
        selectedTab.setBackgroundResource(R.drawable.ui_component_common_white_999_corner_bg);
        selectedTab.setTextColor(mContext.getColor(R.color.ui_component_welranex_text_color));
        otherTab.setBackground(null);
        otherTab.setTextColor(mContext.getColor(R.color.ui_component_welranex_text_support_color));
    }

    public interface OnTabChangedListener {
        void onChanged(int type);
    }

    public int getTabType() {
        return mTabType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Looks up this adapter's view type range in the parent and returns its start. It throws when
     * the adapter is not attached to a parent or not registered in it.
     */
    public int getStartIndex() {
        if (mParent == null)
            throw new RuntimeException("Can't notifySelf because this fakeAdapter not attach one real parent adapter.");
        AbsFakeParentAdapter.FakeAdapterViewTypeRange range = mParent.getItemFakeAdapterViewTypeRange(this);
        if (range == null) throw new RuntimeException("Can't find this fake adapter in parent");
        return range.getStart();
    }

}
