/*
 * A callback fired when the selected time changes; it passes no time value.
 */
package com.welranex.widget.pickerview.listener;

/**
 * 时间改变监听器
 */
public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
