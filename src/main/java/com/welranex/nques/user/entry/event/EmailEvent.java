package com.welranex.nques.user.entry.event;

/**
 * 点击下发按钮的事件
 */
public class EmailEvent {
}
