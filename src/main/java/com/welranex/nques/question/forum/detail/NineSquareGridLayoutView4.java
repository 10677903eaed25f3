/*
 * Shows a list of item views, one inflated per RemoteFile by put, as a grid of up to three
 * columns. put only stores each view in mViews, and notifyToRefresh turns that list into the
 * actual children. onMeasure derives the cell size, row count and column count from the number of
 * stored views, and onLayout places the children using those values. onLayout rebuilds the
 * children whenever they no longer match the list. Tapping an item opens a media viewer over every
 * image and video item, starting at the tapped one.
 */
package com.welranex.nques.question.forum.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.MediaFile;
import com.welranex.core.utils.ViewUtils;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.question.R;

import java.util.ArrayList;
import java.util.List;

public class NineSquareGridLayoutView4 extends FrameLayout {

    /**
     * 保存实际需要加载的 view 数据
     */
    private List<View> mViews = new ArrayList<>(9);
    /**
     * 子控件的大小
     */
    private int mItemGridSize;
    /**
     * 项目布局样式id
     */
    private int mItemLayoutId = R.layout.nq_item_nine_square_grid;

    private Context mContext;
    /**
     * 分割的大小。
     */
    private int mDivideSize;
    /**
     * 子控件的行数
     */
    private int mRow;
    /**
     * 子控件的列数
     */
    private int mCol;

    /**
     * 是否支持删除项目。
     */
    private boolean isSupportDeleteItem = false;

    /**
     * 是否为项目设置点击查看事件。默认支持。
     */
    private boolean isSupportToLoad = true;

    private OnItemDeleteListener mOnItemDeleteListener;


    public NineSquareGridLayoutView4(Context context) {
        this(context, null);
    }

    public NineSquareGridLayoutView4(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineSquareGridLayoutView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The gap separates neighbouring cells both across and down; it is converted to pixels
        // once here, so every size computed in onMeasure is in pixels.
        mDivideSize = dp2px(5);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is used, whatever its mode; the height spec is ignored
        // because the height is derived from the width and the item count.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        //保存计算后的高度。
        int height = 0;

        //计算每个 Image 的大小以及行列数
        if (mViews.size() == 0) {
            mItemGridSize = 0;
            mRow = 0;
            mCol = 0;
        } else if (mViews.size() == 1) {//如果是一张
            mItemGridSize = width;
            mRow = 1;
            mCol = 1;
        } else if (mViews.size() == 2) {//如果是两张
            mItemGridSize = (width - mDivideSize) / 2;
            mRow = 1;
            mCol = 2;
        } else if (mViews.size() == 3) {
            // With a width of 1080px and a 15px gap, three items give cells of (1080 - 30) / 3 =
            // 350px; integer division can leave a few pixels unused at the right edge.
            mItemGridSize = (width - mDivideSize * 2) / 3;
            mRow = 1;
            mCol = 3;
        } else if (mViews.size() == 4) {
            mItemGridSize = (width - mDivideSize) / 2;
            mRow = 2;
            mCol = 2;
        } else {
            // Five or more items use three columns, and the row count rounds the count up to whole
            // rows: 5 items give (5 - 1) / 3 + 1 = 2 rows, and 7 to 9 items give 3.
            mItemGridSize = (width - mDivideSize * 2) / 3;
            //计算行列数
            mRow = (mViews.size() - 1) / 3 + 1;
            mCol = 3;
        }


        // The height follows the grid shape. A single item is 160dp tall, one row of several items
        // is one cell tall, a 2x2 grid is square, two rows of three take two thirds of the width,
        // and three rows take the full width. For a width of 1080px and five items the height is
        // 1080 / 3 * 2 = 720.
        switch (mRow) {
            case 0:
                height = 0;
                break;
            case 1:
                //计算高度
                if (mCol == 1) {
                    height = dp2px(160);
                } else {
                    height = mItemGridSize;
                }
                break;
            case 2:
                //计算高度
                if (mCol == 2) {
                    height = width;
                } else {
                    height = width / 3 * 2;
                }
                break;
            case 3:
                //计算高度
                height = width;
                break;
        }

        //设置宽高
        setMeasuredDimension(width, height);

        //设置每个子组件的大小，只有一个子组件时高度固定为 160dp
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            // Each child gets an exact spec of one cell, so the MATCH_PARENT params given in
            // notifyToRefresh do not decide its size.
            int measureSpec = MeasureSpec
                    .makeMeasureSpec(mItemGridSize, MeasureSpec.EXACTLY);
            // A lone child spans the full width and is 160dp tall, matching the height measured
            // for this view.
            if (getChildCount()==1){
                view.measure(measureSpec, MeasureSpec
                        .makeMeasureSpec(dp2px(160), MeasureSpec.EXACTLY));
            } else {
                view.measure(measureSpec, measureSpec);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // The children are rebuilt when they differ from mViews, for example after put or
        // clearData, which change only the list. The rebuild posts another layout pass so the new
        // children are measured.
        if (getChildCount() != mViews.size()) {
            notifyToRefresh();
        }

        // mCol is 0 only when the last measure found no items, so there is nothing to place.
        if (mCol == 0) {
            return;
        }

        if (getChildCount() == 1) {
            View view = getChildAt(0);
            view.layout(0, 0, mItemGridSize, dp2px(160));
            return;
        }
        //确定每个子控件的位置
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            // Children fill the grid row by row. With three columns, index 4 gives column 1 and
            // row 1, so its left and top are both cell + gap, and its right and bottom are both 2
            // * cell + gap.
            int cIndex = index % mCol;
            int rIndex = index / mCol;
            view.layout(cIndex * mItemGridSize + cIndex * mDivideSize,
                    rIndex * mItemGridSize + rIndex * mDivideSize,
                    (cIndex + 1) * (mItemGridSize) + cIndex * mDivideSize,
                    (rIndex + 1) * mItemGridSize + rIndex * mDivideSize);
        }
    }


    /**
     * 移除项目。
     */
    public void remove(int index) {
        // An index outside the list throws, as List.remove does; the children are then rebuilt so
        // the remaining items close up.
        mViews.remove(index);
        notifyToRefresh();
    }

    /**
     * 只清空数据，不执行重置界面操作。
     */
    public void clearData() {
        // The old children stay on screen until the next layout pass, where the count mismatch in
        // onLayout rebuilds them.
        mViews.clear();
    }

    /**
     * 删除当前的所有。
     */
    public void clear() {
        mViews.clear();
        notifyToRefresh();
    }

    /**
     * 得到View中的项目。
     */
    public View getView(int index) {
        return mViews.get(index);
    }

    /**
     * 设置项目的布局样式。
     */
    public void setLayoutId(int layoutId) {
        // Only views inflated by later calls to put use this layout; items already added keep
        // theirs.
        this.mItemLayoutId = layoutId;
    }


    /**
     * 重置界面。
     */
    public void notifyToRefresh() {
        // Every child is detached before being added again, because a View that already has a
        // parent cannot be added a second time. The same view objects from mViews are reused, not
        // inflated again.
        removeAllViews();
        for (int i = 0; i < mViews.size(); i++) {
            this.addView(mViews.get(i), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }

        // 新添加的子 View 可能尚未被测量，稍后重新请求布局
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }


    /**
     * 添加视图。
     */
    public void put(final RemoteFile enclosure) {
        String url = enclosure.getUrl();

        // The item is inflated without a parent and is attached later by notifyToRefresh. The
        // layout must contain the imageView and play ids looked up below.
        View view = LayoutInflater.from(mContext).inflate(mItemLayoutId, null, false);
        // The tag carries the RemoteFile so the click handler can rebuild the media list from the
        // views alone.
        view.setTag(enclosure);

        ImageView imageView = view.findViewById(R.id.imageView);
        ImageView icPlay = view.findViewById(R.id.play);

        GlideSDK.showCornerByUrl(mContext, imageView, url, 6);

        // The play icon is hidden unless the file name maps to a video type; a null or empty name
        // leaves it hidden.
        icPlay.setVisibility(GONE);
        String fileName = enclosure.getFileName();
        if (fileName != null && fileName.length() > 0) {
            MediaFile.MediaFileType mediaFileTypes = MediaFile.getFileType(fileName);
            if (mediaFileTypes != null && MediaFile.isVideoFileType(mediaFileTypes.fileType)) {
                icPlay.setVisibility(VISIBLE);
            }
        }

        // The flag is read when the item is added, so changing it affects only items added
        // afterwards.
        if (isSupportToLoad) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is built at click time from the current mViews, so it reflects
                    // items added or removed since this one was put.
                    List<WatchMediaActivity.MediaRes> mediaRes = new ArrayList<>();
                    int index = 0;
                    for (int i = 0; i < mViews.size(); i++) {
                        View itemView = mViews.get(i);
                        Object tag = itemView.getTag();
                        if (tag != null) {
                            if (tag instanceof RemoteFile) {
                                RemoteFile enclosure = (RemoteFile) tag;
                                WatchMediaActivity.MediaRes mediaResItem = null;
                                // Items whose name is neither an image type nor a video type are
                                // left out, so the start index counts media items only. For
                                // [document, image, video] with the video tapped, the list is
                                // [image, video] and the index is 1.
                                if (MediaFile.isImageFileType(enclosure.getFileName())) {
                                    mediaResItem = new WatchMediaActivity.MediaRes();
                                    // 图片
                                    mediaResItem.setType(WatchMediaActivity.MediaRes.Picture_Type);
                                } else if (MediaFile.isVideoFileType(enclosure.getFileName())) {
                                    mediaResItem = new WatchMediaActivity.MediaRes();
                                    // 视频
                                    mediaResItem.setType(WatchMediaActivity.MediaRes.Video_Type);
                                }

                                if (mediaResItem != null) {
                                    mediaResItem.setRemotePath(enclosure.getUrl());
                                    mediaRes.add(mediaResItem);
                                    if (itemView == v) {
                                        index = mediaRes.size() - 1;
                                    }
                                }
                            }
                        }
                    }
                    WatchMediaActivity.go(mContext, mediaRes, index);
                }
            });
        }
        // The view is only stored here; it appears on screen after notifyToRefresh or the next
        // layout pass adds it as a child.
        mViews.add(view);
    }

    /**
     * 是否支持删除。
     */
    public void isSupportDeleteItem(boolean bol) {
        isSupportDeleteItem = bol;
    }

    /**
     * 删除项目时执行通知。
     */
    public interface OnItemDeleteListener {
        public void onItemDelete(Object data);
    }

    /**
     * 得到当前项目数。
     */
    public int getCount() {
        return mViews.size();
    }


    private int sp2px(float sp) {
        return ViewUtils.sp2px(mContext, sp);
    }

    private int dp2px(float dp) {
        return ViewUtils.dp2px(mContext, dp);
    }
}
