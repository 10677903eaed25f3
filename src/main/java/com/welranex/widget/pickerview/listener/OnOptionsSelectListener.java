/*
 * A callback that receives three selected option indices together with a View.
 */
package com.welranex.widget.pickerview.listener;

import android.view.View;

/**
 * 自定义控件选择监听器
 */
public interface OnOptionsSelectListener {

	void onOptionsSelect(int options1, int options2, int options3,View v);
}
