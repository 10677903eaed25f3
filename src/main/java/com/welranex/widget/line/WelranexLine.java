package com.welranex.widget.line;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welranex.widget.R;

/**
 * Thin divider line in the divided-line colour (unless the layout gives a background). With a
 * wrap_content size it is one pixel thick.
 */
public class WelranexLine extends View {

    public WelranexLine(Context context) {
        this(context, null);
    }

    public WelranexLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelranexLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            setBackgroundColor(context.getColor(R.color.ui_component_welranex_divided_line_color));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(1, widthMeasureSpec), resolveSize(1, heightMeasureSpec));
    }
}
