/*
 * Tells listeners when the soft keyboard opens and closes. Each global layout of the root view
 * compares the window's visible bottom with the root height. A listener hears about a change only
 * when the open or closed state differs from the last one reported.
 */
package com.welranex.core.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听软键盘的打开与关闭：根视图可见区域比其高度少了一大块时，认为键盘已打开。
 */
public class SoftKeyBroadManager implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    /**
     * A covered part smaller than this share of the root height is taken as system bars, not a
     * keyboard.
     */
    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    private final List<SoftKeyboardStateListener> mListeners = new ArrayList<>();
    private final View mActivityRootView;
    /**
     * The last reported state, so repeated layouts in the same state trigger no callbacks.
     */
    private boolean mIsSoftKeyboardOpened;

    public SoftKeyBroadManager(View activityRootView) {
        mActivityRootView = activityRootView;
        // Listening starts as soon as the manager is built.
        mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mActivityRootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mActivityRootView.getRootView().getHeight();
        // For example, with a root 2400 px tall and a visible bottom of 1500, the difference is
        // 900, above 2400 × 0.15 = 360, so the keyboard counts as open and listeners get 900.
        int heightDiff = rootHeight - visible.bottom;
        // A root height of 0, before the first layout, always counts as closed.
        boolean opened = rootHeight > 0 && heightDiff > rootHeight * KEYBOARD_MIN_RATIO;
        if (opened && !mIsSoftKeyboardOpened) {
            mIsSoftKeyboardOpened = true;
            // The loop runs over a copy, so a listener may add listeners during its callback
            // without breaking the iteration.
            for (SoftKeyboardStateListener listener : new ArrayList<>(mListeners)) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (!opened && mIsSoftKeyboardOpened) {
            mIsSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : new ArrayList<>(mListeners)) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    /**
     * The same listener added twice is called twice.
     */
    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }
}
