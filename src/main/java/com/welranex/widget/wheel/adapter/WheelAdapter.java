/*
 * Supplies a wheel's items by index, their count, and reverse lookup.
 */
package com.welranex.widget.wheel.adapter;

public interface WheelAdapter<T> {

    T getItem(int index);

    int getItemsCount();

    int indexOf(T o);
}
