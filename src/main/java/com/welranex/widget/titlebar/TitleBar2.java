/*
 * Gives a TitleBar variant that discards the children inflated by the parent constructor and
 * inflates another layout in their place, while the parent's theme tint still applies in
 * onFinishInflate.
 */
package com.welranex.widget.titlebar;

import android.content.Context;
import android.util.AttributeSet;

import com.welranex.widget.R;

public class TitleBar2 extends TitleBar {
    public TitleBar2(Context context) {
        this(context, null);
    }

    public TitleBar2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without this, both layouts would be stacked and findViewById would return the first
        // match.
        this.removeAllViews();
        this.inflate(context, R.layout.ui_component_layout_title_bar2, this);
    }
}
