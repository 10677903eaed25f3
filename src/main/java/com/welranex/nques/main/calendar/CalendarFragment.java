/*
 * Calendar page that lists the forums for the selected day and marks the days that have forums. A
 * month change requests forum lists for the shown month and its two neighbours, for both the
 * attended set and the all set. Each result arrives through a LiveData as a key-and-list pair and
 * is cached in one of two maps keyed by year*100+month. mCalendarForumsMap points at the map the
 * tab has chosen, and only results for that map repaint the day marks and the day list. A separate
 * upcoming stream fills or hides the upcoming section.
 */
package com.welranex.nques.main.calendar;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.Calendar;
import com.welranex.core.utils.AndroidResourcesUtils;
import com.welranex.core.utils.DateUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.event.forum.CalendarForum;
import com.welranex.nques.common.datamodel.http.dto.event.forum.CalendarForumListDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.R;
import com.welranex.nques.main.home.adapter.HomeAdapter;
import com.welranex.nques.main.home.adapter.fake.CalendarForumsFakeAdapter;
import com.welranex.nques.main.home.adapter.fake.UpcomingForumsFakeAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarFragment extends AbsCalendarFragment {


    private RecyclerView mRvHome;
    private HomeAdapter mHomeAdapter;
    private CalendarForumsFakeAdapter mCalendarForumsFakeAdapter;
    private UpcomingForumsFakeAdapter mUpcomingForumsFakeAdapter;
    private CalendarViewModel mViewModel;

    /**
     * Cache per month key. A new result replaces a month's entry whole, and entries are never
     * removed.
     */
    private Map<Integer, List<CalendarForum>> mAttendCalendarForumsMap = new HashMap<>();
    private Map<Integer, List<CalendarForum>> mAllCalendarForumsMap = new HashMap<>();
    /**
     * Points at one of the two caches, not a copy. The observers compare by reference to decide
     * whether a new result affects the screen. It starts on the attend map to match the attend
     * tab, which is selected first.
     */
    private Map<Integer, List<CalendarForum>> mCalendarForumsMap = mAttendCalendarForumsMap;

    private boolean isRequestAttend = true;

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_calendar;
    }

    @Override public void initView() {
        super.initView();

        mRvHome = getView().findViewById(R.id.rv_home);
        mRvHome.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        mHomeAdapter = new HomeAdapter(requireContext());
        // The assignments inside the call keep references to the sub-adapters so that the
        // observers can push data into them directly.
        mHomeAdapter.setCalendarForumsFakeAdapter(mCalendarForumsFakeAdapter = new CalendarForumsFakeAdapter(requireContext()))
                .setUpcomingForumsFakeAdapter(mUpcomingForumsFakeAdapter = new UpcomingForumsFakeAdapter(requireContext()))
        .complete();
        mRvHome.setAdapter(mHomeAdapter);


        // Creating content needs a login and then a completed profile. Each missing step sends the
        // user to that screen and stops.
        getView().findViewById(R.id.iv_create_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isLogin()){
                    Router.UserRouter.goLogin(requireActivity());
                    return;
                }
                if(!Utils.isCompleted()){
                    Router.UserRouter.goMakeProfile(requireActivity());
                    return;
                }
                Router.MeetRouter.goCreateMeet(requireActivity(), 1);
            }
        });

        // The upcoming section stays hidden until a non-empty upcoming list arrives.
        mUpcomingForumsFakeAdapter.hide();
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so this is the instance the activity posts the tab choice to.
        mViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(CalendarViewModel.class);
        observeEvent();
    }
    private void observeEvent() {
        mViewModel.allCalendarForumsLiveData.observe(getViewLifecycleOwner(), new Observer<Pair<Integer, CalendarForumListDto>>() {
            @Override public void onChanged(Pair<Integer, CalendarForumListDto> keyedForums) {

                // The pair's first value is used as the month key for the cache and its second
                // value supplies that month's forum list.
                int calendarKey = keyedForums.first;
                List<CalendarForum> data = keyedForums.second.getItems();
                mAllCalendarForumsMap.put(calendarKey,data);
                // The result is cached either way, but the screen repaints only while the all set
                // is shown.
                if(mCalendarForumsMap == mAllCalendarForumsMap){
                    updateSchemeCalendar();
                    updateCalendarForums();
                }

            }
        });

        mViewModel.attendCalendarForumsLiveData.observe(getViewLifecycleOwner(), new Observer<Pair<Integer, CalendarForumListDto>>() {
            @Override public void onChanged(Pair<Integer, CalendarForumListDto> keyedForums) {

                int calendarKey = keyedForums.first;
                List<CalendarForum> data = keyedForums.second.getItems();
                mAttendCalendarForumsMap.put(calendarKey,data);
                // Same rule as the all observer, applied to the attended set.
                if(mCalendarForumsMap == mAttendCalendarForumsMap){
                    updateSchemeCalendar();
                    updateCalendarForums();
                }

            }
        });


        mViewModel.isSelectToAttend.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override public void onChanged(Boolean aBoolean) {
                isRequestAttend = aBoolean;
                if(isRequestAttend){
                    mCalendarForumsMap = mAttendCalendarForumsMap;
                }else {
                    mCalendarForumsMap = mAllCalendarForumsMap;
                }
                // Re-runs the month logic for the month on show, which requests both sets again
                // for it and its neighbours. Repainting then waits for the next result delivered
                // for the chosen set.
                onMonthChange(mYear, mMonth);
            }
        });


        mViewModel.upcomingForumsLiveData.observe(getViewLifecycleOwner(), new Observer<CalendarForumListDto>() {
            @Override public void onChanged(CalendarForumListDto calendarForumListDto) {

                List<CalendarForum> items = calendarForumListDto.getItems();
                mUpcomingForumsFakeAdapter.setData(items);

                // The data is set first in both cases. An empty list then hides the section, and
                // the adapter is told to refresh.
                if(items.size() == 0){
                    mUpcomingForumsFakeAdapter.hide();
                }else {
                    mUpcomingForumsFakeAdapter.show();
                }

                mUpcomingForumsFakeAdapter.notifySelfDataSetChanged();
            }
        });
    }

    /**
     * Gathers forums for the shown month and the months on either side. January looks back to
     * December of the previous year, and December looks ahead to January of the next. For example,
     * mYear 2024 and mMonth 1 read keys 202312, 202402 and 202401.
     */
    private void updateSchemeCalendar() {
        int curYear = mYear;
        int curMonth = mMonth;


        List<CalendarForum> calendarForums = new ArrayList<>();
        int lastYear  = curYear;
        int lastMonth = curMonth - 1;
        List<CalendarForum> lastData = null;
        if(lastMonth > 0){
            lastData = mCalendarForumsMap.get(
                    createCalendarKey(lastYear, lastMonth)
            );
        }else {
            lastMonth = 12;
            lastYear = curYear - 1;
            lastData = mCalendarForumsMap.get(
                    createCalendarKey(lastYear, lastMonth)
            );
        }

        int nextYear  = curYear;
        int nextMonth = curMonth + 1;
        List<CalendarForum> nextData = null;
        if(nextMonth <= 12){
            nextData = mCalendarForumsMap.get(
                    createCalendarKey(nextYear, nextMonth)
            );
        }else {
            nextYear = curYear + 1;
            nextMonth  = 1;
            nextData = mCalendarForumsMap.get(
                    createCalendarKey(nextYear, nextMonth)
            );
        }


        List<CalendarForum> curData = mCalendarForumsMap.get(
                createCalendarKey(curYear, curMonth)
        );
        // A missing month adds nothing. The combined order is previous month, next month, then
        // current month.
        if(lastData != null){
            calendarForums.addAll(lastData);
        }
        if(nextData != null){
            calendarForums.addAll(nextData);
        }
        if(curData != null){
            calendarForums.addAll(curData);
        }


        // Old marks are cleared so that days with no forums in the current data lose their mark.
        mCalendarView.clearSchemeDate();
        int schemeColor = 0xFFB2BFC7;
        Date lastDate = null;
        Date curDate = null;
        for (CalendarForum calendarForum : calendarForums) {
            curDate = DateUtils.PARSE_SERVER_FORMAT_TIME(calendarForum.getActivityStartTime());
            if(curDate != null) {
                com.haibin.calendarview.Calendar schemeCalendar = getSchemeCalendar(curDate);
                // The colour restarts whenever the day differs from the previous item's day. Only
                // neighbouring items in the combined list are compared, so the same day split
                // across two month lists starts over.
                if (lastDate == null || !DateUtils.isSameDay(lastDate, curDate)) {
                    schemeColor = calendarForum.isIsAttendee() ?
                            AndroidResourcesUtils.getColor(R.color.ui_component_welranex_theme_color) :
                            0xFFB2BFC7;
                } else {
                    // on the same day an attended forum takes over the theme colour
                    if (calendarForum.isIsAttendee())
                        schemeColor = AndroidResourcesUtils.getColor(R.color.ui_component_welranex_theme_color);
                }
                schemeCalendar.setSchemeColor(schemeColor);
                // A scheme entry is added per forum, not per day, carrying the colour worked out
                // so far for that day.
                mCalendarView.addSchemeDate(schemeCalendar);
                lastDate = curDate;
            }

        }
    }


    /**
     * Takes the selected day's month from the cache. It keeps the forums whose start time,
     * reformatted to year-month-day, matches the selected year, month and day exactly. Start times
     * that fail to parse are skipped. A missing month yields an empty list, which is still pushed
     * along with the selected time.
     */
    private void updateCalendarForums(){
        int year = mCalendarView.getSelectedCalendar().getYear();
        int month = mCalendarView.getSelectedCalendar().getMonth();
        int day = mCalendarView.getSelectedCalendar().getDay();

        List<CalendarForum> calendarForums = mCalendarForumsMap.get(
                createCalendarKey(
                        year, month
                )
        );



        List<CalendarForum> data = new ArrayList<>();
        if(calendarForums != null) {
            for (CalendarForum calendarForum : calendarForums) {
                Date curDate = DateUtils.PARSE_SERVER_FORMAT_TIME(calendarForum.getActivityStartTime());
                if (curDate != null) {
                    String format = DateUtils.FORMAT_YYYY_MM_DD(curDate);
                    String[] dayArray = format.split("-");
                    int curYear = Integer.parseInt(dayArray[0]);
                    int curMonth = Integer.parseInt(dayArray[1]);
                    int curDay = Integer.parseInt(dayArray[2]);
                    if (curYear == year && curMonth == month && curDay == day) {
                        data.add(calendarForum);
                    }
                }

            }
        }

        mCalendarForumsFakeAdapter.setSelectTime(new Date(mCalendarView.getSelectedCalendar().getTimeInMillis()));
        mCalendarForumsFakeAdapter.setData(data);
        mCalendarForumsFakeAdapter.notifyAllDataSetChanged();

    }


    @Override
    public void onVisible() {
        super.onVisible();

        // Each time the page becomes visible, it asks for data around the selected day's time in
        // milliseconds.
        mViewModel.getPageData(mCalendarView.getSelectedCalendar().getTimeInMillis());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * The super call updates the header, mYear and mMonth first. Six requests follow: attended and
     * all, each for month, month - 1 and month + 1 as computed. For example, month 5 asks for 4, 5
     * and 6 in each set.
     */
    @Override
    public void onMonthChange(int year, int month) {
        super.onMonthChange(year, month);

        mViewModel.getCalendarForums(year, month, true);
        mViewModel.getCalendarForums(year, month - 1, true);
        mViewModel.getCalendarForums(year, month + 1, true);

        mViewModel.getCalendarForums(year, month, false);
        mViewModel.getCalendarForums(year, month - 1, false);
        mViewModel.getCalendarForums(year, month + 1, false);

    }

    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        super.onCalendarSelect(calendar, isClick);
        // The day list is rebuilt for the new day, and then the marks are redrawn for the shown
        // month.
        updateCalendarForums();
        updateSchemeCalendar();
    }

    @Override
    public void initListener() {

    }


    /**
     * Hides the base class's identical createCalendarKey. The observers store the received key as
     * given, so lookups match only when the sender used this same packing.
     */
    public static int createCalendarKey(int year, int month){
        return year * 100 + month;
    }

    @Override
    public void onChangeStatusBar() {

    }



}
