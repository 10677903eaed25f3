/*
 * A base RecyclerView adapter that forwards view-holder creation and binding to two abstract
 * methods and supplies the hooks StickyItemDecoration reads to draw a floating header. By default
 * those hooks turn the header off, with layout resource 0, no header at any position and no
 * content update.
 */
package com.welranex.nques.common.compoment.sticky;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.DataUtils;

import java.util.List;

public abstract class BaseStickyHeaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<T> dataList;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return convertViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return DataUtils.getSize(dataList);
    }


    /**
     * Returns null for a negative or too-large position or an empty list instead of throwing.
     */
    public T getItem(int position) {
        return position < 0 || position >= getItemCount() || DataUtils.isEmpty(dataList) ? null : dataList.get(position);
    }

    /**
     * A value of 0 or less makes StickyItemDecoration draw nothing; subclasses return a layout to
     * enable the header.
     */
    public int stickyHeaderLayoutRes() {
        return 0;
    }

    public abstract RecyclerView.ViewHolder convertViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindView(RecyclerView.ViewHolder holder, int position);

    public boolean showHeader(int position) {
        return false;
    }

    public void setHeaderContent(View headView, int position) {
    }
}
