/*
 * Draws a single floating header over the top of a RecyclerView, using the adapter's layout
 * resource, content hook and showHeader test. onDrawOver runs on every redraw: it finds the first
 * visible item, inflates and measures the header the first time, refills it for that position, and
 * shifts it upward when the next item starts a new section, so the new section pushes the old
 * header off.
 */
package com.welranex.nques.common.compoment.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    //悬浮头部的布局
    private View headerView;

    /**
     * Measured header height, set once when the header is inflated.
     */
    private int headerHeight;
    //适配器
    private BaseStickyHeaderAdapter baseStickyHeaderAdapter;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public StickyItemDecoration(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        try {
            // Needs a LinearLayoutManager and a BaseStickyHeaderAdapter; any other type, like any
            // failure below, is swallowed by the empty catch and nothing is drawn.
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            //获取当前的头部
            int position = layoutManager.findFirstVisibleItemPosition();
            if (position < 0) {
                return;
            }

            // The adapter is taken from the list on the first draw and kept after that.
            if (baseStickyHeaderAdapter == null) {
                baseStickyHeaderAdapter = (BaseStickyHeaderAdapter) parent.getAdapter();
            }

            if (baseStickyHeaderAdapter.stickyHeaderLayoutRes() <= 0) {
                return;
            }

            View topChildView = layoutManager.findViewByPosition(position);
            if (null == headerView) {
                headerView = mLayoutInflater.inflate(baseStickyHeaderAdapter.stickyHeaderLayoutRes(), parent, false);

                if (headerView.getLayoutParams() == null) {
                    headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // The header is measured against the list width exactly, minus the list's
                // horizontal padding, and with unbounded height so it takes its natural height; it
                // is laid out once at the origin.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        parent.getPaddingLeft() + parent.getPaddingRight(),
                        headerView.getLayoutParams().width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        parent.getPaddingTop() + parent.getPaddingBottom(),
                        headerView.getLayoutParams().height);
                headerView.measure(childWidthSpec, childHeightSpec);
                headerHeight = headerView.getMeasuredHeight();
                headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            }

            //设置header内容
            baseStickyHeaderAdapter.setHeaderContent(headerView, position);
            boolean pushedUp = false;
            //判断悬浮的条件
            if (baseStickyHeaderAdapter.showHeader(position + 1)) { //确定是否显示 顶部横条
                //分割线高度加上 位移
                int dHeight = Math.abs(topChildView.getTop()) + headerHeight - topChildView.getHeight();
                pushedUp = dHeight > 0;
                if (pushedUp) {
                    // Canvas state is saved so the shift is undone after drawing and does not
                    // carry into later drawing.
                    c.save();
                    c.translate(0, -dHeight);
                }
            }
            headerView.draw(c);
            if (pushedUp) {
                c.restore();
            }

        } catch (Exception e) {
        }
    }

}
