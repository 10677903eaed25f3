package com.welranex.burypoint.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * Earliest event time accepted: 2015-01-01 00:00:00 UTC.
     */
    private static final long DATE_VALID_FROM = 1420070400000L;

    /**
     * Minutes to add to local time to get UTC (as JavaScript's getTimezoneOffset), DST included:
     * -480 for UTC+8. Null when the offset cannot be read.
     */
    public static Integer getZoneOffset() {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone timeZone = calendar.getTimeZone();
            return -timeZone.getOffset(calendar.getTimeInMillis()) / (60 * 1000);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether a time set on an event is plausible: not before 2015 and not after now.
     */
    public static boolean isDateValid(Date date) {
        if (date == null) {
            return false;
        }
        long time = date.getTime();
        return time >= DATE_VALID_FROM && time <= System.currentTimeMillis();
    }
}
