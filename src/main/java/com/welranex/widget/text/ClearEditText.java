/*
 * Edit text with a clear icon in the right compound-drawable slot. The icon is shown only while
 * the field has focus, is not empty and clearing is enabled. A touch released over the icon
 * empties the text and calls the optional OnClearListener. Focus and text changes drive the icon's
 * visibility through setDrawableVisible, which swaps only the right drawable.
 */
package com.welranex.widget.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.welranex.widget.R;

public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable mClearDrawable;
    private OnClearListener mOnClearListener;
    private boolean clearEnable;
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearEnable = true;
        // Index 2 is the right drawable, so one set in XML becomes the clear icon; otherwise the
        // bundled icon is used.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.ui_compoment_cleartext_icon, null);
        }
        // Bounds must be set here because setCompoundDrawables draws the drawable with its
        // existing bounds.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        // The icon starts hidden until focus and text show it.
        setDrawableVisible(false);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null && clearEnable) {
                // The hit area is the horizontal strip between the text's right edge and the right
                // padding. For example, a width of 300, padding of 10 and a 24 px icon with no
                // drawable padding give an x between 266 and 290.
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
                        && (event.getX() < (getWidth() - getPaddingRight()));
                if (isInnerWidth) {
                    setText("");
                    if (mOnClearListener != null) {
                        mOnClearListener.onClear();
                    }
                }
            }
        }
        // The event still goes to the base class, including after a clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus && getText().length() > 0 && clearEnable) {
            setDrawableVisible(true);
        } else {
            setDrawableVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        // Without focus, text changes leave the icon as it is. setClearEnable only changes the
        // flag; the icon updates at the next focus or text change.
        if (hasFocus && clearEnable) {
            if (s.length() > 0) {
                setDrawableVisible(true);
            } else {
                setDrawableVisible(false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    protected void setDrawableVisible(boolean visible) {
        Drawable rightDrawable;
        if (visible) {
            rightDrawable = mClearDrawable;
        } else {
            rightDrawable = null;
        }
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }

    public void setClearEnable(boolean clearEnable) {
        this.clearEnable = clearEnable;
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.mOnClearListener = onClearListener;
    }

    public interface OnClearListener {
        void onClear();
    }
}
