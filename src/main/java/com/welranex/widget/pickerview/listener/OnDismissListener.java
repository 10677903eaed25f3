/*
 * A callback fired when a popup closes; it receives the closed object as an Object.
 */
package com.welranex.widget.pickerview.listener;

/**
 * 弹窗消失监听器
 */
public interface OnDismissListener {

    void onDismiss(Object o);

}
