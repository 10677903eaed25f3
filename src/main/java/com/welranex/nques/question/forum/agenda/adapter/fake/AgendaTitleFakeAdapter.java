/*
 * Shows one title row at the top of the agenda list. The text comes from the constructor or
 * setTitle and is read on each bindView.
 */
package com.welranex.nques.question.forum.agenda.adapter.fake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welranex.nques.question.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;

public class AgendaTitleFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {

    /**
     * getCount returns this, so this section always adds exactly one row.
     */
    private static final int TOP_ITEM_COUNT = 1;
    private String mTitle;
    private Context mContext;
    private float mScore = 0;

    public AgendaTitleFakeAdapter(Context context, String title) {
        mContext = context;
        mTitle = title;
    }

    @Override
    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int position) {
        TextView tvTitle = holder.findView(R.id.tv_title);
        tvTitle.setText(mTitle);
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        // Inflates the title layout without attaching it to the parent, since RecyclerView
        // attaches item views itself.
        return new RecyclerViewHelper.WelranexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nq_item_topic_title, parent, false));
    }

    @Override
    public int getCount() {
        return TOP_ITEM_COUNT;
    }

    /**
     * Only replaces the stored text; the visible title changes once the row is bound again.
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
