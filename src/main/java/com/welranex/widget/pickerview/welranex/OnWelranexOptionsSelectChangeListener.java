package com.welranex.widget.pickerview.welranex;

/**
 * 自定义控件选项滑动监听器
 */
public interface OnWelranexOptionsSelectChangeListener {

	/**
	 * 当滑动项发生改变时
	 */
	void onOptionsSelectChanged(int options1, int option2, int option3, int option4);
}
