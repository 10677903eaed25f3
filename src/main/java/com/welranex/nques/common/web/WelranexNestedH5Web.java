/*
 * Shares vertical drags on a web view with a scrolling parent through nested scrolling. On each
 * move the parent may consume part of the distance first, the page then scrolls itself, and what
 * it did not scroll is offered back to the parent. mNestedOffsetY keeps how far the parent has
 * moved this view during the gesture, so the events passed on stay in steady coordinates.
 */
package com.welranex.nques.common.web;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * A WelranexH5Web inside a scrolling parent (a tab under a collapsing bar): a vertical drag is
 * first offered to the parent, the page scrolls with the rest, and what the page can't scroll
 * goes back to the parent.
 */
public class WelranexNestedH5Web extends WelranexH5Web {

    private final int[] mConsumed = new int[2];
    private final int[] mOffset = new int[2];
    private int mLastY;
    private int mNestedOffsetY;

    public WelranexNestedH5Web(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A copy is shifted and passed on, leaving the caller's event as it was; the copy is
        // recycled at the end.
        MotionEvent event = MotionEvent.obtain(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mNestedOffsetY = 0;
        }
        int y = (int) ev.getY();
        // Shifts by how far the parent has moved the view so far in this gesture.
        event.offsetLocation(0, mNestedOffsetY);
        boolean result;
        if (action == MotionEvent.ACTION_DOWN) {
            mLastY = y;
            result = super.onTouchEvent(event);
            startNestedScroll(View.SCROLL_AXIS_VERTICAL);
        } else if (action == MotionEvent.ACTION_MOVE) {
            int dy = mLastY - y;
            mOffset[1] = 0;
            // The parent takes part of dy first; only the rest is left for the page, and the event
            // is shifted by how far the view itself moved.
            if (dispatchNestedPreScroll(0, dy, mConsumed, mOffset)) {
                dy -= mConsumed[1];
                event.offsetLocation(0, -mOffset[1]);
                mNestedOffsetY += mOffset[1];
            }
            // The last y is kept in the moved view's coordinates, so the next dy does not count
            // the view's own movement.
            mLastY = y - mOffset[1];
            mOffset[1] = 0;
            int oldScrollY = getScrollY();
            result = super.onTouchEvent(event);
            int scrolled = getScrollY() - oldScrollY;
            // Reports what the page scrolled and offers the rest, dy minus scrolled, to the
            // parent.
            if (dispatchNestedScroll(0, scrolled, 0, dy - scrolled, mOffset)) {
                event.offsetLocation(0, mOffset[1]);
                mNestedOffsetY += mOffset[1];
                mLastY -= mOffset[1];
            }
        } else {
            result = super.onTouchEvent(event);
            // Any other action, up and cancel among them, ends the nested scroll.
            stopNestedScroll();
        }
        event.recycle();
        return result;
    }
}
