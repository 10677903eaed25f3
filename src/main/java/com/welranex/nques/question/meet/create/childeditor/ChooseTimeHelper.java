/*
 * Keeps a start and an end time in epoch milliseconds and writes them as text into whichever
 * TextViews the chosen constructor supplied. setDefaultTimeRange, setServerTime and the two range
 * setters all update start and end and then render them, skipping every view that the constructor
 * in use left null. getUtcTimeRange and the getters read the same fields back. isAllDay is set by
 * the all-day render and otherwise changes only through setAllDay.
 */
package com.welranex.nques.question.meet.create.childeditor;

import android.widget.TextView;

import com.welranex.core.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class ChooseTimeHelper {
    private TextView tvTimeRange; // 时间选择区域的容器 （单行模式）
    private TextView tvStartTime; // 开始时间 xx:xx
    private TextView tvEndTime; // 结束时间 xx:xx
    private TextView tvStartDate; // 开始日期 周x x月x日
    private TextView tvEndDate; // 结束日期 周x x月x日
    private TextView tvOnlyStart; // 只包含开始日期 （双行模式）
    private TextView tvOnlyEnd; // 只包含结束日期 （双行模式）

    /**
     * Epoch milliseconds; both are 0 until a range is set.
     */
    private long start;
    private long end;
    /**
     * setTimeRange leaves this flag as it is, so after an all-day render it stays true until
     * setAllDay changes it.
     */
    private boolean isAllDay = false;

    /**
     * 单行模式构造器
     *
     * @param tvTimeRange
     */
    public ChooseTimeHelper(TextView tvTimeRange) {
        // With only tvTimeRange set, setTimeRangeByAllDay writes nothing, because it never touches
        // tvTimeRange.
        this.tvTimeRange = tvTimeRange;
    }

    /**
     * 双行模式构造器
     *
     * @param tvOnlyStart
     * @param tvOnlyEnd
     */
    public ChooseTimeHelper(TextView tvOnlyStart, TextView tvOnlyEnd) {
        // setTimeRangeByAllDay does not write to these two views either, so in this mode only
        // setTimeRange shows text.
        this.tvOnlyStart = tvOnlyStart;
        this.tvOnlyEnd = tvOnlyEnd;
    }


    /**
     * 双行模式2构造器
     *
     * @param tvStartTime
     * @param tvStartDate
     * @param tvEndTime
     * @param tvEndDate
     */
    public ChooseTimeHelper(TextView tvStartTime, TextView tvStartDate, TextView tvEndTime, TextView tvEndDate) {
        // This four-view mode is the only one that setTimeRangeByAllDay fills.
        this.tvStartTime = tvStartTime;
        this.tvStartDate = tvStartDate;
        this.tvEndTime = tvEndTime;
        this.tvEndDate = tvEndDate;
    }

    public void setDefaultTimeRange() {
        // 向上取整到30分钟间隔
        Calendar ca = Calendar.getInstance();
        ca.clear();
        // Seconds and milliseconds are zeroed so the rounded start lands exactly on a half-hour
        // boundary.
        ca.setTime(new Date(System.currentTimeMillis()));
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);

        int currentMinutes = ca.get(Calendar.MINUTE);
        // At 10:17 the minute becomes 17 - 17 + 30 = 30, giving 10:30 to 11:00; at 10:45 it
        // becomes 60, which the lenient Calendar rolls over to 11:00; at exactly 10:30 nothing
        // changes.
        if (currentMinutes % 30 != 0) {
            ca.set(Calendar.MINUTE, currentMinutes - currentMinutes % 30 + 30);
        }

        long start = ca.getTimeInMillis();
        ca.add(Calendar.MINUTE, 30);
        long end = ca.getTimeInMillis();

        setTimeRange(start, end);
    }

    public void setTimeRange(long start, long end) {
        // When only one end is non-zero, it is copied to the other, giving a zero-length range; if
        // both are zero they are kept and render as the epoch instant.
        if(start != 0 && end == 0) {
            end = start;
        } else if(start == 0 && end != 0) {
            start = end;
        }

        this.start = start;
        this.end = end;

        Date startDate = new Date(this.start);
        if (tvStartTime != null) {
            tvStartTime.setText(DateUtils.FORMAT_HH_MM(startDate));
        }
        if (tvStartDate != null) {
            tvStartDate.setText(DateUtils.FORMAT_MMM_DD_EEE(startDate));
        }
        if (tvOnlyStart != null) {
            // Two-row and single-row modes show the time, a comma, then the short date.
            tvOnlyStart.setText(DateUtils.FORMAT_HH_MM(startDate) + "," + DateUtils.FORMAT_MMM_DD(startDate));
        }

        Date endDate = new Date(this.end);
        if (tvEndTime != null) {
            tvEndTime.setText(DateUtils.FORMAT_HH_MM(endDate));
        }
        if (tvEndDate != null) {
            tvEndDate.setText(DateUtils.FORMAT_MMM_DD_EEE(endDate));
        }
        if (tvOnlyEnd != null) {
            tvOnlyEnd.setText(DateUtils.FORMAT_HH_MM(endDate) + "," + DateUtils.FORMAT_MMM_DD(endDate));
        }
        if (tvTimeRange != null) {
            // The single-row view joins the start and end text with two spaces.
            tvTimeRange.setText(
                    DateUtils.FORMAT_HH_MM(startDate) + "," + DateUtils.FORMAT_MMM_DD(startDate)
                            + "  " + DateUtils.FORMAT_HH_MM(endDate) + "," + DateUtils.FORMAT_MMM_DD(endDate));
        }
    }

    /**
     * Handles zero ends the same way as setTimeRange, but writes the date with year into the time
     * views and the weekday into the date views.
     */
    public void setTimeRangeByAllDay(long start, long end) {
        if(start != 0 && end == 0) {
            end = start;
        } else if(start == 0 && end != 0) {
            start = end;
        }

        this.start = start;
        this.end = end;
        this.isAllDay = true;

        Date startDate = new Date(this.start);
        if (tvStartTime != null) {
            tvStartTime.setText(DateUtils.FORMAT_MMM_DD_YYYY(startDate));
        }
        if (tvStartDate != null) {
            tvStartDate.setText(DateUtils.FORMAT_EEE(startDate));
        }

        Date endDate = new Date(this.end);
        if (tvEndTime != null) {
            tvEndTime.setText(DateUtils.FORMAT_MMM_DD_YYYY(endDate));
        }
        if (tvEndDate != null) {
            tvEndDate.setText(DateUtils.FORMAT_EEE(endDate));
        }
    }

    public String[] getUtcTimeRange() {
        // Both ends are formatted with DateUtils.UTC_TIME_ZONE_FORMAT and the same pattern; index
        // 0 holds the start and index 1 the end.
        String startUtc = DateUtils.UTC_TIME_ZONE_FORMAT(
                new Date(start), DateUtils.SDF_YYYY_MM_DD_T_HH_MM_SS_SSS);

        String endUtc = DateUtils.UTC_TIME_ZONE_FORMAT(
                new Date(end), DateUtils.SDF_YYYY_MM_DD_T_HH_MM_SS_SSS);

        return new String[]{startUtc, endUtc};
    }

    public long getStartTime() {
        return start;
    }

    public long getEndTime() {
        return end;
    }

    public boolean checkTimeInvalid() {
        return true;
    }

    public void setServerTime(String serverStartTime, String serverEndTime) {
        // The two-argument form always renders the range as timed, not all-day.
        setServerTime(serverStartTime, serverEndTime, false);
    }

    public void setServerTime(String serverStartTime, String serverEndTime, boolean isAllDay) {
        Date newStartDate = DateUtils.PARSE_SERVER_FORMAT_TIME(serverStartTime);
        Date newEndDate = DateUtils.PARSE_SERVER_FORMAT_TIME(serverEndTime);

        // If either string fails to parse, both ends are replaced by the next half-hour default
        // rather than keeping the one that did parse.
        if (newStartDate == null || newEndDate == null) {
            setDefaultTimeRange();
        } else {
            this.start = newStartDate == null ? 0L : newStartDate.getTime();
            this.end = newEndDate == null ? 0L : newEndDate.getTime();
        }

        // Renders the stored range in the requested format; on the fallback path the default range
        // has already been drawn once and is drawn again here, possibly in the all-day format.
        if (isAllDay) {
            setTimeRangeByAllDay(this.start, this.end);
        } else {
            setTimeRange(this.start, this.end);
        }
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public void setAllDay(boolean allDay) {
        isAllDay = allDay;
    }
}
