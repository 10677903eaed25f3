// Stand-in for the haibin CalendarView library's CalendarView (com.haibin:calendarview is not served): a month or week of days, marks and a year's months.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws the weekday names and the days of the shown month (or, inside a shrunk CalendarLayout, of
 * the shown week), with today, the selected day and each marked day's dot in its scheme colour.
 * A tap selects a day, a horizontal fling pages to the next or previous month (week), and the year
 * layout shows the twelve months of a year to pick one.
 */
public class CalendarView extends View {

    /**
     * The stub never calls this, since it has no date range; the library calls it when a day
     * outside its set minimum and maximum is chosen.
     */
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    private static final int TEXT_COLOR = 0xFF002C47;
    private static final int OTHER_MONTH_COLOR = 0xFFB2BFC7;
    private static final int ACCENT_COLOR = 0xFFFF4612;

    private OnCalendarSelectListener mSelectListener;
    private OnMonthChangeListener mMonthListener;
    private OnYearChangeListener mYearListener;
    private OnViewChangeListener mViewListener;

    private Calendar mToday = Calendar.of(java.util.Calendar.getInstance());
    private Calendar mSelected = mToday;
    /** A day of the shown page: its month in month view, its week in week view. */
    private java.util.Calendar mAnchor = mToday.toJava();
    private boolean mMonthView = true;
    private boolean mSingleMode;
    private int mShownYear = -1;
    private final Map<Calendar, Calendar> mSchemes = new HashMap<>();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final String[] mWeekdays = new String[7];
    private final String[] mMonths = new DateFormatSymbols().getShortMonths();
    private final GestureDetector mGestures;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * Reads none of the library's XML attributes, so the colours, the Sunday week start, the sizes
     * and the drawing below are fixed; the library takes them from the layout, including which
     * MonthView and WeekView classes draw the days.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            mWeekdays[i] = shortWeekdays[java.util.Calendar.SUNDAY + i];
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            // Paging here is a fling with no animation, where the library swipes its month, week
            // and year pages in ViewPagers.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) <= Math.abs(vy)) {
                    return false;
                }
                page(vx < 0 ? 1 : -1);
                return true;
            }
        });
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        mViewListener = listener;
    }

    /** Paging keeps the selected day; otherwise a new month (week) selects its first day. */
    public void setSelectSingleMode() {
        mSingleMode = true;
    }

    public int getCurYear() {
        return mToday.getYear();
    }

    public int getCurMonth() {
        return mToday.getMonth();
    }

    public Calendar getSelectedCalendar() {
        return Calendar.of(mSelected.getYear(), mSelected.getMonth(), mSelected.getDay());
    }

    public void addSchemeDate(Calendar calendar) {
        mSchemes.put(calendar, calendar);
        invalidate();
    }

    public void clearSchemeDate() {
        mSchemes.clear();
        invalidate();
    }

    public boolean isYearSelectLayoutVisible() {
        return mShownYear >= 0;
    }

    public void showYearSelectLayout(int year) {
        mShownYear = year;
        invalidate();
    }

    public void closeYearSelectLayout() {
        mShownYear = -1;
        invalidate();
    }

    /** Takes today's date again, e.g. after midnight passed. */
    public void updateCurrentDate() {
        mToday = Calendar.of(java.util.Calendar.getInstance());
        invalidate();
    }

    /** Shows and selects today. */
    public void scrollToCurrent() {
        closeYearSelectLayout();
        select(mToday, false);
    }

    /** Month view, or week view of the selected day's week; CalendarLayout switches it. */
    void setMonthView(boolean monthView) {
        if (mMonthView == monthView) {
            return;
        }
        mMonthView = monthView;
        moveTo(mSelected.toJava());
        requestLayout();
        if (mViewListener != null) {
            mViewListener.onViewChange(monthView);
        }
    }

    boolean isMonthView() {
        return mMonthView;
    }

    /** The first day drawn: the Sunday on or before the first of the month, or of the week. */
    private java.util.Calendar firstCell() {
        java.util.Calendar c = (java.util.Calendar) mAnchor.clone();
        if (mMonthView) {
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        return c;
    }

    private int rows() {
        if (!mMonthView) {
            return 1;
        }
        java.util.Calendar first = (java.util.Calendar) mAnchor.clone();
        first.set(java.util.Calendar.DAY_OF_MONTH, 1);
        int before = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        return (before + mAnchor.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7;
    }

    private float headerHeight() {
        return 28 * mDensity;
    }

    private float rowHeight() {
        return 44 * mDensity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (headerHeight() + rowHeight() * Math.max(rows(), isYearSelectLayoutVisible() ? 3 : 0)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float top = getPaddingTop();
        mPaint.setTextSize(12 * mDensity);
        mPaint.setFakeBoldText(false);
        if (isYearSelectLayoutVisible()) {
            mPaint.setColor(TEXT_COLOR);
            canvas.drawText(String.valueOf(mShownYear), getWidth() / 2f, top + headerHeight() * 0.7f, mPaint);
            float monthWidth = getWidth() / 4f;
            mPaint.setTextSize(15 * mDensity);
            for (int m = 0; m < 12; m++) {
                boolean shown = mShownYear == mAnchor.get(java.util.Calendar.YEAR) && m == mAnchor.get(java.util.Calendar.MONTH);
                mPaint.setColor(shown ? ACCENT_COLOR : TEXT_COLOR);
                canvas.drawText(mMonths[m], monthWidth * (m % 4 + 0.5f), top + headerHeight() + rowHeight() * (m / 4 + 0.6f), mPaint);
            }
            return;
        }
        mPaint.setColor(OTHER_MONTH_COLOR);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(mWeekdays[i], cellWidth * (i + 0.5f), top + headerHeight() * 0.7f, mPaint);
        }
        mPaint.setTextSize(15 * mDensity);
        java.util.Calendar day = firstCell();
        int rows = rows();
        for (int r = 0; r < rows; r++) {
            for (int col = 0; col < 7; col++) {
                Calendar c = Calendar.of(day);
                float x = cellWidth * (col + 0.5f);
                float y = top + headerHeight() + rowHeight() * r;
                if (c.equals(mSelected)) {
                    mPaint.setColor(ACCENT_COLOR);
                    canvas.drawCircle(x, y + rowHeight() * 0.42f, Math.min(cellWidth, rowHeight()) * 0.38f, mPaint);
                    mPaint.setColor(Color.WHITE);
                } else if (c.equals(mToday)) {
                    mPaint.setColor(ACCENT_COLOR);
                } else if (mMonthView && day.get(java.util.Calendar.MONTH) != mAnchor.get(java.util.Calendar.MONTH)) {
                    mPaint.setColor(OTHER_MONTH_COLOR);
                } else {
                    mPaint.setColor(TEXT_COLOR);
                }
                mPaint.setFakeBoldText(c.equals(mToday));
                canvas.drawText(String.valueOf(c.getDay()), x, y + rowHeight() * 0.5f, mPaint);
                Calendar scheme = mSchemes.get(c);
                if (scheme != null) {
                    mPaint.setColor(scheme.getSchemeColor());
                    canvas.drawCircle(x, y + rowHeight() * 0.86f, 2.5f * mDensity, mPaint);
                }
                day.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void tap(float x, float y) {
        float top = getPaddingTop() + headerHeight();
        if (y < top) {
            return;
        }
        int row = (int) ((y - top) / rowHeight());
        if (isYearSelectLayoutVisible()) {
            int month = row * 4 + (int) (x / (getWidth() / 4f));
            if (row < 3) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.clear();
                c.set(mShownYear, month, 1);
                closeYearSelectLayout();
                moveTo(c);
            }
            return;
        }
        if (row >= rows()) {
            return;
        }
        java.util.Calendar day = firstCell();
        day.add(java.util.Calendar.DAY_OF_MONTH, row * 7 + (int) (x / (getWidth() / 7f)));
        select(Calendar.of(day), true);
    }

    /** One month (week) forward or back; in the year layout, one year. */
    private void page(int step) {
        if (isYearSelectLayoutVisible()) {
            showYearSelectLayout(mShownYear + step);
            if (mYearListener != null) {
                mYearListener.onYearChange(mShownYear);
            }
            return;
        }
        java.util.Calendar c = (java.util.Calendar) mAnchor.clone();
        if (mMonthView) {
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
            c.add(java.util.Calendar.MONTH, step);
        } else {
            c.add(java.util.Calendar.DAY_OF_MONTH, 7 * step);
        }
        moveTo(c);
        if (!mSingleMode) {
            java.util.Calendar first = mMonthView ? c : firstCell();
            select(Calendar.of(first), false);
        }
    }

    private void select(Calendar day, boolean isClick) {
        mSelected = day;
        moveTo(day.toJava());
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(getSelectedCalendar(), isClick);
        }
    }

    /** Shows the page of the given day, telling the listeners when the year or month changes. */
    private void moveTo(java.util.Calendar day) {
        int oldYear = mAnchor.get(java.util.Calendar.YEAR);
        int oldMonth = mAnchor.get(java.util.Calendar.MONTH);
        mAnchor = (java.util.Calendar) day.clone();
        requestLayout();
        invalidate();
        int year = mAnchor.get(java.util.Calendar.YEAR);
        int month = mAnchor.get(java.util.Calendar.MONTH);
        if (year != oldYear && mYearListener != null) {
            mYearListener.onYearChange(year);
        }
        if ((year != oldYear || month != oldMonth) && mMonthListener != null) {
            mMonthListener.onMonthChange(year, month + 1);
        }
    }
}
