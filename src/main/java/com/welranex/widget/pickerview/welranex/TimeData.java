package com.welranex.widget.pickerview.welranex;

import com.welranex.widget.wheel.interfaces.IPickerViewData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One entry of a time column. A Long is a day given in epoch milliseconds and shows as
 * "Mon Jan 6"; an Integer is an hour or minute and shows with two digits ("05").
 */
public class TimeData<T> implements IPickerViewData {
    private final T mValue;

    public TimeData(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    @Override
    public String getPickerViewText() {
        if (mValue instanceof Long) {
            return new SimpleDateFormat("EEE MMM d", Locale.getDefault()).format(new Date((Long) mValue));
        }
        if (mValue instanceof Integer) {
            return String.format(Locale.getDefault(), "%02d", (Integer) mValue);
        }
        return String.valueOf(mValue);
    }
}
