/*
 * Contract for a two-state toggle view: read, set or flip the state, and receive switch callbacks.
 */
package com.welranex.widget.checkbox;

public interface ICheckBox {

    interface OnSwitchListener {
        void onSwitch(boolean check);
    }

    void setOnSwitchListener(OnSwitchListener onSwitchListener);

    boolean isChecked();

    void setChecked(boolean isChecked);

    void checked();
}
