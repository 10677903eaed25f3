/*
 * Draws a single month as a grid: a weekday bar, a row with the month's short English name, then
 * up to six rows of day numbers with divider lines, optional tag dots and a filled circle for the
 * selected day. setYearMonthDay, and the setters built on it, compute the first-day offset and the
 * day count that onDraw and the tap handler both use to place each day. onDraw draws nothing until
 * one of them has run. A tap on a day selects it and a tap on the selected day clears it. The
 * listener gets the date as yyyy-MM-dd, or an empty string on clear.
 */
package com.welranex.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welranex.core.ProxyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日历试图
 */
@Deprecated
public class CalendarView extends View {

    private static final int Month_Text_Color = 0xFFE65353;
    private static final int Week_Text_Color = 0xFF333333;
    private static final int Work_Day_Text_Color = 0xFF333333;
    private static final int Week_Day_Text_Color = 0xFF999999;
    private static final int Week_Bar_Color = 0xFFF5F5F5;
    private static final int Divide_Line_Color = 0xFFD9D9D9;
    private static final int Select_Circle_Color = 0xFFE65353;
    private static final int Day_Selected_Text_Color = Color.WHITE;
    private static final int Tag_Color = 0xFFd8d8d8;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Without a listener, touch falls through to View's default handling and no day can be
     * selected by tap.
     */
    public void setOnItemClickListener(CalendarView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    //CHECKSTYLE:OFF
    public interface OnItemClickListener {
        void onClick(String date);
    }
    //CHECKSTYLE:ON


    private static final int Week_Line_Height = dp2px(30f);
    /**
     * Like the other pixel sizes here, computed once at class load from the application's display
     * metrics through dp2px and sp2px, so later density or font-scale changes don't reach them.
     */
    private static final int Month_Line_Height = dp2px(35f);
    private static final int Day_Line_Height = dp2px(50f);

    private static final int Week_Text_Size = sp2px(16f);
    private static final int Month_Text_Size = sp2px(14f);
    private static final int Day_Text_Size = sp2px(14f);

    private static final int Select_Circle_Radius = dp2px(14f);
    private static final int Tag_Radius = dp2px(3f);

    /**
     * Shared static formatter that turns the selected date into the string passed to the listener.
     */
    private static final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Indexed by the 0-based Calendar month stored in mMonth, so mMonth must stay in 0..11.
     */
    private static final String[] Month_Name_En = {
        "Jan.",
        "Feb.",
        "Mar.",
        "Apr.",
        "May",
        "Jun.",
        "Jul.",
        "Aug.",
        "Sep.",
        "Oct.",
        "Nov.",
        "Dec."};
    /**
     * Columns start on Sunday, matching mDayOffset, which counts Sunday as 0.
     */
    private static final String[] Week_Name_En = {"S", "M", "T", "W", "T", "F", "S"};

    private Paint mMonthTextPaint;
    private Paint mWeekTextPaint;
    private Paint mWeekBarPaint;
    private Paint mDayTextPaint;
    private Paint mDivideLinePaint;
    private Paint mTagPaint;
    private Paint mSelectCirclePaint;
    /**
     * Full date of the selected day, or null; it can lie outside the shown month, in which case no
     * day is highlighted.
     */
    private Date mDateSelected;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Weekday of the month's first day, 0 for Sunday to 6 for Saturday, which is also the number
     * of empty cells before day 1.
     */
    private int mDayOffset;
    /**
     * Days in the shown month; 0 until a date is set.
     */
    private int mDayCount;
    private int mLineCount;
    /**
     * Width in pixels of one weekday column.
     */
    private int mPerWidth;
    private int mLastTouchX;
    private int mLastTouchY;
    /**
     * Indexed by day number, so index 0 is ignored and days at or beyond the array's length get no
     * dot.
     */
    private boolean[] mTagArray;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        // -1 marks that no touch is recorded.
        clearLastTouch();
    }

    private void initPaint() {
        mMonthTextPaint = new Paint();
        mMonthTextPaint.setColor(Month_Text_Color);
        mMonthTextPaint.setAntiAlias(true);
        mMonthTextPaint.setTextSize(Month_Text_Size);
        mMonthTextPaint.setTextAlign(Paint.Align.CENTER);
        mMonthTextPaint.setFakeBoldText(true);

        mWeekTextPaint = new Paint();
        mWeekTextPaint.setColor(Week_Text_Color);
        mWeekTextPaint.setAntiAlias(true);
        mWeekTextPaint.setTextSize(Week_Text_Size);
        mWeekTextPaint.setTextAlign(Paint.Align.CENTER);
        mWeekTextPaint.setFakeBoldText(true);

        mWeekBarPaint = new Paint();
        mWeekBarPaint.setColor(Week_Bar_Color);
        mWeekBarPaint.setAntiAlias(true);
        mWeekBarPaint.setStyle(Paint.Style.FILL);

        mDayTextPaint = new Paint();
        mDayTextPaint.setAntiAlias(true);
        mDayTextPaint.setTextSize(Day_Text_Size);
        mDayTextPaint.setTextAlign(Paint.Align.CENTER);
        mDayTextPaint.setTypeface(Typeface.SERIF);

        mDivideLinePaint = new Paint();
        mDivideLinePaint.setColor(Divide_Line_Color);
        mDivideLinePaint.setStrokeWidth((float) 1.0);
        mDivideLinePaint.setAntiAlias(true);

        mTagPaint = new Paint();
        mTagPaint.setColor(Tag_Color);
        mTagPaint.setAntiAlias(true);
        mTagPaint.setStyle(Paint.Style.FILL);

        mSelectCirclePaint = new Paint();
        mSelectCirclePaint.setColor(Select_Circle_Color);
        mSelectCirclePaint.setAntiAlias(true);
        mSelectCirclePaint.setStyle(Paint.Style.FILL);
    }

    private void setDate(long timeMillisecond) {
        setDate(new Date(timeMillisecond));
    }

    /**
     * First day of the shown month at midnight in the default time zone.
     */
    public Date getDateWithYearAndMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * Shows the month before the one containing date, on day 1; Calendar.add rolls the year, e.g.
     * month 0 of a year becomes month 11 of the previous year.
     */
    public void setLastMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, -1);
        setYearMonthDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
    }

    public void setNextMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, +1);
        setYearMonthDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
    }

    /**
     * Keeps only the year and month of date; the day is reset to 1.
     */
    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        setYearMonthDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
    }

    /**
     * Keeps the current month and day.
     */
    public void setYear(int year) {
        setYearMonthDay(year, mMonth, mDay);
    }

    public int getYear() {
        return mYear;
    }

    public void setMonth(int month) {
        setYearMonthDay(mYear, month, mDay);
    }

    public int getMonth() {
        return mMonth;
    }

    public void setDay(int day) {
        setYearMonthDay(mYear, mMonth, day);
    }

    public int getDay() {
        return mDay;
    }

    public void setTagArray(boolean[] tagArray) {
        mTagArray = tagArray;
        invalidate();
    }

    /**
     * month uses Calendar's 0-based numbering. The offset is the first day's DAY_OF_WEEK minus 1,
     * e.g. a 30-day month starting on a Friday gives mDayOffset 5 and mDayCount 30; the day is
     * stored, but the grid depends only on year and month.
     */
    public void setYearMonthDay(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        mDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        mDayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The integer division happens first, e.g. a width of 1080 gives 154 per column.
        mPerWidth = (int) (getMeasuredWidth() / 7 + 0.5f);
        // The height always reserves six day rows, the most a month can need, even when onDraw
        // uses only five.
        mLineCount = 6;
        int measuredHeight = Week_Line_Height + Month_Line_Height + mLineCount * Day_Line_Height;
        setMeasuredDimension(getMeasuredWidth(), measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No month set yet, so there is nothing to draw.
        if (mDayCount == 0) {
            return;
        }
        Paint.FontMetrics fontMetrics = mWeekTextPaint.getFontMetrics();
        // Distance from a row's vertical centre to the baseline that centres text on it: half the
        // text height minus the descent below the baseline.
        int textShift = (int) ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);

        canvas.drawRect((float) 0, (float) 0, (float) getMeasuredWidth(), (float) Week_Line_Height,
            mWeekBarPaint);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(Week_Name_En[i],
                i * mPerWidth + mPerWidth / 2,
                textShift + Week_Line_Height / 2, mWeekTextPaint);
        }

        fontMetrics = mDayTextPaint.getFontMetrics();
        textShift = (int) ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
        // Month name centred over the last column, at width / 14 * 13.
        canvas.drawText(Month_Name_En[mMonth], (float) (getMeasuredWidth() / 14 * 13),
            Week_Line_Height + Month_Line_Height / 2 + textShift, mMonthTextPaint);

        int dalyShift = Week_Line_Height + Month_Line_Height;
        int lineCount;
        // Six rows are needed when the empty lead cells plus the days pass 35, e.g. a 31-day month
        // starting on a Saturday: 6 + 31 = 37.
        if (mDayOffset + mDayCount > 35) {
            lineCount = 6;
        } else {
            lineCount = 5;
        }

        // Each line is drawn along the top edge of day row i.
        for (int i = 0; i < lineCount; i++) {
            // The top line spans only the last column, from 6/7 of the width to the right edge.
            if (i == 0) {
                canvas.drawLine((float) (getMeasuredWidth() / 7 * 6), i * Day_Line_Height + dalyShift,
                    (float) getMeasuredWidth(), i * Day_Line_Height + dalyShift, mDivideLinePaint);
            } else if (i == lineCount - 1) {
                // Ends after the column of the last day: (mDayCount + mDayOffset - 1) % 7 + 1
                // columns, e.g. offset 3 and 31 days give 33 % 7 + 1 = 6, so six sevenths of the
                // width.
                canvas.drawLine((float) 0, i * Day_Line_Height + dalyShift,
                    (float) (getMeasuredWidth() / 7 * ((mDayCount + mDayOffset - 1) % 7 + 1)),
                    i * Day_Line_Height + dalyShift, mDivideLinePaint);
            } else {

                canvas.drawLine((float) 0, i * Day_Line_Height + dalyShift, (float) getMeasuredWidth(),
                    i * Day_Line_Height + dalyShift, mDivideLinePaint);
            }
        }

        fontMetrics = mDayTextPaint.getFontMetrics();
        textShift = (int) ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
        for (int i = 1; i <= mDayCount; i++) {
            // Cell position p = mDayOffset + i counts from 1 at the top left. The column is p % 7
            // - 1, or 6 when p is a multiple of 7, and the row is p / 7 rounded up. E.g. with
            // offset 3, day 1 is p = 4, column 3, row 1; day 4 is p = 7, column 6, row 1; day 5 is
            // p = 8, column 0, row 2.
            int week = (mDayOffset + i) % 7 == 0 ? 6 : (mDayOffset + i) % 7 - 1;
            int line = (i + mDayOffset) / 7 + ((mDayOffset + i) % 7 == 0 ? 0 : 1);
            int shift_x = week * mPerWidth + mPerWidth / 2;
            // Vertical centre of the 1-based row, below the two header bars.
            int shift_y = line * Day_Line_Height - Day_Line_Height / 2 + dalyShift;

            // The selected day's circle and white text replace the normal colour and any tag dot
            // for that cell.
            Calendar calendar = Calendar.getInstance();
            if (mDateSelected != null) {
                calendar.clear();
                calendar.setTime(mDateSelected);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                if (i == day && mMonth == month && mYear == year) {
                    canvas.drawCircle((float) shift_x, (float) shift_y, Select_Circle_Radius,
                        mSelectCirclePaint);
                    mDayTextPaint.setColor(Day_Selected_Text_Color);
                    canvas.drawText(i + "", (float) shift_x, shift_y + textShift, mDayTextPaint);
                    continue;
                }
            }

            // Columns 0 and 6 are Sunday and Saturday.
            if (week == 0 || week == 6) {
                mDayTextPaint.setColor(Week_Day_Text_Color);
            } else {
                mDayTextPaint.setColor(Work_Day_Text_Color);
            }
            canvas.drawText(i + "", (float) shift_x, shift_y + textShift, mDayTextPaint);

            if (mTagArray != null) {
                if (i < mTagArray.length && mTagArray[i]) {
                    // The tag dot sits 10 dp below the number's baseline.
                    canvas.drawCircle((float) shift_x, (float) (shift_y + textShift + dp2px(10f)),
                        Tag_Radius, mTagPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mOnItemClickListener == null) {
            return super.onTouchEvent(event);
        }
        boolean isOnChildEvent = false;
        // The view claims the gesture on down so the parent doesn't intercept it, then hands
        // control back on the first move so the parent can still scroll.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearLastTouch();
                getParent().requestDisallowInterceptTouchEvent(true);
                isOnChildEvent = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are not consumed here; they fall through to View's handling below.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                // The stored touch coordinates are kept only for the selected call and are reset
                // right after.
                mLastTouchX = (int) event.getX();
                mLastTouchY = (int) event.getY();
                selected(mLastTouchX, mLastTouchY);
                clearLastTouch();
                isOnChildEvent = true;
                break;
            default:
                isOnChildEvent = true;
                break;
        }

        if (isOnChildEvent) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    private void clearLastTouch() {
        mLastTouchX = -1;
        mLastTouchY = -1;
    }

    private void selected(int x, int y) {
        int dalyShift = Week_Line_Height + Month_Line_Height;
        int selectedDay = -1;
        for (int i = 1; i <= mDayCount; i++) {
            // Same cell layout as onDraw; a tap hits a day when it is within 15 dp of the cell
            // centre on both axes. The loop keeps going, so if hit areas overlap, the later day
            // wins.
            int week = (mDayOffset + i) % 7 == 0 ? 6 : (mDayOffset + i) % 7 - 1;
            int line = (i + mDayOffset) / 7 + ((mDayOffset + i) % 7 == 0 ? 0 : 1);
            int shift_x = week * mPerWidth + mPerWidth / 2;
            int shift_y = line * Day_Line_Height - Day_Line_Height / 2 + dalyShift;

            int dp = dp2px(15f);
            if (x > shift_x - dp && x < shift_x + dp && y > shift_y - dp && y < shift_y + dp) {
                selectedDay = i;
            }
        }

        // Taps between cells or on the headers change nothing and don't call the listener.
        if (selectedDay == -1) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        if (mDateSelected != null) {
            calendar.setTime(mDateSelected);
            calendar.get(Calendar.DAY_OF_MONTH);
            // Tapping the day that is already selected clears the selection and reports an empty
            // string.
            if (selectedDay == calendar.get(Calendar.DAY_OF_MONTH) && mMonth == calendar.get(
                Calendar.MONTH)
                && mYear == calendar.get(Calendar.YEAR)) {
                mDateSelected = null;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick("");
                }
                invalidate();
                return;
            }
            calendar.clear();
        }
        // The calendar was cleared, so the new selection is at midnight of the tapped day.
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth);
        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
        mDateSelected = calendar.getTime();

        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(mSimpleDateFormat.format(mDateSelected));
        }
        invalidate();
    }

    /**
     * Doesn't invalidate, so the highlight shows on the next redraw.
     */
    public void setDateSelected(Date date) {
        mDateSelected = date;
    }

    public Date getDateSelected() {
        return this.mDateSelected;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 14 dp at density 2.625 gives
     * 36.75 + 0.5 = 37.25, cast to 37.
     */
    private static int dp2px(float dpValue) {
        final float scale = ProxyApplication.get().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5);
    }

    /**
     * Same rounding, using scaledDensity, which includes the user's font scale.
     */
    private static int sp2px(float spValue) {
        final float fontScale = ProxyApplication.get().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5);
    }
}
