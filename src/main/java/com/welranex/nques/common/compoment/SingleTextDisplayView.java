/*
 * A read-only labelled row inflated from a layout: a title, a marker shown when the field is
 * required, and a content text whose hint and value callers set. Title, hint and required flag
 * come from XML attributes and can be changed later through chained setters.
 */
package com.welranex.nques.common.compoment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.R;

public class SingleTextDisplayView extends LinearLayout {

    private TextView mTitle;
    private TextView mTitleRequire;
    protected TextView mContentDisplay;

    private String title;
    private String hint;
    private boolean require;

    public SingleTextDisplayView(Context context) {
        this(context, null);
    }

    public SingleTextDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleTextDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values are copied out before recycle, since a TypedArray must not be read once recycled;
        // require defaults to true, so the marker shows unless the attribute turns it off.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SingleTextDisplayViewStyle, defStyleAttr, 0);
        require = typedArray.getBoolean(R.styleable.SingleTextDisplayViewStyle_require, true);
        title = typedArray.getString(R.styleable.SingleTextDisplayViewStyle_title);
        hint = typedArray.getString(R.styleable.SingleTextDisplayViewStyle_hint);
        typedArray.recycle();
        init();
    }

    private void init() {
        // Passing this as parent attaches the layout to this view, so root is this LinearLayout
        // and the lookups search the inflated children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.common_com_single_text_display_layout, this);
        mTitle = root.findViewById(R.id.tv_title);
        mTitleRequire = root.findViewById(R.id.tv_title_require);
        mContentDisplay = root.findViewById(R.id.tv_content_display);

        mTitle.setText(StringUtils.standardPrint(title));
        mTitleRequire.setVisibility(require ? VISIBLE : GONE);
        mContentDisplay.setHint(hint);
    }

    /**
     * Unlike init, the title is set as given without normalization, and the hint is replaced even
     * when null.
     */
    public SingleTextDisplayView setTitle(String title, String hint) {
        if (mTitle == null) {
            return this;
        }
        mTitle.setText(title);
        mContentDisplay.setHint(hint);
        return this;
    }

    public SingleTextDisplayView setRequire(boolean require) {
        if (mTitleRequire == null) {
            return this;
        }
        mTitleRequire.setVisibility(require ? VISIBLE : GONE);
        return this;
    }

    public String getValue() {
        return mContentDisplay != null ? mContentDisplay.getText().toString() : null;
    }

    public void setValue(String value) {
        if (mContentDisplay != null) {
            mContentDisplay.setText(value);
        }
    }
}
