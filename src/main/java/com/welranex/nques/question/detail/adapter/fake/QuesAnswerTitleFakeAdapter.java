/*
 * Drives the single header row above the answer list: a ViewController whose state comes from
 * mStatus, and two tabs that pick default or latest. setStatus and the tab type take effect only
 * on the next bindView, since neither triggers a refresh. Tapping the unselected tab restyles both
 * tabs and records the new type in mTabType, then reports it through OnTabChangedListener. As a
 * result, getTabType already returns the new value inside the callback.
 */
package com.welranex.nques.question.detail.adapter.fake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welranex.nques.question.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeParentAdapter;

public class QuesAnswerTitleFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {

    /**
     * getCount always reports this single header row.
     */
    private static final int ANSWER_TITLE_ITEM_COUNT = 1;

    private Context mContext;
    //选中标签最近还是默认
    private int mTabType = 0;
    //分页状态
    public static final int  NONE = 0;
    public static final int  HIDE = 1;
    public static final int  SHOW = 2;
    //无回答
    public static final int  EMPTY = 3;
    //错误
    public static final int   ERROR = 4;

    /**
     * Meant to hold one of NONE, HIDE, SHOW, EMPTY or ERROR; it starts as NONE because it has no
     * initializer.
     */
    private int mStatus;

    public static final int LATEST_TYPE = 1;
    public static final int DEFAULT_TYPE = 0;


    //-----------------对外公开的方法----------------------------//

    private OnTabChangedListener mOnTabChangedListener;

    public interface OnTabChangedListener{
        void onChanged(int tabType);
    }

    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener){
        mOnTabChangedListener = onTabChangedListener;
    }


    public QuesAnswerTitleFakeAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        return new RecyclerViewHelper.WelranexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nq_item_question_answer_title, parent, false));
    }

    @Override
    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int position) {
        ViewController viewController = holder.findView(R.id.view_controller_answer);
        // NONE removes the controller from layout, while HIDE keeps it visible and calls hide() on
        // it. A value outside the five constants leaves the controller as an earlier bind set it.
        if(mStatus == NONE){
            viewController.setVisibility(View.GONE);
            viewController.hide();
        }else if(mStatus == HIDE){
            viewController.setVisibility(View.VISIBLE);
            viewController.hide();
        }else if(mStatus == SHOW){
            viewController.setVisibility(View.VISIBLE);
            viewController.show();
        }else if(mStatus == EMPTY){
            viewController.setVisibility(View.VISIBLE);
            viewController.showEmpty(mContext.getString(R.string.no_answer));
        }else if(mStatus == ERROR){
            viewController.setVisibility(View.VISIBLE);
            viewController.serverError();
        }

        final TextView tv_default = holder.findView(R.id.tv_default);
        final TextView tv_latest = holder.findView(R.id.tv_latest);

        // Any tab type other than DEFAULT_TYPE shows the latest tab as selected.
        if(mTabType == DEFAULT_TYPE){
            chooseDefaultOrLatest(true,tv_default,tv_latest);
        }else{
            chooseDefaultOrLatest(false,tv_default,tv_latest);
        }

        tv_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the tab that is already selected does nothing and fires no callback.
                if(mTabType == DEFAULT_TYPE){
                    return;
                }
                chooseDefaultOrLatest(true,tv_default,tv_latest);
                if(mOnTabChangedListener != null){
                    mOnTabChangedListener.onChanged(DEFAULT_TYPE);
                }
            }
        });

        tv_latest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mTabType == LATEST_TYPE){
                    return;
                }
                chooseDefaultOrLatest(false,tv_default,tv_latest);
                if(mOnTabChangedListener != null){
                    mOnTabChangedListener.onChanged(LATEST_TYPE);
                }
            }
        });
    }

    /**
     * Sets mTabType before styling, so the field and the highlighted tab agree. The selected tab
     * gets the background drawable and main text colour; the other tab loses its background.
     */
    private void chooseDefaultOrLatest(boolean isDefaut, TextView tv_default, TextView tv_latest){
        TextView select;
        TextView unchecked;
        if(isDefaut){
            mTabType = DEFAULT_TYPE;
            select = tv_default;
            unchecked = tv_latest;
        }else{
            mTabType = LATEST_TYPE;
            select = tv_latest;
            unchecked = tv_default;
        }

        select.setBackgroundResource(R.drawable.ui_component_common_white_999_corner_bg);
        select.setTextColor(mContext.getColor(R.color.ui_component_welranex_text_color));

        unchecked.setBackground(null);
        unchecked.setTextColor(mContext.getColor(R.color.color_7F95A3));
    }

    public int getTabType(){
        return mTabType;
    }

    /**
     * Only stores the value; the parent must rebind this row before the controller changes.
     */
    public void setStatus(int status){
        mStatus = status;
    }

    /**
     * Same lookup as in the answer list: the first parent position of this adapter's range,
     * throwing if it has no parent or no range.
     */
    public int getStartIndex() {

        if(mParent == null){
            throw new RuntimeException("Can't notifySelf because this fakeAdapter not attach one real parent adapter.");
        }
        AbsFakeParentAdapter.FakeAdapterViewTypeRange range = mParent.getItemFakeAdapterViewTypeRange(this);
        if(range == null)
            throw new RuntimeException("Can't find this fake adapter in parent");
        return range.getStart();
    }

    @Override
    public int getCount() {
        return ANSWER_TITLE_ITEM_COUNT;
    }
}
