/*
 * A callback that receives a custom layout's view so it can be wired up.
 */
package com.welranex.widget.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
