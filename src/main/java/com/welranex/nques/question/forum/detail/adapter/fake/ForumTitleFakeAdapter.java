/*
 * Supplies a single header row showing the forum title and a score-level image. setTitle and
 * setScore only store values that bindView reads, so the list must be rebound before a change
 * shows.
 */
package com.welranex.nques.question.forum.detail.adapter.fake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.question.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper.WelranexViewHolder;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;

public class ForumTitleFakeAdapter extends AbsFakeAdapter<WelranexViewHolder> {

    /**
     * The header is always exactly one row.
     */
    private static final int TOP_ITEM_COUNT = 1;

    private Context mContext;
    private String mTitle;
    /**
     * Stays 0 until setScore is called, so the first bind uses that score.
     */
    private float mScore = 0;

    public ForumTitleFakeAdapter(Context context, String title) {
        this.mContext = context;
        this.mTitle = title;
    }

    @Override
    public WelranexViewHolder getViewHolder(ViewGroup parent) {
        return new WelranexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nq_item_forum_title, parent, false));
    }

    @Override
    public int getCount() {
        return TOP_ITEM_COUNT;
    }

    @Override
    public void bindView(WelranexViewHolder holder, int position) {

        TextView tvTitle = holder.findView(R.id.tv_title);
        ImageView ivScore = holder.findView(R.id.iv_score);

        tvTitle.setText(StringUtils.standardPrint(mTitle));

        Utils.setScoreLevelBitmap(mContext,ivScore,mScore);
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setScore(float score) {
        this.mScore = score;
    }

}
