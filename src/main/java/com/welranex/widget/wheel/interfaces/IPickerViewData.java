/*
 * Gives the text a picker shows for a data object.
 */
package com.welranex.widget.wheel.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}
