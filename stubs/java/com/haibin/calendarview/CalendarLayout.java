// Stand-in for the haibin CalendarView library's CalendarLayout (com.haibin:calendarview is not served): a CalendarView above its content, shrunk to one week or expanded to the month.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose CalendarView child shows one week while shrunk (the start) and the whole
 * month while expanded. Scrolling the content up shrinks it; pulling the content down from its top
 * expands it again.
 */
public class CalendarLayout extends LinearLayout {

    private boolean mExpand;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        CalendarView calendarView = calendarView();
        if (calendarView != null) {
            calendarView.setMonthView(false);
        }
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void expand() {
        setExpand(true);
    }

    /** How far the content is moved up over the calendar: never, the content is laid out below it. */
    public int getContentViewTranslateY() {
        return 0;
    }

    private void setExpand(boolean expand) {
        CalendarView calendarView = calendarView();
        if (mExpand == expand || calendarView == null) {
            return;
        }
        mExpand = expand;
        calendarView.setMonthView(expand);
    }

    private CalendarView calendarView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CalendarView) {
                return (CalendarView) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (dy > 0 && mExpand) {
            setExpand(false);
            consumed[1] = dy;
        } else if (dy < 0 && !mExpand && !target.canScrollVertically(-1)) {
            setExpand(true);
            consumed[1] = dy;
        }
    }
}
