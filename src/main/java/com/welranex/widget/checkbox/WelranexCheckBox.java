/*
 * An image view used as a check box whose background drawable shows a boolean state. Clicks,
 * setChecked and checked all go through setView, which swaps the drawable and then notifies the
 * switch listener. So the listener fires on programmatic changes as well as on clicks.
 */
package com.welranex.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.welranex.widget.R;

@Deprecated
public class WelranexCheckBox extends AppCompatImageView implements ICheckBox {
    private boolean checked = false;
    private OnSwitchListener mOnSwitchListener;

    public WelranexCheckBox(Context context) {
        this(context, null);
    }

    public WelranexCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelranexCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs before any listener can be set, so the initial unselected drawable is applied
        // without a callback.
        setView();
        initListener();
    }

    private void initListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                setView();
            }
        });
    }

    /**
     * True reinstalls the toggling click handler; false removes click handling, leaving setChecked
     * and checked as the only ways to change state.
     */
    public void setAutoListener(boolean isAuto) {
        if (isAuto) {
            initListener();
        } else {
            this.setOnClickListener(null);
        }
    }

    private void setView() {
        if (checked) {
            this.setBackgroundDrawable(getContext().getDrawable(R.drawable.ui_component_checkbox_selected));
        } else {
            this.setBackgroundDrawable(getContext().getDrawable(R.drawable.ui_component_checkbox_unselected));
        }
        if (mOnSwitchListener != null) {
            mOnSwitchListener.onSwitch(checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
        setView();
    }

    @Override
    public void checked() {
        // Flips the current state, e.g. false becomes true and the listener receives true.
        setChecked(!checked);
    }

    @Override
    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.mOnSwitchListener = onSwitchListener;
    }
}
