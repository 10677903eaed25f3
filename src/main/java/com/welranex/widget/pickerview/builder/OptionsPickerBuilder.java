/*
 * Collects the options picker's settings in one PickerOptions created with the options type, and
 * each setter stores its value as given and returns the builder for chaining. build() passes that
 * PickerOptions object, the builder's only state, to a new OptionsPickerView.
 */
package com.welranex.widget.pickerview.builder;

import android.content.Context;

import com.welranex.widget.pickerview.configure.PickerOptions;
import com.welranex.widget.pickerview.listener.OnOptionsSelectListener;
import com.welranex.widget.pickerview.view.OptionsPickerView;

/**
 * 条件选择器构建器: every setter writes into one PickerOptions and returns the builder.
 */
public class OptionsPickerBuilder {
    /**
     * Shared by every setter and by build(), and created once per builder.
     */
    private final PickerOptions mPickerOptions;

    /**
     * @param listener called with the selected positions when the submit button is tapped
     */
    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mPickerOptions = new PickerOptions(PickerOptions.TYPE_PICKER_OPTIONS);
        // Context and listener are taken only here; no setter changes them afterwards.
        mPickerOptions.context = context;
        mPickerOptions.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setSubmitText(String textContentConfirm) {
        mPickerOptions.textContentConfirm = textContentConfirm;
        return this;
    }

    public OptionsPickerBuilder setCancelText(String textContentCancel) {
        mPickerOptions.textContentCancel = textContentCancel;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int textColorConfirm) {
        mPickerOptions.textColorConfirm = textColorConfirm;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int textColorCancel) {
        mPickerOptions.textColorCancel = textColorCancel;
        return this;
    }

    public OptionsPickerBuilder setTitleColor(int textColorTitle) {
        mPickerOptions.textColorTitle = textColorTitle;
        return this;
    }

    /**
     * @param textSizeContent 条目字体大小 (sp)
     */
    public OptionsPickerBuilder setContentTextSize(int textSizeContent) {
        mPickerOptions.textSizeContent = textSizeContent;
        return this;
    }

    /**
     * 条目高度是文字高度的倍数, larger values space the items further apart.
     */
    public OptionsPickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        // Stored unchecked; e.g. 2.0 makes each row twice the height of its text.
        mPickerOptions.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int dividerColor) {
        mPickerOptions.dividerColor = dividerColor;
        return this;
    }

    /**
     * 一共显示几个条目
     */
    public OptionsPickerBuilder setItemVisibleCount(int itemsVisibleCount) {
        // Stored as given, with no range check.
        mPickerOptions.itemsVisibleCount = itemsVisibleCount;
        return this;
    }

    /**
     * T is inferred at the call site from the variable the picker is assigned to; the builder
     * itself holds no item data.
     */
    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(mPickerOptions);
    }
}
