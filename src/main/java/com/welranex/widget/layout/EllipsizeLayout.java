/*
 * A horizontal LinearLayout that, when given an exact width, caps the maximum width of its single
 * ellipsized TextView so the other children still fit. It pre-measures every visible child and
 * sums their widths with margins. It then shrinks the TextView's max width by the overflow before
 * the normal LinearLayout measure runs.
 */
package com.welranex.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 演示<br/>
 * 一个Ellipsize solution
 * <p>
 * 当一个布局中不仅仅只有一个TextView，而且还有其他布局元素时，
 * (不限于ImageButton, ImageView)，
 * TextView会将其他元素挤压掉，无法按照布局规定显示出来。
 * <p>
 * 这里会限制唯一一个设置了ellipsize的TextView的最大宽度，使其他元素能够完整显示。
 */
public class EllipsizeLayout extends LinearLayout {

    public EllipsizeLayout(Context context) {
        this(context, null);
    }

    public EllipsizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getOrientation() == LinearLayout.HORIZONTAL && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            TextView textView = null;

            int n = this.getChildCount();
            int skipCap = 0;
            int valueSet = 0;
            int childTotalWidth = 0;
            // The loop stops as soon as skipCap becomes nonzero, which means a second
            // ellipsized TextView or any weighted child was found; then no cap is applied.
            for (int i = 0; i < n && skipCap == 0; ++i) {
                View child = this.getChildAt(i);
                if (child != null && child.getVisibility() != GONE) {
                    if (child instanceof TextView) {
                        TextView tempTextView = (TextView) child;
                        if (tempTextView.getEllipsize() != null) {
                            if (textView == null) {
                                textView = tempTextView;
                                // Clears any cap left from a previous pass so this pre-measure
                                // sees the text at its natural width.
                                tempTextView.setMaxWidth(Integer.MAX_VALUE);
                            } else {
                                skipCap = 1;
                            }
                        }
                    }

                    final LayoutParams params = (LayoutParams) child.getLayoutParams();
                    skipCap |= params.weight > 0 ? 1 : 0;

                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    childTotalWidth += (child.getMeasuredWidth() + params.leftMargin + params.rightMargin);
                }
            }

            // No cap is applied when there is no ellipsized TextView or when the visible children
            // have no total width.
            skipCap |= (textView == null || childTotalWidth == 0) ? 1 : 0;

            int usableWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (skipCap == 0) {
                if (childTotalWidth > usableWidth) {
                    // The whole overflow is taken from the TextView. For example, children
                    // totalling 300 against 250 usable, with a 200 px TextView, give a cap of 150.
                    // A negative result is clamped to 0.
                    int width = textView.getMeasuredWidth() - (childTotalWidth - usableWidth);
                    width = (width >= 0) ? width : 0;
                    textView.setMaxWidth(width);
                }
            }
        }

        // Runs in every case, so a cap set above takes effect in the real measure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
