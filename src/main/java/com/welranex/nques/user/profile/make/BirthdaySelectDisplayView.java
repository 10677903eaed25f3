/*
 * Date field that shows a birthday and lets the user change it with a picker. The first tap on the
 * text builds a time picker starting at the current date, and later taps reuse it. A selection
 * writes the date into the text using DateUtils.FORMAT_YYYY_MM_DD and sends the listener a
 * separate UTC string built with DateUtils.UTC_TIME_ZONE_FORMAT. setValue puts a caller's string
 * into the text unchanged.
 */
package com.welranex.nques.user.profile.make;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welranex.core.utils.DateUtils;
import com.welranex.nques.common.compoment.SingleTextDisplayView;
import com.welranex.widget.pickerview.builder.TimePickerBuilder;
import com.welranex.widget.pickerview.listener.OnTimeSelectListener;
import com.welranex.widget.pickerview.view.TimePickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * 生日选择器
 */
public class BirthdaySelectDisplayView extends SingleTextDisplayView {
    private OnParamsChangeListener listener;
    private TimePickerView mBirthdayPickerView;
    private String birthday;


    public BirthdaySelectDisplayView(Context context) {
        this(context,null);
    }

    public BirthdaySelectDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BirthdaySelectDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListener();
    }

    private void initListener() {
        mContentDisplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built lazily and kept, so its starting date is the date of the
                // first tap, and later taps keep whatever the picker last held.
                if(null == mBirthdayPickerView){
                    TimePickerBuilder builder = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            // The text and the listener get different strings. The text gets a
                            // date-only format, and the listener gets a UTC timestamp in the
                            // SDF_YYYY_MM_DD_T_HH_MM_SS_SSS pattern.
                            setValueByDate(date);
                            if(listener != null){
                                listener.onChange(DateUtils.UTC_TIME_ZONE_FORMAT(date,DateUtils.SDF_YYYY_MM_DD_T_HH_MM_SS_SSS));
                            }
                        }
                    });
                    // Only the first three of the picker's six columns are enabled.
                    builder.setType(new boolean[]{true,true,true,false,false,false});
                    Calendar instance = Calendar.getInstance();
                    instance.setTime(new Date());
                    mBirthdayPickerView = builder.setDate(instance)
                            .isCenterLabel(false)
                            .setDividerColor(0xffd9d9d9)
                            .setContentTextSize(19)
                            .setLineSpacingMultiplier(2.2f)
                            .setItemVisibleCount(6)
                            .build();
                }
                mBirthdayPickerView.show();
            }
        });
    }

    // =================== 公开方法 ==========================
    @Override
    public void setValue(String value) {
        // The string is shown as given, without parsing, so it need not match the format a picker
        // selection produces.
        if(null != mContentDisplay){
            mContentDisplay.setText(value);
        }
    }



    private void setValueByDate(Date date){
        if(null != mContentDisplay){
            mContentDisplay.setText(DateUtils.FORMAT_YYYY_MM_DD(date));
        }
    }

    public void setOnParamsChangeListener(OnParamsChangeListener listener) {
        this.listener = listener;
    }
}
