// Stand-in for EasyFloat (com.lzf.easyfloat), which no registry serves: what happens to a float window.
package com.lzf.easyfloat.interfaces;

import android.view.MotionEvent;
import android.view.View;

public interface OnFloatCallbacks {
    /** After show(): whether the window was added, why not, and the inflated layout (null on failure). */
    void createdResult(boolean isCreated, String msg, View view);

    void show(View view);

    void hide(View view);

    void dismiss();

    /** Every touch on the window. */
    void touchEvent(View view, MotionEvent event);

    /** Each move while the window is dragged. */
    void drag(View view, MotionEvent event);

    void dragEnd(View view);
}
