package com.welranex.nques.main.calendar;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.DateUtils;
import com.welranex.nques.common.datamodel.DataModelFactory;
import com.welranex.nques.common.datamodel.http.dto.event.forum.CalendarForumListDto;
import com.welranex.nques.common.datamodel.http.protocol.IEventHttpProtocol;

import java.util.Calendar;
import java.util.Date;

/**
 * Shared by CalendarActivity and CalendarFragment: which tab is chosen (attended forums or all),
 * the forums of each month for both tabs keyed by AbsCalendarFragment.createCalendarKey, and the
 * next upcoming forum.
 */
public class CalendarViewModel extends ViewModel {

    public final MutableLiveData<Boolean> isSelectToAttend = new MutableLiveData<>();
    public final MutableLiveData<Pair<Integer, CalendarForumListDto>> allCalendarForumsLiveData = new MutableLiveData<>();
    public final MutableLiveData<Pair<Integer, CalendarForumListDto>> attendCalendarForumsLiveData = new MutableLiveData<>();
    public final MutableLiveData<CalendarForumListDto> upcomingForumsLiveData = new MutableLiveData<>();

    private final IEventHttpProtocol mEventHttpProtocol = DataModelFactory.getHttpProtocol(IEventHttpProtocol.class);

    /**
     * Loads the month of time and the months on each side for both tabs, then the upcoming forum.
     */
    public void getPageData(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        for (boolean attend : new boolean[]{true, false}) {
            getCalendarForums(year, month, attend);
            getCalendarForums(year, month - 1, attend);
            getCalendarForums(year, month + 1, attend);
        }
        mEventHttpProtocol.get_upcoming_forum(null, DateUtils.UTC_TIME_ZONE_FORMAT(new Date(), DateUtils.SDF_YYYY_MM_DD_T_HH_MM_SS_SSS),
                null, 0, 1, true, new ModelProxy.Response<CalendarForumListDto>() {
                    @Override
                    public void onSuccessful(CalendarForumListDto dto) {
                        upcomingForumsLiveData.setValue(dto);
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    /**
     * Month 0 and 13 stand for December of the year before and January of the year after. Only
     * the forums the user attends are asked for when attend is true.
     */
    public void getCalendarForums(int year, int month, boolean attend) {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(year, month - 1, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.SECOND, -1);
        int key = AbsCalendarFragment.createCalendarKey(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1);
        MutableLiveData<Pair<Integer, CalendarForumListDto>> target = attend ? attendCalendarForumsLiveData : allCalendarForumsLiveData;
        mEventHttpProtocol.get_calendar_forum(null,
                DateUtils.UTC_TIME_ZONE_FORMAT(start.getTime(), DateUtils.SDF_YYYY_MM_DD_T_HH_MM_SS_SSS),
                DateUtils.UTC_TIME_ZONE_FORMAT(end.getTime(), DateUtils.SDF_YYYY_MM_DD_T_HH_MM_SS_SSS),
                null, 0, 999, attend, new ModelProxy.Response<CalendarForumListDto>() {
                    @Override
                    public void onSuccessful(CalendarForumListDto dto) {
                        target.setValue(Pair.create(key, dto));
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mEventHttpProtocol.destroy();
    }
}
