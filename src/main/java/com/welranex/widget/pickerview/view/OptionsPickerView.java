/*
 * Shows up to three dependent wheels: changing the first wheel refills the second from mOptions2,
 * which in turn refills the third from mOptions3, and every user change ends in
 * notifySelectChanged. setPicker and setSelectOptions drive the same cascade, but they select the
 * preset positions stored in mPickerOptions instead of the wheels' current ones. The column lists
 * are held by reference, so the indexes reported to the listeners point into them.
 */
package com.welranex.widget.pickerview.view;

import android.view.View;

import com.welranex.widget.pickerview.configure.PickerOptions;
import com.welranex.widget.wheel.listener.OnItemSelectedListener;
import com.welranex.widget.wheel.view.WheelView;

import java.util.List;

/**
 * 条件选择器: up to three linked columns. The second column shows options2.get(first), the third
 * options3.get(first).get(second); columns without data are hidden.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView mWheel1;
    private final WheelView mWheel2;
    private final WheelView mWheel3;
    private List<T> mOptions1;
    private List<List<T>> mOptions2;
    /**
     * Null means that column has no data; loadOptions2 and loadOptions3 then return without
     * touching their wheel.
     */
    private List<List<List<T>>> mOptions3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        mWheel1 = addWheel(new WheelView(mContext), options.label1, options.cyclic1, options.x_offset_one);
        mWheel2 = addWheel(new WheelView(mContext), options.label2, options.cyclic2, options.x_offset_two);
        mWheel3 = addWheel(new WheelView(mContext), options.label3, options.cyclic3, options.x_offset_three);
        mWheel1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // A new first item changes which list the second column shows, and loadOptions2
                // goes on to refill the third.
                loadOptions2(true);
                notifySelectChanged();
            }
        });
        mWheel2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                loadOptions3(true);
                notifySelectChanged();
            }
        });
        mWheel3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                notifySelectChanged();
            }
        });
        // The lower columns stay hidden until setPicker receives data for them.
        mWheel2.setVisibility(View.GONE);
        mWheel3.setVisibility(View.GONE);
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    /**
     * Sets the columns and selects the positions set by setSelectOptions (0 by default).
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions1 = options1Items;
        mOptions2 = options2Items;
        mOptions3 = options3Items;
        // Visibility depends only on whether a level is null; an empty list still shows its
        // column.
        mWheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        mWheel3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        mWheel1.setAdapter(new ListWheelAdapter<>(options1Items));
        // The preset first position must be in place before loadOptions2, which reads mWheel1's
        // current item to pick the second column's list.
        mWheel1.setCurrentItem(mPickerOptions.option1);
        loadOptions2(false);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        // Stored so that a later setPicker also starts from these positions.
        mPickerOptions.option1 = option1;
        mPickerOptions.option2 = option2;
        mPickerOptions.option3 = option3;
        mWheel1.setCurrentItem(option1);
        loadOptions2(false);
    }

    /**
     * Fills the second column for the first column's item. After a user change the second column
     * keeps its position (or goes back to the first item with isRestoreItem), otherwise it takes the
     * preset option2.
     */
    private void loadOptions2(boolean changedByUser) {
        if (mOptions2 == null) {
            return;
        }
        int index1 = mWheel1.getCurrentItem();
        // Example: with isRestoreItem false and the second wheel at 3, a user change keeps index 3
        // in the new list; with isRestoreItem true it goes to 0; from setPicker it uses option2.
        // The position is read before setAdapter swaps the list.
        int position = changedByUser ? (mPickerOptions.isRestoreItem ? 0 : mWheel2.getCurrentItem()) : mPickerOptions.option2;
        // A first index past the end of mOptions2 hands the adapter null instead of throwing.
        mWheel2.setAdapter(new ListWheelAdapter<>(index1 < mOptions2.size() ? mOptions2.get(index1) : null));
        mWheel2.setCurrentItem(position);
        loadOptions3(changedByUser);
    }

    private void loadOptions3(boolean changedByUser) {
        if (mOptions3 == null) {
            return;
        }
        int index1 = mWheel1.getCurrentItem();
        int index2 = mWheel2.getCurrentItem();
        List<T> items = null;
        // Each step is checked, so a missing or short inner list leaves the third column with a
        // null list instead of throwing.
        if (index1 < mOptions3.size() && mOptions3.get(index1) != null && index2 < mOptions3.get(index1).size()) {
            items = mOptions3.get(index1).get(index2);
        }
        int position = changedByUser ? (mPickerOptions.isRestoreItem ? 0 : mWheel3.getCurrentItem()) : mPickerOptions.option3;
        mWheel3.setAdapter(new ListWheelAdapter<>(items));
        mWheel3.setCurrentItem(position);
    }

    private void notifySelectChanged() {
        if (mPickerOptions.optionsSelectChangeListener != null) {
            // All three indexes are sent even when a column is hidden or empty.
            mPickerOptions.optionsSelectChangeListener.onOptionsSelectChanged(mWheel1.getCurrentItem(),
                    mWheel2.getCurrentItem(), mWheel3.getCurrentItem());
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(mWheel1.getCurrentItem(),
                    mWheel2.getCurrentItem(), mWheel3.getCurrentItem(), v);
        }
    }
}
