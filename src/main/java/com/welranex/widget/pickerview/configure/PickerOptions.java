package com.welranex.widget.pickerview.configure;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.welranex.widget.pickerview.listener.CustomListener;
import com.welranex.widget.pickerview.listener.OnOptionsSelectChangeListener;
import com.welranex.widget.pickerview.listener.OnOptionsSelectListener;
import com.welranex.widget.pickerview.listener.OnTimeSelectChangeListener;
import com.welranex.widget.pickerview.listener.OnTimeSelectListener;
import com.welranex.widget.pickerview.welranex.OnWelranexOptionsSelectChangeListener;
import com.welranex.widget.wheel.view.WheelView;

import java.util.Calendar;

/**
 * 选择器配置: everything a builder collects, read by the picker view it builds. Colours are ARGB,
 * text sizes sp.
 */
public class PickerOptions {
    public static final int TYPE_PICKER_OPTIONS = 1;
    public static final int TYPE_PICKER_TIME = 2;

    /** TYPE_PICKER_OPTIONS, TYPE_PICKER_TIME, or 3 for the WelranexTimePickerView. */
    public final int buildType;

    public Context context;
    /** Where show() puts the picker; null means the activity's content view. */
    public ViewGroup decorView;
    /** A layout shown above the wheels instead of the title bar, handed to customListener. */
    public int layoutRes;
    public CustomListener customListener;

    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public OnWelranexOptionsSelectChangeListener optionsSelectChangeListener2;
    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public View.OnClickListener cancelListener;

    // 选项
    public int option1;
    public int option2;
    public int option3;
    public int option4;
    public boolean cyclic1;
    public boolean cyclic2;
    public boolean cyclic3;
    public String label1;
    public String label2;
    public String label3;
    public int x_offset_one;
    public int x_offset_two;
    public int x_offset_three;
    /** Linked options: a change of an upper column resets the lower ones to their first item. */
    public boolean isRestoreItem;

    // 时间: year, month, day, hour, minute, second columns
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;

    // 外观
    public boolean isShowTitle = true;
    public boolean isDialog;
    public boolean cancelable = true;
    public String textContentConfirm;
    public String textContentCancel;
    public String textContentTitle;
    public int textColorConfirm = 0xFFFF4612;
    public int textColorCancel = 0xFF7F95A3;
    public int textColorTitle = 0xFF002C47;
    public int bgColorWheel = Color.WHITE;
    public int bgColorTitle = 0xFFF6F6F6;
    public int outSideColor = 0x80000000;
    public int textSizeSubmitCancel = 17;
    public int textSizeTitle = 18;
    public int textSizeContent = 18;
    public int textColorCenter = 0xFF002C47;
    public int textColorOut = 0xFFB2BFC7;
    public int dividerColor = 0xFFD5D5D5;
    public WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    public float lineSpacingMultiplier = 1.6f;
    public Typeface font = Typeface.DEFAULT;
    public boolean isCenterLabel = true;
    public int itemsVisibleCount = 7;
    public boolean isAlphaGradient;

    public PickerOptions(int buildType) {
        this.buildType = buildType;
    }
}
