/*
 * Loads the data behind the home screen and exposes it to observers through one LiveData field per
 * section. Each loader first emits any copy stored in the disk cache under a key built from this
 * class name, then asks the server and emits the fresh result. A successful reply overwrites that
 * cache entry. getPageData starts all loads at once: three calendar months, the upcoming list, the
 * top banner, and the first page of each of the three forum lists. Later pages come from
 * loadMoreForumByType, and a time stamp lets only the latest such request deliver a successful
 * page.
 */
package com.welranex.nques.main.home;

import android.os.SystemClock;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.welranex.core.ProxyApplication;
import com.welranex.core.disklrucache.DiskCacheProxy;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.DateUtils;
import com.welranex.nques.common.datamodel.DataModelFactory;
import com.welranex.nques.common.datamodel.http.dto.basic.user.AdsDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDataDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.CalendarForumListDto;
import com.welranex.nques.common.datamodel.http.protocol.IBasicHttpProtocol;
import com.welranex.nques.common.datamodel.http.protocol.IEventHttpProtocol;

import java.util.Calendar;
import java.util.Date;

public class HomeViewModel extends ViewModel {

    /**
     * Type codes pick which endpoint is called and which LiveData receives the page, and form the
     * last part of the "/meet/" cache key.
     */
    public static final int NEWEST_TYPE = 0;
    public static final int RECOMMEND_TYPE = 1;
    public static final int TCCI_TYPE = 2;

    /**
     * All three calendar months share this field, so each value carries the month key from
     * HomeFragment.createCalendarKey next to its data.
     */
    public final MutableLiveData<Pair<Integer, CalendarForumListDto>> calendarForumsLiveData = new MutableLiveData<>();
    public final MutableLiveData<CalendarForumListDto> upcomingForumsLiveData = new MutableLiveData<>();
    public final MutableLiveData<AdsDto> pickForumsLiveData = new MutableLiveData<>();
    /**
     * In these three pairs, false marks a first page from refreshForumByType and true marks an
     * extra page from loadMoreForumByType.
     */
    public final MutableLiveData<Pair<Boolean, EventsDataDto>> newestForumsLiveData = new MutableLiveData<>();
    public final MutableLiveData<Pair<Boolean, EventsDataDto>> recommendForumsLiveData = new MutableLiveData<>();
    public final MutableLiveData<Pair<Boolean, EventsDataDto>> tcciForumsLiveData = new MutableLiveData<>();
    public final MutableLiveData<Throwable> loadMoreFailure = new MutableLiveData<>();

    private final IEventHttpProtocol iEventHttpProtocol = DataModelFactory.getHttpProtocol(IEventHttpProtocol.class);
    private final IBasicHttpProtocol iBasicHttpProtocol = DataModelFactory.getHttpProtocol(IBasicHttpProtocol.class);

    private static final int PageSize = 30;

    /**
     * Elapsed-realtime stamp of the most recent load-more call for any type; callbacks compare
     * their own stamp against it.
     */
    private long mMultiForumRequestTime;

    /**
     * Calendar months are zero-based, hence the +1. A time in January 2024 gives month 1, so the
     * calls cover 2024/1, 2024/0 (wrapped to 2023/12) and 2024/2. Because getCalendarForums uses
     * setValue, this must be called on the main thread.
     */
    public void getPageData(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(new Date(time));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        getCalendarForums(year, month);
        getCalendarForums(year, month - 1);
        getCalendarForums(year, month + 1);
        getUpcomingForums();
        getPickForums();
        refreshForumByType(NEWEST_TYPE);
        refreshForumByType(RECOMMEND_TYPE);
        refreshForumByType(TCCI_TYPE);
    }

    /**
     * Accepts month from 0 to 13, where 0 and 13 roll into the neighbouring year. Year and month
     * are joined without a separator in the cache key, so 2024/3 reads the entry "2024" + "3" =
     * "20243".
     */
    public void getCalendarForums(int year, int month) {
        if (month == 0) {
            month = 12;
            year--;
        } else if (month == 13) {
            month = 1;
            year++;
        }
        DiskCacheProxy diskCacheProxy = DiskCacheProxy.getInstance(ProxyApplication.get());
        String cacheBean = diskCacheProxy.readStringCache(HomeViewModel.class.getName() + "/calendar/" + year + month);
        if (cacheBean != null && cacheBean.length() > 0) {
            CalendarForumListDto dto = new Gson().fromJson(cacheBean, CalendarForumListDto.class);
            if (dto != null) {
                // The cached month is shown right away; the network result for the same key
                // replaces it when it arrives.
                calendarForumsLiveData.setValue(Pair.create(HomeFragment.createCalendarKey(year, month), dto));
            }
        }
        String[] calendarTimes = getStartAndEndUtcFormatTimeByCurrentYearMonth(year, month);
        // The wrapped year and month are copied into effectively final locals so the anonymous
        // callback can capture them.
        int finalYear = year, finalMonth = month;
        iEventHttpProtocol.get_calendar_forum(null, calendarTimes[0], calendarTimes[1],
                null, 0, 999, null, new ModelProxy.Response<CalendarForumListDto>() {
                    @Override
                    public void onError(Throwable error) {

                    }

                    @Override
                    public void onSuccessful(CalendarForumListDto calendarForumListDto) {
                        diskCacheProxy.writeCache(HomeViewModel.class.getName() + "/calendar/" + finalYear + finalMonth, new Gson().toJson(calendarForumListDto));
                        // Callbacks arrive on the main thread; setValue hands on each month, where
                        // posts arriving together would overwrite each other.
                        calendarForumsLiveData.setValue(Pair.create(HomeFragment.createCalendarKey(finalYear, finalMonth), calendarForumListDto));
                    }
                });
    }

    public void getUpcomingForums() {
        // The current moment, formatted in UTC to milliseconds, serves both as the request bound
        // and as the suffix of the cache key read and written in this call.
        String utcJoinTimeGT = DateUtils.UTC_TIME_ZONE_FORMAT(new Date(), DateUtils.SDF_YYYY_MM_DD_T_HH_MM_SS_SSS);
        DiskCacheProxy diskCacheProxy = DiskCacheProxy.getInstance(ProxyApplication.get());
        String forum = diskCacheProxy.readStringCache(HomeViewModel.class.getName() + "/upcoming/" + utcJoinTimeGT);
        if (forum != null && forum.length() > 0) {
            CalendarForumListDto dto = new Gson().fromJson(forum, CalendarForumListDto.class);
            if (dto != null) {
                // postValue, unlike setValue, may be called from any thread; the posted value
                // reaches observers later on the main thread.
                upcomingForumsLiveData.postValue(dto);
            }
        }
        iEventHttpProtocol.get_upcoming_forum(null, utcJoinTimeGT, null, 0, 1, true,
                new ModelProxy.Response<CalendarForumListDto>() {
                    @Override
                    public void onError(Throwable error) {

                    }

                    @Override
                    public void onSuccessful(CalendarForumListDto calendarForumListDto) {
                        diskCacheProxy.writeCache(HomeViewModel.class.getName() + "/upcoming/" + utcJoinTimeGT, new Gson().toJson(calendarForumListDto));
                        upcomingForumsLiveData.postValue(calendarForumListDto);
                    }
                });
    }

    public void getPickForums() {
        DiskCacheProxy diskCacheProxy = DiskCacheProxy.getInstance(ProxyApplication.get());
        String ads = diskCacheProxy.readStringCache(HomeViewModel.class.getName() + "/pick");
        if (ads != null && ads.length() > 0) {
            AdsDto dto = new Gson().fromJson(ads, AdsDto.class);
            if (dto != null) {
                pickForumsLiveData.postValue(dto);
            }
        }
        iBasicHttpProtocol.get_ad("HomeTopBanner", new ModelProxy.Response<AdsDto>() {
            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onSuccessful(AdsDto adsDto) {
                // Only a reply with at least one item is cached and posted. A null or empty reply
                // clears the cache, but a banner already posted from the cache above stays on
                // screen.
                if (adsDto != null && adsDto.getItems() != null && adsDto.getItems().size() != 0) {
                    diskCacheProxy.writeCache(HomeViewModel.class.getName() + "/pick", new Gson().toJson(adsDto));
                    pickForumsLiveData.postValue(adsDto);
                } else {
                    diskCacheProxy.clearCache(HomeViewModel.class.getName() + "/pick");
                }
            }
        });
    }

    /**
     * Always fetches offset 0 with PageSize items. isTcci is true only for TCCI_TYPE and null for
     * the other two types. NEWEST_TYPE and TCCI_TYPE share get_forums and differ only in that
     * flag. Any other type value still writes the cache but posts nothing.
     */
    public void refreshForumByType(int type) {
        DiskCacheProxy diskCacheProxy = DiskCacheProxy.getInstance(ProxyApplication.get());
        Boolean isTcci = type == TCCI_TYPE ? true : null;
        ModelProxy.Response<EventsDataDto> callback = new ModelProxy.Response<EventsDataDto>() {
            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onSuccessful(EventsDataDto eventsDataDto) {
                diskCacheProxy.writeCache(HomeViewModel.class.getName() + "/meet/" + type, new Gson().toJson(eventsDataDto));
                if (type == NEWEST_TYPE) {
                    newestForumsLiveData.postValue(Pair.create(false, eventsDataDto));
                } else if (type == RECOMMEND_TYPE) {
                    recommendForumsLiveData.postValue(Pair.create(false, eventsDataDto));
                } else if (type == TCCI_TYPE) {
                    tcciForumsLiveData.postValue(Pair.create(false, eventsDataDto));
                }
            }
        };
        if (type == RECOMMEND_TYPE) {
            iEventHttpProtocol.get_recommend_forums(0, PageSize, isTcci, callback);
        } else iEventHttpProtocol.get_forums(0, PageSize, isTcci, callback);
    }

    /**
     * offset is passed to the server unchanged, so the caller supplies how many items it already
     * holds.
     */
    public void loadMoreForumByType(int type, int offset) {
        Boolean isTcci = type == TCCI_TYPE ? true : null;
        // Stamping the shared field here supersedes any earlier load-more still in flight,
        // whatever its type.
        long timeFlag = mMultiForumRequestTime = SystemClock.elapsedRealtime();
        ModelProxy.Response<EventsDataDto> callback = new ModelProxy.Response<EventsDataDto>() {
            @Override
            public void onError(Throwable error) {
                // Failures are posted without checking the stamp, so an error from a superseded
                // request still reaches loadMoreFailure.
                loadMoreFailure.postValue(error);
            }

            @Override
            public void onSuccessful(EventsDataDto eventsDataDto) {
                // Drops the page if another load-more started after this one. Example: requests
                // stamped 1000 then 1200; when the first reply arrives the field reads 1200, so
                // the reply is ignored.
                if (timeFlag != mMultiForumRequestTime) return;
                if (type == NEWEST_TYPE) {
                    newestForumsLiveData.postValue(Pair.create(true, eventsDataDto));
                } else if (type == RECOMMEND_TYPE) {
                    recommendForumsLiveData.postValue(Pair.create(true, eventsDataDto));
                } else if (type == TCCI_TYPE) {
                    tcciForumsLiveData.postValue(Pair.create(true, eventsDataDto));
                }
            }
        };
        if (type == RECOMMEND_TYPE) {
            iEventHttpProtocol.get_recommend_forums(offset, PageSize, isTcci, callback);
        } else iEventHttpProtocol.get_forums(offset, PageSize, isTcci, callback);
    }

    /**
     * month is one-based. The bounds are built in the device's local zone and then formatted in
     * UTC. For 2024 and month 2, getActualMaximum gives 29, so the range is Feb 1 00:00:00 to Feb
     * 29 23:59:59 local time. clear() zeroes the milliseconds and every field not set here.
     */
    private String[] getStartAndEndUtcFormatTimeByCurrentYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date startTime = calendar.getTime();
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, lastDay);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date endTime = calendar.getTime();
        return new String[]{DateUtils.UTC_TIME_ZONE_FORMAT(startTime, DateUtils.SDF_YYYY_MM_DD_T_HH_MM_SS_SSS),
                DateUtils.UTC_TIME_ZONE_FORMAT(endTime, DateUtils.SDF_YYYY_MM_DD_T_HH_MM_SS_SSS)};
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Both protocol objects are created with this ViewModel and are destroyed once it is
        // cleared.
        if (iEventHttpProtocol != null) iEventHttpProtocol.destroy();
        if (iBasicHttpProtocol != null) iBasicHttpProtocol.destroy();
    }
}
