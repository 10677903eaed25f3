/*
 * Keeps the chosen moment in mSelected and rebuilds six number wheels from it, one per entry of
 * FIELDS. A wheel change reads all six wheels back into a date, fixes the day for the month and
 * clamps the result to mStart..mEnd. refreshWheels then narrows each wheel's range and scrolls it
 * to the result before the change listener hears of it. setDate follows the same clamp-and-refresh
 * path without the listener, and submit hands out mSelected as a Date.
 */
package com.welranex.widget.pickerview.view;

import android.view.View;

import com.welranex.widget.pickerview.configure.PickerOptions;
import com.welranex.widget.wheel.adapter.WheelAdapter;
import com.welranex.widget.wheel.listener.OnItemSelectedListener;
import com.welranex.widget.wheel.view.WheelView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间选择器: year, month, day, hour, minute and second wheels, each shown when its flag in the
 * options' type is set. The wheels only offer values inside the range (1900-01-01 to 2100-12-31
 * unless set), and the day wheel follows the month's length. Hidden wheels keep the values of the
 * date that was set.
 */
public class TimePickerView extends BasePickerView {
    /**
     * This order is the wheel order and also the order of the flags in options.type: index 0 is
     * the year, 5 the second.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final WheelView[] mWheels = new WheelView[FIELDS.length];
    private final Calendar mStart;
    private final Calendar mEnd;
    private final Calendar mSelected = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options);
        if (options.startDate != null) {
            // Cloned so that later changes to the caller's calendar don't move the range.
            mStart = (Calendar) options.startDate.clone();
        } else {
            mStart = Calendar.getInstance();
            mStart.clear();
            mStart.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        }
        if (options.endDate != null) {
            mEnd = (Calendar) options.endDate.clone();
        } else {
            mEnd = Calendar.getInstance();
            mEnd.clear();
            mEnd.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        }
        OnItemSelectedListener listener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                onWheelChanged();
            }
        };
        for (int i = 0; i < FIELDS.length; i++) {
            mWheels[i] = addWheel(new WheelView(mContext), null, false, 0);
            mWheels[i].setOnItemSelectedListener(listener);
            // A null or shorter type array hides the wheels it doesn't cover.
            boolean shown = options.type != null && i < options.type.length && options.type[i];
            mWheels[i].setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        // This first refresh gives every wheel a NumberWheelAdapter, which valueOf casts to once a
        // wheel changes.
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    /**
     * Moves the wheels to date (kept inside the range) without calling the change listener.
     */
    public void setDate(Calendar date) {
        // Only the instant is copied, so the caller's Calendar is neither kept nor changed.
        mSelected.setTimeInMillis(date.getTimeInMillis());
        clampToRange();
        refreshWheels();
    }

    private void onWheelChanged() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The day starts as 1 so that setting the year and month can't roll over: 31 in a 30-day
        // month would otherwise spill into the next month before getActualMaximum is read. The
        // month wheel shows 1..12, hence the - 1.
        calendar.set(valueOf(0), valueOf(1) - 1, 1, valueOf(3), valueOf(4), valueOf(5));
        // No wheel holds milliseconds, so they are carried over from the last selection.
        calendar.set(Calendar.MILLISECOND, mSelected.get(Calendar.MILLISECOND));
        // A day the new month lacks (e.g. 31 after switching to June) becomes its last day.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(valueOf(2), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        mSelected.setTimeInMillis(calendar.getTimeInMillis());
        clampToRange();
        refreshWheels();
        if (mPickerOptions.timeSelectChangeListener != null) {
            mPickerOptions.timeSelectChangeListener.onTimeSelectChanged(getDate());
        }
    }

    private void clampToRange() {
        if (mSelected.before(mStart)) {
            mSelected.setTimeInMillis(mStart.getTimeInMillis());
        } else if (mSelected.after(mEnd)) {
            mSelected.setTimeInMillis(mEnd.getTimeInMillis());
        }
    }

    /**
     * Gives every wheel the values allowed for the selected date's upper fields, e.g. only the
     * months from the start month on in the start year.
     */
    private void refreshWheels() {
        // atStart stays true only while every field above the current one equals the range start;
        // atEnd does the same for the end.
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int offset = field == Calendar.MONTH ? 1 : 0;
            // Example: start 2020-03-10 and selected 2020-05-20 give the month wheel 3..12 (if the
            // end year is later), but the day wheel 1..31, since May is already past the start
            // month.
            int min = atStart ? mStart.get(field) + offset : mSelected.getActualMinimum(field) + offset;
            int max = atEnd ? mEnd.get(field) + offset : mSelected.getActualMaximum(field) + offset;
            if (i == 0) {
                min = mStart.get(field);
                max = mEnd.get(field);
            }
            int value = mSelected.get(field) + offset;
            setNumbers(mWheels[i], min, max, value, i > 0);
            atStart = atStart && value == min;
            atEnd = atEnd && value == max;
        }
    }

    private static void setNumbers(WheelView wheel, int min, int max, int value, boolean twoDigits) {
        WheelAdapter adapter = wheel.getAdapter();
        if (!(adapter instanceof NumberWheelAdapter) || ((NumberWheelAdapter) adapter).mMin != min
                || ((NumberWheelAdapter) adapter).mMax != max) {
            wheel.setAdapter(new NumberWheelAdapter(min, max, twoDigits));
        }
        // Adapter and position are reset only when they differ, so a refresh leaves unchanged
        // wheels alone. The index is value - min; for example, month 5 with min 3 is item 2.
        if (wheel.getCurrentItem() != value - min) {
            wheel.setCurrentItem(value - min);
        }
    }

    private int valueOf(int wheelIndex) {
        WheelView wheel = mWheels[wheelIndex];
        // Inverse of setNumbers: the item index plus the adapter's minimum, so item 2 over min 3
        // is 5.
        return ((NumberWheelAdapter) wheel.getAdapter()).mMin + wheel.getCurrentItem();
    }

    private Date getDate() {
        return mSelected.getTime();
    }

    @Override
    protected void onSubmit(View v) {
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(getDate(), v);
        }
    }

    /**
     * The numbers min..max, shown with two digits where asked ("05").
     */
    private static class NumberWheelAdapter implements WheelAdapter<String> {
        private final int mMin;
        private final int mMax;
        private final boolean mTwoDigits;

        NumberWheelAdapter(int min, int max, boolean twoDigits) {
            mMin = min;
            // A max below min still gives one item, so getItemsCount never drops below 1.
            mMax = Math.max(min, max);
            mTwoDigits = twoDigits;
        }

        @Override
        public String getItem(int index) {
            int value = mMin + index;
            return mTwoDigits ? String.format(Locale.getDefault(), "%02d", value) : String.valueOf(value);
        }

        @Override
        public int getItemsCount() {
            return mMax - mMin + 1;
        }

        @Override
        public int indexOf(String o) {
            try {
                // Integer.parseInt accepts the zero-padded text, so "05" maps back to 5 - mMin.
                return Integer.parseInt(o) - mMin;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
