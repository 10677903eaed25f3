/*
 * Option field that shows one choice from a list of name and value pairs, with a picker to change
 * it. setOptions fills both an OptionPickerHelper.Options map and the list of strings the picker
 * displays. Each tap loads that list into a picker that is built once and reused. A selection
 * binds the chosen position to the text, stores the item's value after StringUtils.standardPrint,
 * and passes that value to the listener. setOptions must run before a selection, because the
 * callback looks up the item in mOptions.
 */
package com.welranex.nques.user.profile.make;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.compoment.SingleTextDisplayView;
import com.welranex.nques.user.dto.PersonBasicParamsDto;
import com.welranex.widget.pickerview.OptionPickerHelper;
import com.welranex.widget.pickerview.builder.OptionsPickerBuilder;
import com.welranex.widget.pickerview.listener.OnOptionsSelectListener;
import com.welranex.widget.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择控件
 */
public class OptionSelectDisplayView extends SingleTextDisplayView {
    private OnParamsChangeListener listener;
    private OptionsPickerView<String> mOptionsPickerView;
    /**
     * Starts empty, so setPicker always receives a list. The same list is reused, and setOptions
     * replaces its contents.
     */
    private List<String> mOptionValues = new ArrayList<>();
    private OptionPickerHelper.Options mOptions;
    private String value;

    public OptionSelectDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListener();
    }
    public OptionSelectDisplayView(Context context) {
        this(context,null);
    }
    public OptionSelectDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void initListener() {
        mContentDisplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null == mOptionsPickerView){
                    OptionsPickerBuilder builder = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            setValueByPosition(options1);
                            // The stored value comes from the item's value(), while the displayed
                            // text is bound by position. The two can differ.
                            value = StringUtils.standardPrint(mOptions.findItemByPosition(options1).value());
                            if(listener != null){
                                listener.onChange(value);
                            }
                        }
                    });
                    mOptionsPickerView = builder.setDividerColor(0xffd9d9d9)
                            .setContentTextSize(19)
                            .setLineSpacingMultiplier(2.2f)
                            .setItemVisibleCount(6)
                            .build();
                }
                // Loaded on every tap, so options replaced by setOptions after the first tap still
                // appear.
                mOptionsPickerView.setPicker(mOptionValues);
                mOptionsPickerView.show();
            }
        });

    }

    // =================== 公开方法 ==========================
    public void setOptions(List<PersonBasicParamsDto.Options> options){
        // Entries are added in the given list's order. A null list throws in the for-each loop.
        OptionPickerHelper.Options opt = new OptionPickerHelper.Options();
        for (PersonBasicParamsDto.Options op : options){
            opt.put(op.getName(),op.getValue());
        }
        mOptions = opt;
        mOptionValues.clear();
        mOptionValues.addAll(opt.getStringList());
    }

    @Override
    public void setValue(String value) {
        this.value = value;
        if(null != mContentDisplay){
            // The raw value is shown first, and the helper then binds the option that matches this
            // value to the same TextView.
            mContentDisplay.setText(value);
            OptionPickerHelper.bindOption2TextViewByValue(mOptions,value,mContentDisplay);
        }
    }

    @Override
    public String getValue() {
        // Returns the value from the last setValue call or the last selection, whichever came
        // later. It is null before either happens.
        return value;
    }

    private void setValueByPosition(int position){
        OptionPickerHelper.bindOption2TextViewByPosition(mOptions,position,mContentDisplay);
    }

    public void setOnParamsChangeListener(OnParamsChangeListener listener) {
        this.listener = listener;
    }
}
