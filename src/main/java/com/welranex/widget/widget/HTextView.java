/*
 * Thickens text by stroking the glyph outlines as well as filling them, which gives a bold look
 * whatever the typeface.
 */
package com.welranex.widget.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HTextView extends AppCompatTextView {

    public HTextView(Context context) {
        this(context, null);
    }

    public HTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        getPaint().setStrokeWidth(1.5f);
    }

    /**
     * Switches the extra stroke between 1.5 px and 0, then invalidates so the change is redrawn.
     */
    public void setBold(boolean bold) {
        if (bold) {
            getPaint().setStrokeWidth(1.5f);
        } else {
            getPaint().setStrokeWidth(0.0f);
        }
        this.invalidate();
    }
}
