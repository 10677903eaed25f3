package com.welranex.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Marker type: WelranexTab treats each child of this class as a tab, indexed in layout order.
 */
public class TextTab extends AppCompatTextView {
    public TextTab(Context context) {
        super(context);
    }

    public TextTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
