/*
 * Base calendar screen that wires the calendar view's select, month and year callbacks to itself
 * and keeps a "Mon yyyy" header in step with the shown year and month. initView finds the views,
 * seeds mYear and mMonth from the calendar's current date and registers the listeners. Subclasses
 * override the empty callbacks and read mYear and mMonth to fetch data.
 */
package com.welranex.nques.main.calendar;

import android.view.View;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.welranex.core.utils.DateUtils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.main.R;

import java.util.Date;

public abstract class AbsCalendarFragment extends BaseSSFragment implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnMonthChangeListener,
        CalendarView.OnYearChangeListener {



    private TextView mTextMonthDay;
    protected CalendarView mCalendarView;
    protected CalendarLayout mCalendarLayout;
    /**
     * The year and month (1 to 12) on show. onYearChange and onMonthChange update them, and
     * subclasses read them.
     */
    protected int mYear;
    protected int mMonth;


    /**
     * Indexed by month minus one, so month 3 gives Mar.
     */
    private static final String[] MONTH = {
            "Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"
    };


    @Override public void initView() {
        mTextMonthDay = getView().findViewById(R.id.tv_month_day);
        mCalendarView = getView().findViewById(R.id.calendarView);
        mTextMonthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the header first expands a collapsed calendar layout. Only once the
                // layout is expanded does the tap toggle the year picker, which opens at mYear.
                if (!mCalendarLayout.isExpand()) {
                    mCalendarLayout.expand();
                    return;
                }
                if (mCalendarView.isYearSelectLayoutVisible()) {
                    mCalendarView.closeYearSelectLayout();
                } else {
                    mCalendarView.showYearSelectLayout(mYear);
                }
            }
        });


        mTextMonthDay.setText(MONTH[mCalendarView.getCurMonth()-1]
                + " " +
                mCalendarView.getCurYear());
        mYear = mCalendarView.getCurYear();
        mMonth = mCalendarView.getCurMonth();
        mCalendarLayout = getView().findViewById(R.id.calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setSelectSingleMode();
    }


    /**
     * Copies a Date into the library's Calendar by formatting it as year-month-day. The three
     * hyphen-separated parts become year, month and day.
     */
    public Calendar getSchemeCalendar(Date date) {
        Calendar calendar = new Calendar() ;
        String format = DateUtils.FORMAT_YYYY_MM_DD(date);
        String[] dayArray = format.split("-");
        calendar.setYear(Integer.parseInt(dayArray[0]));
        calendar.setMonth(Integer.parseInt(dayArray[1]));
        calendar.setDay(Integer.parseInt(dayArray[2]));
        return calendar;
    }

    @Override public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override public void onCalendarSelect(Calendar calendar, boolean isClick) {

    }

    /**
     * Only the year changes here, so the header keeps the stored month.
     */
    @Override public void onYearChange(int year) {
        mTextMonthDay.setText(MONTH[mMonth-1]
                + " " +
                year);
        mYear = year;
    }

    @Override public void onMonthChange(int year, int month) {
        mTextMonthDay.setText(MONTH[month-1]
                + " " +
                year);
        mYear = year;
        mMonth = month;
    }

    /**
     * Packs year and month into one int key, e.g. 2024 and 3 give 202403. Keys stay distinct for
     * months from 0 to 99.
     */
    public static int createCalendarKey(int year, int month){
        return year * 100 + month;
    }

}
