/*
 * A callback that receives the selected Date together with a View.
 */
package com.welranex.widget.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * 自定义控件选择监听器
 */

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);

}
