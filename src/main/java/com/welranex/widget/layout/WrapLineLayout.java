/*
 * Places children left to right in rows, starting a new row when the next child with its margins
 * would pass the measured width. Each child is centered vertically within the height of its row's
 * tallest child. Measuring uses FrameLayout, so the true multi-row height is only known in
 * onLayout. When there is more than one row and that height differs, onLayout stores it in the
 * height field and posts requestLayout, and the next onMeasure reports it.
 */
package com.welranex.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 演示<br/>
 * 流式布局
 */
@SuppressWarnings("WeakerAccess")
public class WrapLineLayout extends FrameLayout {

    /**
     * Content height found by the last onLayout, or -1 when unknown. While it is set, onMeasure
     * uses it instead of FrameLayout's height.
     */
    private int height = -1;

    public WrapLineLayout(Context context) {
        super(context);

    }

    public WrapLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (height != -1) {
            // The width is taken from the spec size whatever its mode.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int width = 0;
        int top = 0;
        // Height of the current row's tallest child. This local shadows the field; it is -1 before
        // any child is placed and 0 after each wrap.
        int height = -1;
        int offsetY = 0;    // 每行的偏移

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // A child with a margin wider than the view stops the layout; it and every later child
            // are not laid out in this pass.
            if (params.leftMargin > getMeasuredWidth() || params.rightMargin > getMeasuredWidth()) {
                break;
            }
            width = child.getMeasuredWidth();
            // The child goes on the current row if it fits with both margins or the row is still
            // empty; otherwise the row is closed and the same child is tried on a new row.
            if (left == 0 || left + width + params.leftMargin + params.rightMargin <= getMeasuredWidth()) {
                left = left + params.leftMargin;
                child.layout(left, top + offsetY, left + child.getMeasuredWidth(), top + offsetY + child.getMeasuredHeight());
                left = left + child.getMeasuredWidth() + params.rightMargin;
                height = Math.max(height, child.getMeasuredHeight());
            } else {
                // 需要将之前的几个元素按height居中
                // 一行中
                for(int j = i - 1; j >= 0; j--) {
                    View view = getChildAt(j);
                    int childTop = view.getTop();
                    int childHeight = view.getMeasuredHeight();
                    if (offsetY == childTop && height > 0) {
                        int centre = (int) ((height - childHeight) * 1.0 / 2 + 0.5);
                        if (centre > 0) {
                            view.layout(view.getLeft(), top + offsetY + centre,
                                    view.getRight(),
                                    top + offsetY + centre + view.getMeasuredHeight());
                        }
                    } else {
                        break ;
                    }
                }

                // 换行，累加上一行的高度，当前元素在新的一行重新布局
                offsetY = offsetY + height;
                left = 0;
                height = 0;
                // Steps back so the child that did not fit is placed again as the first of the new
                // row, where left == 0 always accepts it.
                --i;
            }
        }
        // 最后一行
        for(int i = getChildCount() - 1; i >= 0; --i) {
            View view = getChildAt(i);
            int childTop = view.getTop();
            int childHeight = view.getMeasuredHeight();
            if (offsetY == childTop && height > 0) {
                int centre = (int) ((height - childHeight) * 1.0 / 2 + 0.5);
                if (centre > 0) {
                    view.layout(view.getLeft(), top + offsetY + centre, view.getRight(), top + offsetY + centre + view.getMeasuredHeight());
                }
            } else {
                break;
            }
        }
        int totalHeight = offsetY + height;

        // A changed content height discards the stored value so a new one can be recorded below.
        if (totalHeight != getHeight()) {
            this.height = -1;
        }

        // 多于一行时，记录总高度并重新布局
        if (offsetY != 0 && this.height == -1) {
            this.height = totalHeight;

            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Clearing the field lets onMeasure fall back to FrameLayout's height before onLayout measures
     * the rows again.
     */
    public void requestLayoutToResetHeight() {
        this.height = -1;
        super.requestLayout();
    }
}
