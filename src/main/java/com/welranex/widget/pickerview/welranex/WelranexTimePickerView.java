/*
 * Four WelranexWheelView columns that don't depend on each other: setNPicker gives each its list
 * and preset position, setSelectOptions moves them, and any settled wheel reports all positions
 * through notifySelectChanged. The preset positions live in mPickerOptions, so calling
 * setSelectOptions before setNPicker decides where the columns start.
 */
package com.welranex.widget.pickerview.welranex;

import android.view.View;

import com.welranex.widget.pickerview.configure.PickerOptions;
import com.welranex.widget.pickerview.view.BasePickerView;
import com.welranex.widget.wheel.listener.OnItemSelectedListener;

import java.util.List;

/**
 * 自定义时间选择器: four independent columns (e.g. day, hour, minute, AM/PM) without a title bar,
 * meant to sit inline through attachParent. Every settled change is reported to the options' change
 * listeners.
 */
public class WelranexTimePickerView<T> extends BasePickerView {
    private final WelranexWheelView[] mWheels = new WelranexWheelView[4];

    public WelranexTimePickerView(PickerOptions options) {
        super(options);
        // The fourth column has no label, cycling or offset in the options, so it gets null, false
        // and 0.
        String[] labels = {options.label1, options.label2, options.label3, null};
        boolean[] cyclic = {options.cyclic1, options.cyclic2, options.cyclic3, false};
        int[] offsets = {options.x_offset_one, options.x_offset_two, options.x_offset_three, 0};
        // One listener serves all four wheels, since a change in any column reports the same full
        // set of positions.
        OnItemSelectedListener listener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                notifySelectChanged();
            }
        };
        for (int i = 0; i < mWheels.length; i++) {
            mWheels[i] = addWheel(new WelranexWheelView(mContext), labels[i], cyclic[i], offsets[i]);
            mWheels[i].setOnItemSelectedListener(listener);
        }
    }

    /**
     * Sets the four columns (a null list hides its column) and selects the preset options.
     */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items, List<T> options4Items) {
        List<?>[] columns = {options1Items, options2Items, options3Items, options4Items};
        int[] positions = {mPickerOptions.option1, mPickerOptions.option2, mPickerOptions.option3, mPickerOptions.option4};
        for (int i = 0; i < mWheels.length; i++) {
            mWheels[i].setVisibility(columns[i] == null ? View.GONE : View.VISIBLE);
            // A hidden column still gets an adapter, built on its null list.
            mWheels[i].setAdapter(new ListWheelAdapter<>(columns[i]));
            // Positions come from the preset option1..option4 in mPickerOptions.
            mWheels[i].setCurrentItem(positions[i]);
        }
    }

    /**
     * Moves the columns without calling the change listeners.
     */
    public void setSelectOptions(int option1, int option2, int option3, int option4) {
        mPickerOptions.option1 = option1;
        mPickerOptions.option2 = option2;
        mPickerOptions.option3 = option3;
        mPickerOptions.option4 = option4;
        mWheels[0].setCurrentItem(option1);
        mWheels[1].setCurrentItem(option2);
        mWheels[2].setCurrentItem(option3);
        mWheels[3].setCurrentItem(option4);
    }

    private void notifySelectChanged() {
        // The first three positions are read once, so both listeners get the same values.
        int option1 = mWheels[0].getCurrentItem();
        int option2 = mWheels[1].getCurrentItem();
        int option3 = mWheels[2].getCurrentItem();
        // The four-value listener is called before the three-value one, and either may be null.
        if (mPickerOptions.optionsSelectChangeListener2 != null) {
            mPickerOptions.optionsSelectChangeListener2.onOptionsSelectChanged(option1, option2, option3, mWheels[3].getCurrentItem());
        }
        if (mPickerOptions.optionsSelectChangeListener != null) {
            mPickerOptions.optionsSelectChangeListener.onOptionsSelectChanged(option1, option2, option3);
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (mPickerOptions.optionsSelectListener != null) {
            // Only the first three columns are passed to the submit listener; the fourth column's
            // position reaches callers through optionsSelectChangeListener2.
            mPickerOptions.optionsSelectListener.onOptionsSelect(mWheels[0].getCurrentItem(), mWheels[1].getCurrentItem(),
                    mWheels[2].getCurrentItem(), v);
        }
    }
}
