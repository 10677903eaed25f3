/*
 * Callback that receives the index of the item selected in a wheel.
 */
package com.welranex.widget.wheel.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
