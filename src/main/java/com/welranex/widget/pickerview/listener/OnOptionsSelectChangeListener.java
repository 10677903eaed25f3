package com.welranex.widget.pickerview.listener;

/**
 * 自定义控件选项滑动监听器
 */
public interface OnOptionsSelectChangeListener {

	/**
	 * 当滑动项发生改变时
	 */
	void onOptionsSelectChanged(int options1, int option2, int options3);
}
