package com.welranex.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap of a given size (dp) after each item, painted in a colour. A negative size makes the items
 * overlap (e.g. a row of avatars), a colour with alpha 0 paints nothing. In a grid the size is the
 * spacing between cells.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final int mSize;
    private final boolean mLastDivider;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * No divider after the last item.
     */
    public DividerItemDecoration(Context context, int orientation, float size, int color) {
        this(context, orientation, size, color, false);
    }

    /**
     * @param orientation LinearLayout/RecyclerView HORIZONTAL (0) or VERTICAL (1)
     * @param size        gap in dp
     * @param color       colour of the gap
     * @param lastDivider whether the last item also gets the gap after it
     */
    public DividerItemDecoration(Context context, int orientation, float size, int color, boolean lastDivider) {
        mOrientation = orientation;
        float px = size * context.getResources().getDisplayMetrics().density;
        // Round away from zero, so 0.5dp still shows as one pixel.
        int rounded = Math.round(Math.abs(px));
        if (px != 0 && rounded == 0) {
            rounded = 1;
        }
        mSize = px < 0 ? -rounded : rounded;
        mLastDivider = lastDivider;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || mSize == 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            boolean vertical = ((GridLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;
            int column = position % spanCount;
            // Every cell gives up the same share of the spacing, so cells keep equal sizes.
            int start = column * mSize / spanCount;
            int end = mSize - (column + 1) * mSize / spanCount;
            int before = position >= spanCount ? mSize : 0;
            if (vertical) {
                outRect.set(start, before, end, 0);
            } else {
                outRect.set(before, start, 0, end);
            }
            return;
        }
        if (!mLastDivider && position == state.getItemCount() - 1) {
            return;
        }
        if (isVertical(layoutManager)) {
            outRect.bottom = mSize;
        } else {
            outRect.right = mSize;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (mSize <= 0 || Color.alpha(mPaint.getColor()) == 0 || layoutManager instanceof GridLayoutManager) {
            return;
        }
        boolean vertical = isVertical(layoutManager);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || (!mLastDivider && position == state.getItemCount() - 1)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize, mPaint);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + mSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }

    private boolean isVertical(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;
        }
        return mOrientation == RecyclerView.VERTICAL;
    }
}
