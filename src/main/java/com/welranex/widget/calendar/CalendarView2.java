/*
 * Draws a one-month calendar and lets a tap select or clear one date. The calendar has a bar of
 * weekday letters starting on Sunday, a row holding the month's short English name, and a fixed
 * six-row grid of day numbers. Every month setter goes through setYearMonthDay, which derives the
 * column of the 1st and the month length, and onMeasure derives the column width. onDraw and
 * selected then apply the same day-to-cell arithmetic, so drawing and hit-testing stay aligned.
 * Taps reach OnItemClickListener as a yyyy-MM-dd string, or an empty string when the selection is
 * cleared.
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

@Deprecated
public class CalendarView2 extends View {

    private static final int Week_Bar_Color = 0xFFF5F5F5;
    private static final int Week_Text_Color = 0xFF333333;
    private static final int Month_Text_Color = 0XFFE65353;
    private static final int Week_Day_Text_Color = 0XFF999999;
    private static final int Work_Day_Text_Color = 0XFF333333;
    private static final int Divide_Line_Color = 0XFFD9D9D9;
    private static final int Day_Selected_Text_Color = Color.WHITE;
    private static final int Select_Circle_Color = 0XFFE65353;
    private static final int Tag_Color = 0xFFD8D8D8;

    /**
     * Pixel sizes are computed once, when the class loads, from the display metrics of
     * ProxyApplication.get(), so that application object must be available before this view class
     * is first used.
     */
    private static final int Week_Line_Height = dp2px(30);
    private static final int Month_Line_Height = dp2px(35);
    private static final int Day_Line_Height = dp2px(50);
    private static final int Week_Text_Size = sp2px(16);
    private static final int Month_Text_Size = sp2px(14);
    private static final int Day_Text_Size = sp2px(14);
    private static final int Select_Circle_Radius = dp2px(14);
    private static final int Tag_Radius = dp2px(3);

    /**
     * Shared by every instance; formats the selected date for the listener in the default locale
     * and time zone.
     */
    private static final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Indexed directly by the 0-based Calendar.MONTH value in mMonth, so mMonth must be 0 to 11
     * when drawing.
     */
    private static final String[] Month_Name_En =
            new String[]{"Jan.", "Feb.", "Mar.", "Apr.", "May", "Jun.", "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec."};
    /**
     * Sunday comes first, matching mDayOffset, where 0 means the 1st falls on Sunday.
     */
    private static final String[] Week_Name_En =
            new String[]{"S", "M", "T", "W", "T", "F", "S"};

    /**
     * mMonth uses Calendar's 0-based months; mDay is only stored and returned, and the grid
     * depends on year and month alone.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Hold the release position only while selected runs, and -1 otherwise.
     */
    private int mLastTouchX;
    private int mLastTouchY;
    /**
     * Width of one column in pixels, set in onMeasure and read by onDraw and selected, so it is 0
     * before the first measure.
     */
    private int mPerWidth;

    /**
     * Null means no selection; only its year, month and day are compared when drawing and when a
     * tap toggles it.
     */
    private Date mDateSelected;
    private Paint mMonthTextPaint;
    private Paint mWeekTextPaint;
    private Paint mWeekBarPaint;
    private Paint mDivideLinePaint;
    private Paint mDayTextPaint;
    private Paint mSelectCirclePaint;
    private Paint mTagPaint;
    /**
     * mDayOffset is 0 to 6, the column of the 1st; mDayCount is the month length, which stays 0
     * until a month is set, and at 0 onDraw skips everything.
     */
    private int mDayOffset;
    private int mDayCount;
    /**
     * Always 6 after measuring, enough rows for any month, since offset 6 plus 31 days fills 37
     * cells.
     */
    private int mLineCount;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Indexed by day number, so index 0 is ignored and a day at or beyond the array length gets no
     * dot; an array of 32 covers every day.
     */
    private boolean[] mTagArray;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public CalendarView2(Context context) {
        this(context, null);
    }

    public CalendarView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // clearLastTouch puts the touch fields at their -1 rest value.
        initPaint();
        clearLastTouch();
    }

    /**
     * Only the day paint has no fixed color, because onDraw sets it per day for selected, weekend
     * and workday text.
     */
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
        mDivideLinePaint.setStrokeWidth(1);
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

    private void setDate(long date) {
        setDate(new Date(date));
    }

    /**
     * Returns midnight on the 1st of the shown month in the default time zone, a value that can be
     * passed to setLastMonth or setNextMonth.
     */
    public Date getDateWithYearAndMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth);
        calendar.set(Calendar.DATE, 1);// set to first day of month
        return calendar.getTime();
    }

    /**
     * param date keep only Year and Month field effect.
     */
    public void setLastMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        // Calendar.add carries across years, so January 2024 becomes December 2023.
        calendar.add(Calendar.MONTH, -1);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = 1;
        setYearMonthDay(year, month, day);
    }

    /**
     * param date keep only Year and Month field effect.
     */
    public void setNextMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        // Carries across years the same way: December 2024 becomes January 2025.
        calendar.add(Calendar.MONTH, 1);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = 1;
        setYearMonthDay(year, month, day);
    }

    /**
     * param date keep only Year and Month field effect.
     */
    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // mDay is reset to 1 whatever day the given date had.
        int day = 1;
        setYearMonthDay(year, month, day);
    }

    /**
     * Each single-field setter keeps the other two fields and recomputes the layout through
     * setYearMonthDay.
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
        // The array is kept by reference, so later changes to its contents appear only after
        // another redraw.
        this.mTagArray = tagArray;
        invalidate();
    }

    public void setYearMonthDay(int year, int month, int day) {
        this.mYear = year;
        this.mMonth = month;
        this.mDay = day;
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time and fields, so the Calendar holds exactly the 1st of the
        // month before its weekday is read.
        calendar.clear();
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth);
        calendar.set(Calendar.DATE, 1);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so a month starting on Wednesday gets
        // offset 3.
        mDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // getActualMaximum accounts for leap years, giving 29 for February 2024.
        mDayCount = calendar.getActualMaximum(Calendar.DATE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer division happens before 0.5 is added, so the width is rounded down: 1080 px
        // gives 154.
        mPerWidth = (int) (getMeasuredWidth() / 7 + 0.5f);
        mLineCount = 6;
        // The height spec is ignored, and the height is six day rows plus the week bar and month
        // row: at density 2, 6*100+60+70 = 730 px.
        int height = Day_Line_Height * mLineCount + Week_Line_Height + Month_Line_Height;
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDayCount == 0) {
            return;
        }
        int weekStartY;
        Paint.FontMetrics weekTextFontMetrics = mWeekTextPaint.getFontMetrics();
        // Offset from a row's vertical center to the text baseline, so drawing at center plus this
        // value centers the glyphs.
        weekStartY = (int) ((weekTextFontMetrics.bottom - weekTextFontMetrics.top) / 2f - weekTextFontMetrics.bottom);

        canvas.drawRect(0, 0, getMeasuredWidth(), Week_Line_Height, mWeekBarPaint);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(Week_Name_En[i], i * mPerWidth + mPerWidth / 2, weekStartY + Week_Line_Height / 2, mWeekTextPaint);
        }
        int monthStartY;
        Paint.FontMetrics monTextFontMetrics = mDayTextPaint.getFontMetrics();
        monthStartY = (int) ((monTextFontMetrics.bottom - monTextFontMetrics.top) / 2f - monTextFontMetrics.bottom);
        // x = width/14*13 is the center of the seventh column: 1080 px gives 1001, the same as
        // 6*154+77.
        canvas.drawText(Month_Name_En[mMonth], getMeasuredWidth() / 14 * 13, Week_Line_Height + Month_Line_Height / 2 + monthStartY, mMonthTextPaint);

        int minLineStartY = Week_Line_Height + Month_Line_Height;
        int lineCount = mLineCount;
        // Line i lies at the top of day row i+1. The first line spans only the last column, under
        // the month label, and the last line stops at the right edge of the column holding the
        // final day.
        for (int i = 0; i < lineCount; i++) {
            if (i == 0) {
                float stopX = getMeasuredWidth() / 7 * 6;
                canvas.drawLine(stopX, minLineStartY, getMeasuredWidth(), minLineStartY, mDivideLinePaint);
            } else if (i == lineCount - 1) {
                // (mDayCount + mDayOffset - 1) % 7 + 1 counts the columns up to the last day: 31
                // days from offset 3 give 33 % 7 + 1 = 6, ending at the Friday column.
                canvas.drawLine(0, minLineStartY + Day_Line_Height * i,
                        getMeasuredWidth() / 7 * ((mDayCount + mDayOffset - 1) % 7 + 1), minLineStartY + Day_Line_Height * i,
                        mDivideLinePaint);
            } else {
                canvas.drawLine(0, minLineStartY + Day_Line_Height * i, getMeasuredWidth(), minLineStartY + Day_Line_Height * i, mDivideLinePaint);
            }
        }
        int dayStartY;
        Paint.FontMetrics dayTextFontMetrics = mDayTextPaint.getFontMetrics();
        dayStartY = (int) ((dayTextFontMetrics.bottom - dayTextFontMetrics.top) / 2f - dayTextFontMetrics.bottom);
        for (int day = 1; day <= mDayCount; day++) {
            // With pos = day + mDayOffset, the column is pos % 7 - 1, or 6 when pos is a multiple
            // of 7, and the 1-based row is the ceiling of pos / 7. From offset 3, day 4 lands at
            // column 6, row 1, and day 5 at column 0, row 2.
            int x = (day + mDayOffset) % 7 == 0 ? 6 : ((day + mDayOffset) % 7 - 1);
            int y = (day + mDayOffset) / 7 + ((day + mDayOffset) % 7 == 0 ? 0 : 1);
            int startX = x * mPerWidth + mPerWidth / 2;
            // Vertical center of row y, half a row above its bottom edge.
            int startY = Week_Line_Height + Month_Line_Height + (Day_Line_Height * y) - Day_Line_Height / 2;
            Calendar calendar = Calendar.getInstance();
            if (mDateSelected != null) {
                calendar.clear();
                calendar.setTime(mDateSelected);
                // Any time of day in mDateSelected is ignored here.
                if (day == calendar.get(Calendar.DATE) && mMonth == calendar.get(Calendar.MONTH) && mYear == calendar.get(Calendar.YEAR)) {
                    canvas.drawCircle(startX, startY, Select_Circle_Radius, mSelectCirclePaint);
                    mDayTextPaint.setColor(Day_Selected_Text_Color);
                    canvas.drawText(day + "", startX, startY + dayStartY, mDayTextPaint);
                    // The selected day skips the weekend coloring and the tag dot.
                    continue;
                }
            }
            // The color is set again for each day because the paint is shared with the
            // selected-day text.
            if (x == 0 || x == 6) {
                mDayTextPaint.setColor(Week_Day_Text_Color);
            } else {
                mDayTextPaint.setColor(Work_Day_Text_Color);
            }
            canvas.drawText(day + "", startX, startY + dayStartY, mDayTextPaint);
            if (mTagArray != null && day < mTagArray.length && mTagArray[day]) {
                // The dot sits 10 dp below the text baseline.
                canvas.drawCircle(startX, startY + dayStartY + dp2px(10), Tag_Radius, mTagPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, taps select nothing and default View touch handling applies.
        if (mOnItemClickListener == null) {
            return super.onTouchEvent(event);
        }
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                result = false;
                // MOVE lets the parent intercept again, so a scrolling parent can take a drag,
                // while a still press stays with this view.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                mLastTouchX = (int) event.getX();
                mLastTouchY = (int) event.getY();
                selected(mLastTouchX, mLastTouchY);
                clearLastTouch();
                result = true;
                break;
            case MotionEvent.ACTION_DOWN:
                clearLastTouch();
                // Blocks parent interception from DOWN until a move occurs.
                getParent().requestDisallowInterceptTouchEvent(true);
                result = true;
                break;
            default:
                result = true;
                break;
        }
        if (result) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    private void clearLastTouch() {
        mLastTouchX = -1;
        mLastTouchY = -1;
    }

    private void selected(int x, int y) {
        int minLineStartY = Week_Line_Height + Month_Line_Height;
        int day = -1;
        for (int i = 1; i <= mDayCount; i++) {
            int cellX = (i + mDayOffset) % 7 == 0 ? 6 : ((i + mDayOffset) % 7 - 1);
            int cellY = (i + mDayOffset) / 7 + ((i + mDayOffset) % 7 == 0 ? 0 : 1);
            int startX = cellX * mPerWidth + mPerWidth / 2;
            int startY = minLineStartY + (Day_Line_Height * cellY) - Day_Line_Height / 2;
            // The hit box is a 30 dp square around each cell center; if boxes overlap, the loop
            // keeps the later day.
            if (x > startX - dp2px(15) && x < startX + dp2px(15)) {
                if (y > startY - dp2px(15) && y < startY + dp2px(15)) {
                    day = i;
                }
            }
        }
        // Taps outside every box, including the header rows, change nothing.
        if (day == -1) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        if (mDateSelected != null) {
            calendar.setTime(mDateSelected);
            calendar.get(Calendar.DATE);
            // Tapping the date that is already selected clears it and reports an empty string.
            if (day == calendar.get(Calendar.DATE) && mMonth == calendar.get(Calendar.MONTH) && mYear == calendar.get(Calendar.YEAR)) {
                mDateSelected = null;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick("");
                }
                invalidate();
                return;
            } else {
                calendar.clear();
            }
        }
        // The Calendar is cleared before these sets, so the new date is midnight of the tapped
        // day.
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth);
        calendar.set(Calendar.DATE, day);
        mDateSelected = calendar.getTime();
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(mSimpleDateFormat.format(mDateSelected));
        }
        invalidate();
    }

    public void setDateSelected(Date dateSelected) {
        // There is no redraw request here, so the highlight changes only on the next redraw, such
        // as one after a month setter.
        this.mDateSelected = dateSelected;
    }

    /**
     * include time.
     */
    public Date getDateSelected() {
        // Tapped dates carry midnight; a date given to setDateSelected keeps its own time.
        return mDateSelected;
    }

    /**
     * dp 2 px
     */
    private static int dp2px(float dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 14 dp at density 2.625 gives
        // 36.75 + 0.5, so 37.
        return (int) (dpVal * ProxyApplication.get().getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * sp 2 px
     */
    private static int sp2px(float spVal) {
        // Same rounding, but with scaledDensity, which also follows the user's font size setting.
        return (int) (spVal * ProxyApplication.get().getResources().getDisplayMetrics().scaledDensity + 0.5);
    }

    /**
     * 实现这个接口，来接收点击事件。
     */
    public interface OnItemClickListener {

        /**
         * 点击事件
         *
         * @param dateStr - yyyy-MM-dd
         */
        public void onClick(String dateStr);
    }
}
