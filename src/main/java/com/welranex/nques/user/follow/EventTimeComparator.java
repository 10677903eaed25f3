/*
 * Orders events by their start-time string read as UTC, and tells whether a start time falls
 * before the start of the current local day. Both operations reuse one SimpleDateFormat whose
 * pattern is switched per string by getPattern. Because SimpleDateFormat is not thread-safe, an
 * instance should be used from one thread at a time. Unparsable times compare as equal in compare
 * and count as started in isTimeStart.
 */
package com.welranex.nques.user.follow;

import android.text.TextUtils;

import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class EventTimeComparator implements Comparator<EventsDto> {
    // Reused for parsing UTC date-time strings
    private SimpleDateFormat compareUTCDateFormat;
    /**
     * Midnight of the local day, computed on the first isTimeStart call and never updated
     * afterward, so the cutoff stays fixed for the life of the instance.
     */
    private Date currentDate;

    // true: latest event start time first
    private boolean isDownSort = true;

    public EventTimeComparator() {
    }

    public EventTimeComparator(boolean downSort) {
        isDownSort = downSort;
    }

    /**
     * Truncates the current time to local midnight. A call at 15:30 gives 00:00:00.000 of the same
     * day in the device time zone.
     */
    private void updateCurrentDate() {
        Calendar zeroTime = Calendar.getInstance();
        zeroTime.setTime(new Date());
        zeroTime.set(Calendar.HOUR_OF_DAY, 0);
        zeroTime.set(Calendar.MINUTE, 0);
        zeroTime.set(Calendar.SECOND, 0);
        zeroTime.set(Calendar.MILLISECOND, 0);
        currentDate = zeroTime.getTime();
    }

    public void setDownSort(boolean isDownSort) {
        this.isDownSort = isDownSort;
    }

    @Override
    public int compare(EventsDto customDataA, EventsDto customDataB) {
        // If either side is null, the pair counts as equal and keeps its relative order under a
        // stable sort.
        if (customDataA != null && customDataB != null) {

            // compare by event start time
            return compareTime(customDataA.getActivityStartTime(), customDataB.getActivityStartTime(), isDownSort);
        }
        return 0;
    }

    private int compareTime(String datetimeA, String datetimeB, boolean isDownSort) {
        try {
            if (compareUTCDateFormat == null) {
                compareUTCDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }
            // The pattern has no zone field, so UTC is set explicitly. parse reads from the start
            // of the string and ignores any trailing "Z".
            compareUTCDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            compareUTCDateFormat.applyPattern(getPattern(datetimeA));
            Date dateA = compareUTCDateFormat.parse(datetimeA);
            compareUTCDateFormat.applyPattern(getPattern(datetimeB));
            Date dateB = compareUTCDateFormat.parse(datetimeB);
            // With A at 10:00 and B at 12:00, res is positive. Down sort returns 1, putting B
            // (later) first. Up sort returns -1, putting A (earlier) first.
            int res = dateB.compareTo(dateA);
            if (res == 0) {
                return 0;
            }
            if (isDownSort) {
                return res > 0 ? 1 : -1;
            } else {
                return res > 0 ? -1 : 1;
            }
        } catch (Exception e) {
        }
        // Reached when either string is null, empty or does not match its pattern, treating the
        // pair as equal.
        return 0;
    }

    /**
     * A string containing "." is parsed with milliseconds, and any other string is parsed to
     * seconds.
     */
    private String getPattern(String datetime) {
        String pattern = "yyyy-MM-dd'T'HH:mm:ss";
        if (TextUtils.isEmpty(datetime)) {
            return pattern;
        }

        if (-1 != datetime.indexOf(".")) {
            pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        }
        return pattern;
    }

    /**
     * Returns false when the start is at or after today's local midnight, so events later today
     * still count as not started. Returns true when the start is earlier or cannot be parsed.
     */
    public boolean isTimeStart(String utcDateTime) {
        try {
            if (currentDate == null) {
                updateCurrentDate();
            }
            if (compareUTCDateFormat == null) {
                compareUTCDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }
            compareUTCDateFormat.applyPattern(getPattern(utcDateTime));
            compareUTCDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date utcStartDateTime = compareUTCDateFormat.parse(utcDateTime);
            if (utcStartDateTime.compareTo(currentDate) >= 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
        }
        return true;
    }
}
