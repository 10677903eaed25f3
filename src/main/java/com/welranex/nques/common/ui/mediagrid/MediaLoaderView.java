/*
 * Shows up to three media thumbnails as a fixed, non-scrolling grid in a RecyclerView. setData
 * installs a two-span horizontal GridLayoutManager, a new adapter holding the items, and a span
 * rule that depends on how many tiles are shown. The adapter pads each tile to form the gaps
 * between tiles, loads its image with Glide through a corner transform, marks videos with a play
 * icon, and on the last tile shows how many items were left out. onMeasure fixes the height at
 * 190dp when there is content and at zero otherwise.
 */
package com.welranex.nques.common.ui.mediagrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welranex.core.ProxyApplication;
import com.welranex.core.utils.ViewUtils;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.R;
import com.welranex.nques.common.glide.GlideCornerTransform;

import java.util.ArrayList;
import java.util.List;

public class MediaLoaderView extends RecyclerView {
    /**
     * Height in dp that onMeasure uses whenever the adapter has at least one item.
     */
    public static final int HEIGHT = 190;

    private InnerAdapter mInnerAdapter;

    public MediaLoaderView(Context context) {
        this(context, null);
    }

    public MediaLoaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaLoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call replaces the layout manager and the adapter, so earlier data is discarded; a null
     * list gives an empty adapter and therefore zero height.
     */
    public void setData(final List<WatchMediaActivity.MediaRes> mediaList) {
        // With HORIZONTAL orientation the two spans are rows, so a span size of 2 makes a tile
        // fill the full height.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        mInnerAdapter = new InnerAdapter();
        setAdapter(mInnerAdapter);
        mInnerAdapter.setData(mediaList);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // One or two tiles each take both rows and sit side by side; with three, the first
                // fills the left column and the next two stack in the right column.
                if (mInnerAdapter.getItemCount() == 1 || mInnerAdapter.getItemCount() == 2) {
                    return 2;
                } else if (mInnerAdapter.getItemCount() == 3) {
                    if (position == 0) {
                        return 2;
                    } else {
                        return 1;
                    }
                } else
                    return 1;
            }
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Zero height hides the view when no adapter is set or the list is empty; the width spec
        // passes through unchanged.
        int height = dp2px(0);
        if (mInnerAdapter != null && mInnerAdapter.getItemCount() > 0) {
            height = dp2px(HEIGHT);
        }

        heightSpec = MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.EXACTLY);

        super.onMeasure(widthSpec, heightSpec);
    }

    private int dp2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    private static class InnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Gap between neighbouring tiles in pixels; each side of a gap takes half, so two tiles
         * end up 20px apart.
         */
        private static final int DIVIDE_WIDTH = 20;
        /**
         * Holds the whole list, but only the first three entries are shown; the rest only feed the
         * overflow count.
         */
        private List<WatchMediaActivity.MediaRes> mList = new ArrayList<>();

        public InnerAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_item_media, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            MyViewHolder viewHolder = (MyViewHolder) holder;
            MediaLoaderContainer media_container = viewHolder.media_container;
            ImageView image = viewHolder.image;
            ImageView play_video = viewHolder.play_video;

            if (getItemCount() == 4) {
                if (position == 1) position = 2;
                else if (position == 2) position = 1;
            }
            // A single tile uses the full container width, while two or three tiles each take
            // half.
            if (getItemCount() == 1) {
                media_container.columnCount = 1;
            } else {
                media_container.columnCount = 2;
            }

            WatchMediaActivity.MediaRes mediaRes = mList.get(position);
            GlideCornerTransform transform = new GlideCornerTransform(context, 8);
            // Padding is reset first because holders are reused, and an earlier bind may have left
            // padding from another position.
            holder.itemView.setPadding(0, 0, 0, 0);
            // type 2 is a video
            if (mediaRes.getType() == 2) {
                play_video.setVisibility(VISIBLE);
            } else {
                play_video.setVisibility(GONE);
            }
            // Padding goes only on the sides that face another tile. In the three-tile layout, the
            // two right-hand tiles also split the vertical gap: the upper one pads its bottom and
            // the lower one pads its top. Each position also gets its own corner flags for the
            // transform.
            if (getItemCount() != 1) {
                if (getItemCount() == 2) {
                    if (position == 0) {
                        holder.itemView.setPadding(0, 0, DIVIDE_WIDTH / 2, 0);
                        transform = new GlideCornerTransform(context, 8, new boolean[]{true, false, false, true});
                    } else {
                        holder.itemView.setPadding(DIVIDE_WIDTH / 2, 0, 0, 0);
                        transform = new GlideCornerTransform(context, 8, new boolean[]{false, true, true, false});
                    }
                } else if (getItemCount() == 3) {
                    if (position == 0) {
                        holder.itemView.setPadding(0, 0, DIVIDE_WIDTH / 2, 0);
                        transform = new GlideCornerTransform(context, 8, new boolean[]{true, false, false, true});
                    } else if (position == 1) {
                        holder.itemView.setPadding(DIVIDE_WIDTH / 2, 0, 0, DIVIDE_WIDTH / 2);
                        transform = new GlideCornerTransform(context, 8, new boolean[]{false, true, false, false});
                    } else {
                        holder.itemView.setPadding(DIVIDE_WIDTH / 2, DIVIDE_WIDTH / 2, 0, 0);
                        transform = new GlideCornerTransform(context, 8, new boolean[]{false, false, true, false});
                    }
                } else if (getItemCount() == 4) {
                    if (position == 0) {
                        holder.itemView.setPadding(0, 0, DIVIDE_WIDTH / 2, DIVIDE_WIDTH / 2);
                        transform = new GlideCornerTransform(context, 8, new boolean[]{true, false, false, true});
                        transform = new GlideCornerTransform(context, 8, new boolean[]{true, false, false, false});
                    } else if (position == 1) {
                        holder.itemView.setPadding(DIVIDE_WIDTH / 2, 0, 0, DIVIDE_WIDTH / 2);
                        transform = new GlideCornerTransform(context, 8, new boolean[]{false, true, false, false});
                    } else if (position == 2) {
                        holder.itemView.setPadding(0, DIVIDE_WIDTH / 2, DIVIDE_WIDTH / 2, 0);
                        transform = new GlideCornerTransform(context, 8, new boolean[]{false, false, false, true});
                    } else {
                        holder.itemView.setPadding(DIVIDE_WIDTH / 2, DIVIDE_WIDTH / 2, 0, 0);
                        transform = new GlideCornerTransform(context, 8, new boolean[]{false, false, true, false});
                    }
                }
            }

            // FIT_XY stretches the loaded image to the tile's bounds without keeping its aspect
            // ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context)
                    .load(mediaRes.getRemotePath())
                    .placeholder(ViewUtils.getCommonPlaceHolder(
                            ViewUtils.getRectBgDrawable(
                                    ProxyApplication.get(),
                                    R.color.common_default_window_bg_color,
                                    8, 0, 0),
                            context.getDrawable(R.drawable.common_glide_place_holder_icon)
                    ))
                    .apply(RequestOptions.bitmapTransform(transform))
                    .into(image);

            // When more than three items exist, only the last visible tile shows the overflow
            // label; with five items it reads +2.
            if (mList.size() > 3 && position == getItemCount() - 1) {
                viewHolder.tv_remain_count.setVisibility(VISIBLE);
                viewHolder.tv_remain_count.setText("+" + (mList.size() - getItemCount()));
            } else {
                viewHolder.tv_remain_count.setVisibility(GONE);
                viewHolder.tv_remain_count.setText("");
            }
        }

        @Override
        public int getItemCount() {
            // Caps the visible tiles at three, whatever the size of the list.
            return mList.size() <= 3 ? mList.size() : 3;
        }

        public void setData(List<WatchMediaActivity.MediaRes> data) {
            // Copies the entries into the adapter's own list, and null leaves it empty; no change
            // notification is sent, and the outer setData calls this right after attaching the new
            // adapter.
            mList.clear();
            if (data != null) {
                mList.addAll(data);
            }
        }

        public static class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public ImageView play_video;
            public MediaLoaderContainer media_container;
            public TextView tv_remain_count;

            public MyViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                play_video = itemView.findViewById(R.id.play_video);
                media_container = itemView.findViewById(R.id.media_container);
                tv_remain_count = itemView.findViewById(R.id.tv_remain_count);
            }
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports that horizontal scrolling is impossible, so the grid stays fixed on its first
        // tiles.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false leaves every touch unconsumed by the list, so a drag never scrolls it
        // and the event goes back to the parent views.
        return false;
    }
}
