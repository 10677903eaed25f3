/*
 * Shows up to three thumbnails of a media list in a six-column grid, and opens the whole list in
 * WatchMediaActivity when a thumbnail is tapped. setData builds a fresh layout manager and
 * adapter. The span lookup and onMeasure both read the adapter's capped item count, so each cell
 * stays about one third of the width the parent offers, however many items there are. With more
 * than three items, the last visible cell shows how many are hidden.
 */
package com.welranex.nques.common.ui.mediagrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welranex.core.ProxyApplication;
import com.welranex.core.utils.ViewUtils;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.R;
import com.welranex.nques.common.glide.GlideCornerTransform;
import com.welranex.widget.recyclerview.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MediaLoaderView2 extends RecyclerView {
    private InnerAdapter mInnerAdapter;

    public MediaLoaderView2(@NonNull Context context) {
        this(context, null);
    }

    public MediaLoaderView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaLoaderView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The divider is added once here rather than in setData, so repeated setData calls do not
        // stack dividers.
        addItemDecoration(new DividerItemDecoration(context, LinearLayout.HORIZONTAL, 4.f,0, false));
    }

    public void setData(List<WatchMediaActivity.MediaRes> list) {   //图片列表

        // Six columns let the span sizes below split a row into thirds or halves without
        // fractions.
        GridLayoutManager layoutManager =  new GridLayoutManager(getContext(), 6, RecyclerView.VERTICAL, false);
        setLayoutManager(layoutManager);
        mInnerAdapter = new InnerAdapter();
        setAdapter(mInnerAdapter);
        mInnerAdapter.setData(list);

        // Spans follow the capped count: three or more items take 2 of 6 columns each, two items
        // take 3 each, and one takes all 6. Combined with the narrowed width in onMeasure, each
        // cell is about one third of the full width. An empty adapter yields 0.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mInnerAdapter == null || mInnerAdapter.getItemCount() == 0) return 0;
                if (mInnerAdapter.getItemCount() >= 3) {
                    return 2;
                } else if (mInnerAdapter.getItemCount() == 2) {
                    return 3;
                }
                return 6;
            }
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // 宽度按条目数占整行的比例计算，每个条目占三分之一
        if (mInnerAdapter != null && mInnerAdapter.getItemCount() != 0) {
            // Example for a 900 px width spec: three or more items keep 900. Two items give
            // 2*900/3+0.5 = 600.5, truncated to 600. One item gives 300.5, truncated to 300. The
            // +0.5 rounds to the nearest pixel.
            int width = 0;
            if (mInnerAdapter.getItemCount() >= 3) {
                width = MeasureSpec.getSize(widthSpec);
            } else if (mInnerAdapter.getItemCount() == 2) {
                width = (int) (1.0f * 2.f * MeasureSpec.getSize(widthSpec) / 3.f + 0.5f);
            } else {
                width = (int) (1.0f * MeasureSpec.getSize(widthSpec) / 3.f + 0.5f);
            }
            widthSpec = MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY);
        } else {
            // With no adapter or no items, the width is forced to zero, so the view takes no
            // horizontal space.
            widthSpec = MeasureSpec.makeMeasureSpec( 0,
                    MeasureSpec.EXACTLY);
        }
        // Both branches make the mode EXACTLY, so an AT_MOST or UNSPECIFIED mode from the parent
        // is not passed on.
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Converts dp to pixels, rounded to nearest; for 4 dp at density 2.75, 11 + 0.5 truncates to
     * 11.
     */
    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // 不允许水平滑动
        return false;
    }

    /**
     * Holds its own copy of the list. Only the first three entries are bound, while clicks hand
     * the whole list to the viewer.
     */
    private static class InnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<WatchMediaActivity.MediaRes> mList = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item_media2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            MyViewHolder viewHolder = (MyViewHolder)holder;
            ImageView image = viewHolder.image;
            ImageView play_video = viewHolder.play_video;
            // position is below getItemCount, which never exceeds mList.size(), so this index is
            // within mList.
            final WatchMediaActivity.MediaRes res = mList.get(position);
            GlideCornerTransform transform = new GlideCornerTransform(context, 8);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context).load(res.getRemotePath())
                    .placeholder( ViewUtils.getCommonPlaceHolder(
                            ViewUtils.getRectBgDrawable(ProxyApplication.get(), R.color.ui_component_welranex_default_window_bg_color, 8.0f, 0.0f, 0),
                            context.getDrawable(R.drawable.common_glide_place_holder_icon), true
                    ))
                    .apply(RequestOptions.bitmapTransform(transform))
                    .into(image);

            //视频类型
            if (res.getType() == 2) {
                play_video.setVisibility(VISIBLE);
            } else {
                play_video.setVisibility(GONE);
            }

            //超过三个后在最后一项显示剩余的数量
            if (mList.size() > 3 && position == getItemCount() - 1) {
                viewHolder.tv_remain_count.setVisibility(VISIBLE);
                viewHolder.tv_remain_count.setText("+" + (mList.size() - getItemCount()));
            } else {
                // Holders are recycled between positions, so the label is cleared as well as
                // hidden.
                viewHolder.tv_remain_count.setVisibility(GONE);
                viewHolder.tv_remain_count.setText("");
            }
            // The click captures the position bound here and passes the full, uncapped list, so
            // the viewer can page through items the grid does not show.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WatchMediaActivity.go(holder.itemView.getContext(), mList, position);

                }
            });
        }

        @Override
        public int getItemCount() {
            // Caps the visible count at three; the span lookup, onMeasure and the remaining-count
            // label all depend on this cap.
            return mList.size() <= 3 ? mList.size() : 3;
        }

        /**
         * Replaces the contents in place; null leaves the list empty. It sends no change
         * notification; setData calls it right after attaching a fresh adapter.
         */
        public void setData(List<WatchMediaActivity.MediaRes> list) {
            mList.clear();
            if (list != null) mList.addAll(list);
        }

        public static class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public ImageView play_video;
            public TextView tv_remain_count;
            public MyViewHolder(@NonNull View view) {
                super(view);
                // Views are looked up once per holder, so binding does not search the layout each
                // time.
                image = view.findViewById(R.id.image);
                play_video = view.findViewById(R.id.play_video);
                tv_remain_count = view.findViewById(R.id.tv_remain_count);
            }
        }
    }
}
