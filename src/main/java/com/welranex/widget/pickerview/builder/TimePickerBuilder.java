package com.welranex.widget.pickerview.builder;

import android.content.Context;

import com.welranex.widget.pickerview.configure.PickerOptions;
import com.welranex.widget.pickerview.listener.OnTimeSelectChangeListener;
import com.welranex.widget.pickerview.listener.OnTimeSelectListener;
import com.welranex.widget.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * 时间选择器构建器: every setter writes into one PickerOptions and returns the builder.
 */
public class TimePickerBuilder {
    private final PickerOptions mPickerOptions;

    /**
     * A picker without a submit listener, e.g. one shown inline that reports through
     * setTimeSelectChangeListener.
     */
    public TimePickerBuilder(Context context) {
        this(context, null);
    }

    /**
     * @param listener called with the chosen date when the submit button is tapped
     */
    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mPickerOptions = new PickerOptions(PickerOptions.TYPE_PICKER_TIME);
        mPickerOptions.context = context;
        mPickerOptions.timeSelectListener = listener;
    }

    /**
     * 初始日期
     */
    public TimePickerBuilder setDate(Calendar date) {
        mPickerOptions.date = date;
        return this;
    }

    /**
     * 可选的日期范围, both ends included
     */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        mPickerOptions.startDate = startDate;
        mPickerOptions.endDate = endDate;
        return this;
    }

    /**
     * Which wheels show: year, month, day, hour, minute, second.
     */
    public TimePickerBuilder setType(boolean[] type) {
        mPickerOptions.type = type;
        return this;
    }

    /**
     * Called with the new date whenever a wheel comes to rest.
     */
    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        mPickerOptions.timeSelectChangeListener = listener;
        return this;
    }

    public TimePickerBuilder setDividerColor(int dividerColor) {
        mPickerOptions.dividerColor = dividerColor;
        return this;
    }

    /**
     * @param textSizeContent 条目字体大小 (sp)
     */
    public TimePickerBuilder setContentTextSize(int textSizeContent) {
        mPickerOptions.textSizeContent = textSizeContent;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        mPickerOptions.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    public TimePickerBuilder isCenterLabel(boolean isCenterLabel) {
        mPickerOptions.isCenterLabel = isCenterLabel;
        return this;
    }

    public TimePickerBuilder setItemVisibleCount(int itemsVisibleCount) {
        mPickerOptions.itemsVisibleCount = itemsVisibleCount;
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int textColorCenter) {
        mPickerOptions.textColorCenter = textColorCenter;
        return this;
    }

    /**
     * 显示时外部背景的颜色
     */
    public TimePickerBuilder setOutSideColor(int outSideColor) {
        mPickerOptions.outSideColor = outSideColor;
        return this;
    }

    /**
     * Whether the title bar with cancel and submit is shown.
     */
    public TimePickerBuilder isShowTitle(boolean isShowTitle) {
        mPickerOptions.isShowTitle = isShowTitle;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mPickerOptions);
    }
}
