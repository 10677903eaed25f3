/*
 * Drives the home screen: a calendar above a vertical list that HomeAdapter builds from five
 * section adapters (calendar day forums, upcoming forums, picks, a three-tab bar and the forum
 * list of the current tab), with pull-to-refresh and load-more around it. HomeViewModel results
 * reach the screen only through the LiveData observers in observeEvent, which fill the per-tab
 * lists and the month map and then push them into the sections. Month changes ask for three months
 * of calendar forums, stored under createCalendarKey, and from them the calendar marks and the
 * selected day's list are rebuilt. observeEvent, called from onActivityCreated, uses the section
 * adapters built in initView, so those must exist before it runs.
 */
package com.welranex.nques.main.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.welranex.core.ProxyApplication;
import com.welranex.core.disklrucache.DiskCacheProxy;
import com.welranex.core.utils.AndroidResourcesUtils;
import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.basic.user.AdsDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDataDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.CalendarForum;
import com.welranex.nques.common.datamodel.http.dto.event.forum.CalendarForumListDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.MainViewModel;
import com.welranex.nques.main.R;
import com.welranex.nques.main.calendar.AbsCalendarFragment;
import com.welranex.nques.main.calendar.CalendarActivity;
import com.welranex.nques.main.home.adapter.HomeAdapter;
import com.welranex.nques.main.home.adapter.fake.CalendarForumsFakeAdapter;
import com.welranex.nques.main.home.adapter.fake.MultiForumsFakeAdapter;
import com.welranex.nques.main.home.adapter.fake.MultiTabFakeAdapter;
import com.welranex.nques.main.home.adapter.fake.PickForumsFakeAdapter;
import com.welranex.nques.main.home.adapter.fake.UpcomingForumsFakeAdapter;
import com.welranex.nques.main.notify.WrapNoticeActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeFragment extends AbsCalendarFragment {

    /**
     * Obtained in onActivityCreated from the activity's ViewModelProvider, so it is shared with
     * anything else scoped to the same activity.
     */
    private HomeViewModel mViewModel;
    private MainViewModel mMainViewModel;
    /**
     * Calendar forums per month, keyed by createCalendarKey(year, month); a new result for a key
     * replaces the old list.
     */
    private Map<Integer, List<CalendarForum>> mCalendarForumsMap = new HashMap<>();
    private RecyclerView mRvHome;
    private SmartRefreshLayout mSmartRefreshLayout;
    private HomeAdapter mHomeAdapter;
    private CalendarForumsFakeAdapter mCalendarForumsFakeAdapter;
    private UpcomingForumsFakeAdapter mUpcomingForumsFakeAdapter;
    private PickForumsFakeAdapter mPickForumsFakeAdapter;
    private MultiTabFakeAdapter mMultiTabFakeAdapter;
    private MultiForumsFakeAdapter mMultiForumsFakeAdapter;
    /**
     * Per-tab caches for tabs 0, 1 and 2; they live across tab switches, so switching back to a
     * filled tab reuses them without a request.
     */
    private List<EventsDto> mNewestEvents = new ArrayList<>();
    private List<EventsDto> mRecommendEvents = new ArrayList<>();
    private List<EventsDto> mTcciEvents = new ArrayList<>();
    /**
     * Time of the last onStop; 0 means no stop recorded since the last day-change check in
     * onStart.
     */
    private long lastRunningTime = 0;

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_home;
    }

    @Override
    public void initView() {
        // mCalendarView and mCalendarLayout used below are inherited fields.
        super.initView();

        mRvHome = getView().findViewById(R.id.rv_home);
        mSmartRefreshLayout = getView().findViewById(R.id.refresh_layout);
        mRvHome.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        // With no item animator, the full-list notify calls made by the sections redraw without
        // change animations.
        mRvHome.setItemAnimator(null);

        mHomeAdapter = new HomeAdapter(requireContext());
        // The scroll listener below sums the first four sections' counts to find the tab bar's
        // position, so it relies on the calendar, upcoming, picks and tab sections coming before
        // the forum list.
        mHomeAdapter
                .setCalendarForumsFakeAdapter(mCalendarForumsFakeAdapter = new CalendarForumsFakeAdapter(requireContext()))
                .setUpcomingForumsFakeAdapter(mUpcomingForumsFakeAdapter = new UpcomingForumsFakeAdapter(requireContext()))
                .setEditorPicksFakeAdapter(mPickForumsFakeAdapter = new PickForumsFakeAdapter(requireContext()))
                .setMultiTabFakeAdapter(mMultiTabFakeAdapter = new MultiTabFakeAdapter(requireContext()))
                .setMultiForumsFakeAdapter(mMultiForumsFakeAdapter = new MultiForumsFakeAdapter(requireContext()))
                .complete();

        mRvHome.setAdapter(mHomeAdapter);

        // All sections except the calendar one start hidden and are shown by the observers once
        // data arrives.
        mUpcomingForumsFakeAdapter.hide();
        mPickForumsFakeAdapter.hide();
        mMultiTabFakeAdapter.hide();
        mMultiForumsFakeAdapter.hide();

        // Pull-to-refresh works only in month view; switching to week view turns it off and ends
        // any refresh in progress.
        mCalendarView.setOnViewChangeListener(new CalendarView.OnViewChangeListener() {
            @Override
            public void onViewChange(boolean isMonthView) {
                if (isMonthView) {
                    mSmartRefreshLayout.setEnableRefresh(true);
                } else {
                    mSmartRefreshLayout.setEnableRefresh(false);
                    mSmartRefreshLayout.finishRefresh();
                }
            }
        });


        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reloads page data for the selected day; the spinner is closed at once instead of
                // waiting for the results, which arrive through the observers.
                mViewModel.getPageData(mCalendarView.getSelectedCalendar().getTimeInMillis());
                mSmartRefreshLayout.finishRefresh();
            }
        });


        // Sticky copy of the meet tab bar, shown once the list scrolls past the in-list tab bar
        View group_meet_tab = getView().findViewById(R.id.group_meet_tab);
        mMultiTabFakeAdapter.setExternalSameView(group_meet_tab);
        mRvHome.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                // The threshold is the position of the last row before the forum list, i.e. the
                // in-list tab bar; for example counts 1, 0, 1, 1 give 1+0+1+1-1 = 2, so the sticky
                // tab bar appears once the first visible row is at position 2 or later. It stays
                // hidden while the calendar, picks or tab section is empty; the upcoming section
                // may be empty.
                if (first >= mCalendarForumsFakeAdapter.getItemCount()
                        + mUpcomingForumsFakeAdapter.getItemCount()
                        + mPickForumsFakeAdapter.getItemCount()
                        + mMultiTabFakeAdapter.getItemCount() - 1) {
                    if (
                            mCalendarForumsFakeAdapter.getItemCount() == 0
                                    || mPickForumsFakeAdapter.getItemCount() == 0
                                    || mMultiTabFakeAdapter.getItemCount() == 0
                    ) {
                        group_meet_tab.setVisibility(View.GONE);
                    } else {
                        group_meet_tab.setVisibility(View.VISIBLE);
                    }
                } else {
                    group_meet_tab.setVisibility(View.GONE);
                }
            }
        });

        // A user who is not logged in goes to login, a logged-in user with an incomplete profile
        // goes to profile setup, and only then does the create screen open, with the argument 1.
        getView().findViewById(R.id.iv_create_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isLogin()) {
                    Router.UserRouter.goLogin(requireActivity());
                } else {
                    if (!Utils.isCompleted()) {
                        Router.UserRouter.goMakeProfile(requireActivity());
                    } else {
                        Router.MeetRouter.goCreateMeet(requireActivity(), 1);
                    }
                }
            }
        });

        // Runs on each layout pass until the calendar layout reports it is not expanded; it then
        // shows the layout and removes itself, so this happens once.
        mCalendarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!mCalendarLayout.isExpand()) {
                    mCalendarLayout.setVisibility(View.VISIBLE);
                    mCalendarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Kept invisible until the layout listener above finds it collapsed.
        mCalendarLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initListener() {
        mMultiTabFakeAdapter.setOnTabChangedListener(new MultiTabFakeAdapter.OnTabChangedListener() {
            @Override
            public void onChanged(int tabType) {
                onChangeMeetTabType(tabType);
            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The tab index selects the list type, and the forum section's current item count
                // is sent as the offset, so the next page follows the rows already shown; any
                // other index requests nothing.
                int tabType = mMultiTabFakeAdapter.getCurrentTabIndex();
                switch (tabType) {
                    case 0:                     // 最新活动
                        mViewModel.loadMoreForumByType(HomeViewModel.NEWEST_TYPE, mMultiForumsFakeAdapter.getItemCount());
                        break;
                    case 1:                     // 推荐活动
                        mViewModel.loadMoreForumByType(HomeViewModel.RECOMMEND_TYPE, mMultiForumsFakeAdapter.getItemCount());
                        break;
                    case 2:
                        mViewModel.loadMoreForumByType(HomeViewModel.TCCI_TYPE, mMultiForumsFakeAdapter.getItemCount());
                        break;
                    default:
                        break;
                }
            }
        });

        getView().findViewById(R.id.view_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.SearchRouter.goToSearchHome(requireActivity());
            }
        });

        getView().findViewById(R.id.view_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), CalendarActivity.class);
                startActivity(intent);
            }
        });

        getView().findViewById(R.id.view_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), WrapNoticeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // NewInstanceFactory with the activity as owner gives one instance per activity;
        // MainViewModel is shared the same way and supplies the unread count.
        mViewModel =
                new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(
                        HomeViewModel.class);
        mMainViewModel =
                new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(MainViewModel.class);
        // Called here because the observers are bound to getViewLifecycleOwner, which needs the
        // view to exist.
        observeEvent();
    }

    /**
     * MeetTab切换
     */
    private void onChangeMeetTabType(int tabType) {
        // Ends any load-more still pending from the previous tab, since its results would belong
        // to that tab.
        mSmartRefreshLayout.finishLoadMore();
        switch (tabType) {
            case 0:                     // 最新活动
                // An empty cache starts a first-page request; the matching observer fills the list
                // and shows it only if this tab is still current.
                if (mNewestEvents.size() == 0) {
                    mViewModel.refreshForumByType(HomeViewModel.NEWEST_TYPE);
                } else {
                    mMultiForumsFakeAdapter.setForums(mNewestEvents);
                    mMultiForumsFakeAdapter.notifyAllDataSetChanged();
                }
                break;
            case 1:                     // 推荐活动
                if (mRecommendEvents.size() == 0) {
                    mViewModel.refreshForumByType(HomeViewModel.RECOMMEND_TYPE);
                } else {
                    mMultiForumsFakeAdapter.setForums(mRecommendEvents);
                    mMultiForumsFakeAdapter.notifyAllDataSetChanged();
                }
                break;
            case 2:
                if (mTcciEvents.size() == 0) {
                    mViewModel.refreshForumByType(HomeViewModel.TCCI_TYPE);
                } else {
                    mMultiForumsFakeAdapter.setForums(mTcciEvents);
                    mMultiForumsFakeAdapter.notifyAllDataSetChanged();
                }

                break;
            default:
                break;
        }
    }

    private void observeEvent() {
        mViewModel.calendarForumsLiveData.observe(getViewLifecycleOwner(),
                pair -> {
                    // The key is the month key the result belongs to; storing it and then
                    // redrawing keeps the marks and the day list in step with every month that has
                    // arrived.
                    int key = pair.first;
                    CalendarForumListDto dto = pair.second;
                    List<CalendarForum> forums = dto.getItems();
                    mCalendarForumsMap.put(key, forums);
                    updateSchemeCalendar();
                    updateCalendarForums();
                });

        // Upcoming items feed both the upcoming section and the calendar section.
        mViewModel.upcomingForumsLiveData.observe(getViewLifecycleOwner(), dto -> {
            List<CalendarForum> items = dto.getItems();
            mUpcomingForumsFakeAdapter.setData(items);
            if (items.size() == 0) {
                mUpcomingForumsFakeAdapter.hide();
            } else {
                mUpcomingForumsFakeAdapter.show();
            }
            // Showing or hiding changes the list's item count, so the whole list is refreshed.
            mUpcomingForumsFakeAdapter.notifyAllDataSetChanged();

            mCalendarForumsFakeAdapter.setUpcomingForumsData(items);
            mCalendarForumsFakeAdapter.notifySelfDataSetChanged();
        });

        mViewModel.pickForumsLiveData.observe(getViewLifecycleOwner(), (AdsDto dto) -> {
            List<AdsDto.ItemsDto> items = dto.getItems();
            Iterator<AdsDto.ItemsDto> iterator = items.iterator();
            while (iterator.hasNext()) {
                AdsDto.ItemsDto next = iterator.next();
                // Keeps only ads whose visible window contains now, both ends inclusive; a start
                // or end time that does not parse counts as open, so an ad with neither time is
                // always kept. Removal changes the list held by the DTO.
                Date startDate = DateUtils.PARSE_SERVER_FORMAT_TIME(next.getStartVisibleTime());
                Date endDate = DateUtils.PARSE_SERVER_FORMAT_TIME(next.getEndVisibleTime());
                long startTime = startDate == null ? Long.MIN_VALUE : startDate.getTime();
                long endTime = endDate == null ? Long.MAX_VALUE : endDate.getTime();
                long currentTime = System.currentTimeMillis();
                if (!(currentTime >= startTime && currentTime <= endTime)) {
                    iterator.remove();
                }
            }
            // The section is shown only when at least one ad survives the filter.
            if (items.size() > 0) {
                mPickForumsFakeAdapter.show();
            } else {
                mPickForumsFakeAdapter.hide();
            }
            mPickForumsFakeAdapter.setData(items);
            mPickForumsFakeAdapter.notifyAllDataSetChanged();
        });

        // Only newest-tab results show the tab bar and forum sections and turn on load-more;
        // recommend and TCCI results alone do not reveal them.
        mViewModel.newestForumsLiveData.observe(getViewLifecycleOwner(), (pair -> {
            mMultiTabFakeAdapter.show();
            mMultiForumsFakeAdapter.show();
            mSmartRefreshLayout.setEnableLoadMore(true);
            mSmartRefreshLayout.finishLoadMore();
            // pair.first tells whether this is a further page: false replaces the cache, true
            // appends to it.
            boolean isLoadMore = pair.first;
            EventsDataDto dto = pair.second;
            if (!isLoadMore) {
                mNewestEvents.clear();
            }
            mNewestEvents.addAll(dto.getItems());
            // The cache is always updated, but the section changes only if its tab is the current
            // one.
            if (mMultiTabFakeAdapter.getCurrentTabIndex() == 0) {
                mMultiForumsFakeAdapter.setForums(mNewestEvents);
                mMultiForumsFakeAdapter.notifyAllDataSetChanged();
            }
        }));

        mViewModel.recommendForumsLiveData.observe(getViewLifecycleOwner(), (pair -> {
            mSmartRefreshLayout.finishLoadMore();
            boolean isLoadMore = pair.first;
            EventsDataDto dto = pair.second;
            if (!isLoadMore) {
                mRecommendEvents.clear();
            }
            mRecommendEvents.addAll(dto.getItems());
            if (mMultiTabFakeAdapter.getCurrentTabIndex() == 1) {
                mMultiForumsFakeAdapter.setForums(mRecommendEvents);
                mHomeAdapter.notifyDataSetChanged();
            }
        }));

        mViewModel.tcciForumsLiveData.observe(getViewLifecycleOwner(), (pair -> {
            mSmartRefreshLayout.finishLoadMore();
            boolean isLoadMore = pair.first;
            EventsDataDto dto = pair.second;
            if (!isLoadMore) {
                mTcciEvents.clear();
            }
            mTcciEvents.addAll(dto.getItems());
            if (mMultiTabFakeAdapter.getCurrentTabIndex() == 2) {
                mMultiForumsFakeAdapter.setForums(mTcciEvents);
                mMultiForumsFakeAdapter.notifyAllDataSetChanged();
            }
        }));
        // Badge rule: 0 or less hides the badge's parent and clears the text, 1 to 99 shows the
        // number, and 100 or more shows "···"; for example 150 shows "···".
        mMainViewModel.unreadMsgCount.observe(getViewLifecycleOwner(), (msgNum) -> {
            TextView tvNum = getView().findViewById(R.id.tv_tab_unread_num);
            if (msgNum <= 0) {
                ViewUtils.hideParent(tvNum);
                tvNum.setText("");
            } else {
                ViewUtils.showParent(tvNum);
                if (msgNum >= 1 && msgNum < 100) {
                    tvNum.setText("" + msgNum);
                } else {
                    tvNum.setText("···");
                }
            }
        });

        // Before any network result arrives, each empty tab cache is filled from the disk cache
        // key made of HomeViewModel's class name plus "/meet/" and the tab index; a null or empty
        // string, or JSON that parses to null, leaves the list empty.
        if (mNewestEvents.size() == 0) {
            String cacheKey =
                    HomeViewModel.class.getName() + "/meet/0";
            String eventsCache = DiskCacheProxy.getInstance(ProxyApplication.get()).readStringCache(cacheKey);
            if (eventsCache != null && eventsCache.length() > 0) {
                EventsDataDto eventsDataDto =
                        new Gson().fromJson(eventsCache, EventsDataDto.class);
                if (eventsDataDto != null) {
                    mNewestEvents.addAll(eventsDataDto.getItems());
                }
            }
        }
        if (mRecommendEvents.size() == 0) {
            String cacheKey =
                    HomeViewModel.class.getName() + "/meet/1";
            String eventsCache = DiskCacheProxy.getInstance(ProxyApplication.get()).readStringCache(cacheKey);
            if (eventsCache != null && eventsCache.length() > 0) {
                EventsDataDto eventsDataDto =
                        new Gson().fromJson(eventsCache, EventsDataDto.class);
                if (eventsDataDto != null) {
                    mRecommendEvents.addAll(eventsDataDto.getItems());
                }
            }
        }

        if (mTcciEvents.size() == 0) {
            String cacheKey =
                    HomeViewModel.class.getName() + "/meet/2";
            String eventsCache = DiskCacheProxy.getInstance(ProxyApplication.get()).readStringCache(cacheKey);
            if (eventsCache != null && eventsCache.length() > 0) {
                EventsDataDto eventsDataDto =
                        new Gson().fromJson(eventsCache, EventsDataDto.class);
                if (eventsDataDto != null) {
                    mTcciEvents.addAll(eventsDataDto.getItems());
                }
            }
        }
        // Hands the current tab's list to the forum section so cached content is available at
        // once.
        if (mMultiTabFakeAdapter.getCurrentTabIndex() == 0) {
            mMultiForumsFakeAdapter.setForums(mNewestEvents);
        }

        if (mMultiTabFakeAdapter.getCurrentTabIndex() == 1) {
            mMultiForumsFakeAdapter.setForums(mRecommendEvents);
        }

        if (mMultiTabFakeAdapter.getCurrentTabIndex() == 2) {
            mMultiForumsFakeAdapter.setForums(mTcciEvents);
        }

        // The tab bar and forum sections are shown here only when the current tab has cached
        // items; otherwise they wait for the newest observer.
        if (mMultiForumsFakeAdapter.getForums() != null
                && mMultiForumsFakeAdapter.getForums().size() > 0) {
            mMultiTabFakeAdapter.show();
            mMultiForumsFakeAdapter.show();
        }
        // A failed load-more only closes the spinner; the lists are left as they were.
        mViewModel.loadMoreFailure.observe(getViewLifecycleOwner(), throwable -> {
            mSmartRefreshLayout.finishLoadMore();
        });
    }

    /**
     * 根据当前视图选择日期更新日程标记
     */
    private void updateSchemeCalendar() {
        // mYear and mMonth are inherited fields holding the month the calendar shows.
        int year = this.mYear;
        int month = this.mMonth;
        List<CalendarForum> lastForums = null;
        // Wraps across years: for month 1 the previous month is month 12 of the year before, and
        // for month 12 the next is month 1 of the year after.
        if (month - 1 > 0) {
            lastForums = mCalendarForumsMap.get(createCalendarKey(year, month - 1));
        } else {
            lastForums = mCalendarForumsMap.get(createCalendarKey(year - 1, 12));    // 上一个月
        }
        List<CalendarForum> nextForums = null;
        if (month + 1 <= 12) {
            nextForums = mCalendarForumsMap.get(createCalendarKey(year, month + 1));    // 下一个月
        } else {
            nextForums = mCalendarForumsMap.get(createCalendarKey(year + 1, 1));    // 下一个月
        }
        List<CalendarForum> thisForums = mCalendarForumsMap.get(createCalendarKey(year, month));       // 当月的
        // Forums are gathered in the order previous, next, current; any month not yet loaded is
        // skipped.
        List<CalendarForum> allForums = new ArrayList<>();
        if (lastForums != null) {
            allForums.addAll(lastForums);     // 上个月添加到总集
        }
        if (nextForums != null) {
            allForums.addAll(nextForums);     // 下个月添加到总集
        }
        if (thisForums != null) {
            allForums.addAll(thisForums);   // 当月的添加到总集
        }

        // Marks are cleared first, so months no longer in the three-month window lose their marks.
        mCalendarView.clearSchemeDate();
        int schemaColor = Color.parseColor("#B2BFC7");
        Date lastDate = null;
        for (CalendarForum forum : allForums) {
            Date currentDate = DateUtils.PARSE_SERVER_FORMAT_TIME(forum.getActivityStartTime());
            if (currentDate != null) {
                Calendar calendar = getSchemeCalendar(currentDate);
                // The colour resets to grey only when a forum's day differs from the day of the
                // one before it in the list; on consecutive same-day forums, an attendee forum
                // turns the colour to the theme colour and later non-attendee forums of that day
                // keep it. For example an attendee forum then a non-attendee forum on one day both
                // get the theme colour, while the reverse order gives grey then theme. Only
                // neighbours in list order are compared.
                if (lastDate == null || !DateUtils.isSameDay(lastDate, currentDate)) {
                    if (forum.isIsAttendee()) {
                        schemaColor =
                                AndroidResourcesUtils.getColor(R.color.ui_component_welranex_theme_color);
                    } else {
                        schemaColor = Color.parseColor("#B2BFC7");  // 默认灰色
                    }
                } else {
                    if (forum.isIsAttendee()) {
                        schemaColor =
                                AndroidResourcesUtils.getColor(R.color.ui_component_welranex_theme_color);
                    }
                }
                calendar.setSchemeColor(schemaColor);
                mCalendarView.addSchemeDate(calendar);
                // Set only for forums whose start time parsed, so unparsed entries do not break a
                // same-day run.
                lastDate = currentDate;
            }
        }
    }

    /**
     * 更新日期对应的条目数据
     */
    private void updateCalendarForums() {
        // Only the selected month's list is searched, and nothing else is, since a forum's start
        // day lies in the month of its key.
        int selectYear = mCalendarView.getSelectedCalendar().getYear();
        int selectMonth = mCalendarView.getSelectedCalendar().getMonth();
        int selectDay = mCalendarView.getSelectedCalendar().getDay();
        List<CalendarForum> forums = mCalendarForumsMap.get(createCalendarKey(selectYear, selectMonth));
        List<CalendarForum> targetForums = new ArrayList<>();
        if (forums != null) {
            for (CalendarForum f : forums) {
                Date currentDate = DateUtils.PARSE_SERVER_FORMAT_TIME(f.getActivityStartTime());
                if (currentDate != null) {
                    // The start time is formatted and split on "-", so the formatted string must
                    // give year, month and day as three numeric parts in that order, or parseInt
                    // fails.
                    String[] dayString =
                            DateUtils.FORMAT_YYYY_MM_DD(currentDate).split("-");
                    int y = Integer.parseInt(dayString[0]);
                    int m = Integer.parseInt(dayString[1]);
                    int d = Integer.parseInt(dayString[2]);
                    if (y == selectYear && m == selectMonth && d == selectDay) {
                        targetForums.add(f);
                    }
                }
            }
        }
        // The section always gets the selected time, and an empty list when the month is not
        // loaded or no forum starts that day.
        mCalendarForumsFakeAdapter.setSelectTime(new Date(mCalendarView.getSelectedCalendar().getTimeInMillis()));
        mCalendarForumsFakeAdapter.setData(targetForums);
        mCalendarForumsFakeAdapter.notifyAllDataSetChanged();
    }


    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads page data for the selected day each time the fragment becomes visible.
        mViewModel.getPageData(mCalendarView.getSelectedCalendar().getTimeInMillis());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onChangeStatusBar() {
        //状态栏
        Utils.setImmersionBar(getActivity());
        // ORs in the light status bar flag so the flags already set on the decor view are kept.
        int vis = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        getActivity().getWindow().getDecorView().setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Pads the root by the status bar height and moves the background up by the same amount,
        // so content sits below the status bar while the background reaches under it.
        getView().setPadding(0, ImmersionBar.getStatusBarHeight(requireActivity()), 0, 0);
        getView().findViewById(R.id.home_bg).setTranslationY(ImmersionBar.getStatusBarHeight(requireActivity()) * -1);
    }

    @Override
    public void onMonthChange(int year, int month) {
        super.onMonthChange(year, month);
        // Requests the shown month and its two neighbours; month - 1 and month + 1 are passed
        // unadjusted, so for month 1 the previous request uses month 0 and for month 12 the next
        // uses month 13.
        mViewModel.getCalendarForums(year, month);  // 拉取对应月份日程数据
        mViewModel.getCalendarForums(year, month - 1);
        mViewModel.getCalendarForums(year, month + 1);
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        super.onCalendarSelect(calendar, isClick);
        // The day list is rebuilt before the marks; both read mCalendarForumsMap and do not depend
        // on each other.
        updateCalendarForums();
        updateSchemeCalendar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the calendar day changed while stopped, for example a stop late in the evening and a
        // start after midnight, the calendar's current date is updated and it scrolls back to
        // today; resetting to 0 makes this happen once per stop.
        if (lastRunningTime > 0 && !DateUtils.isSameDay(new Date(lastRunningTime), new Date(System.currentTimeMillis()))) {
            lastRunningTime = 0;
            mCalendarView.updateCurrentDate();
            mCalendarView.scrollToCurrent();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        lastRunningTime = System.currentTimeMillis();
    }

    /**
     * The month fills the last two digits: year 1999 with month 12 gives 199912, and month 1 of
     * the next year gives 200001, so months 1 to 12 never collide across years.
     */
    public static int createCalendarKey(int year, int month) {
        return year * 100 + month;
    }
}
