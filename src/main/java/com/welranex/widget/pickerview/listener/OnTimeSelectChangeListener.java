/*
 * A callback that receives the newly selected Date whenever the time selection changes.
 */
package com.welranex.widget.pickerview.listener;

import java.util.Date;

/**
 * 时间改变监听器
 */
public interface OnTimeSelectChangeListener {

    void onTimeSelectChanged(Date date);

}
