/*
 * Turns Date values into display strings and server timestamp strings into Date values, through a
 * set of shared static SimpleDateFormat instances. Formatting goes through
 * DEFAULT_TIME_ZONE_FORMAT in the device zone, while parsing goes through UTC_PARSE, which reads
 * server text as UTC. Both set the zone on the shared instance on every call, so a zone left by
 * one call does not carry into the next. The methods that take raw UTC strings reuse
 * SDF_EMPTY_PATTERN, reapplying its pattern and zone before each step. Day differences, relative
 * "ago" text and second counts come from plain millisecond and Calendar arithmetic in the default
 * zone.
 */
package com.welranex.core.utils;

import android.text.TextUtils;

import com.hjq.language.MultiLanguages;
import com.welranex.core.ProxyApplication;
import com.welranex.core.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public static final String PRESENT = "present";

    /**
     * Scratch formatter with no pattern of its own. formatMonthDayWeekFromUTC,
     * formatHourTimeFromUTC and formatAnswerUTCTime apply a pattern and a zone before every parse
     * or format, so whatever one call leaves behind is overwritten by the next.
     */
    public static final SimpleDateFormat SDF_EMPTY_PATTERN =
            new SimpleDateFormat("", MultiLanguages.getAppLanguage());
    /**
     * Every formatter here is built once, when the class loads, with the locale that
     * MultiLanguages.getAppLanguage() returns at that moment, so month and weekday names keep that
     * locale afterwards.
     */
    public static final SimpleDateFormat SDF_YYYY_MM =
            new SimpleDateFormat("yyyy-MM", MultiLanguages.getAppLanguage());
    public static final SimpleDateFormat SDF_YYYY_MM_DD =
            new SimpleDateFormat("yyyy-MM-dd", MultiLanguages.getAppLanguage());

    public static final SimpleDateFormat SDF_MMM_DD_YYYY =
            new SimpleDateFormat("MMM dd,yyyy", MultiLanguages.getAppLanguage());

    public static final SimpleDateFormat SDF_MMM_DD_YYYY_HH_MM =
            new SimpleDateFormat("MMM dd,yyyy HH:mm", MultiLanguages.getAppLanguage());

    public static final SimpleDateFormat SDF_HH_MM = new SimpleDateFormat("HH:mm", MultiLanguages.getAppLanguage());

    /**
     * The trailing Z is quoted, so it is matched as a literal letter rather than read as an
     * offset. UTC_PARSE supplies the UTC zone that gives the digits their meaning.
     */
    public static final SimpleDateFormat SDF_YYYY_MM_DD_T_HH_MM_SS =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", MultiLanguages.getAppLanguage());

    public static final SimpleDateFormat SDF_YYYY_MM_DD_T_HH_MM_SS_SSS =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", MultiLanguages.getAppLanguage());

    public static final SimpleDateFormat SDF_YYYY_MM_DD_HH_MM =
            new SimpleDateFormat("yyyy-MM-dd HH:mm", MultiLanguages.getAppLanguage());

    public static final SimpleDateFormat SDF_EEE_MMM_DD =
            new SimpleDateFormat("EEE, MMM dd", MultiLanguages.getAppLanguage());

    public static final SimpleDateFormat SDF_EEE_MMM_DD_HH_MM =
            new SimpleDateFormat("EEE, MMM dd, HH:mm", MultiLanguages.getAppLanguage());

    public static final SimpleDateFormat SDF_MMM_DD_HH_MM =
            new SimpleDateFormat("MMM dd, HH:mm", MultiLanguages.getAppLanguage());

    public static final SimpleDateFormat SDF_MMM_DD_EEE =
            new SimpleDateFormat("MMM dd EEE", MultiLanguages.getAppLanguage());

    /**
     * HH gives a 24-hour value next to the am/pm marker, so an afternoon time prints like 14:05 PM
     * rather than 02:05 PM.
     */
    public static final SimpleDateFormat SDF_HH_MM_A =
            new SimpleDateFormat("HH:mm a", MultiLanguages.getAppLanguage());

    public static final SimpleDateFormat SDF_MM_DD = new SimpleDateFormat("MMM dd", MultiLanguages.getAppLanguage());

    public static final SimpleDateFormat SDF_EEE = new SimpleDateFormat("EEE", MultiLanguages.getAppLanguage());

    /**
     * Like the other single-pattern wrappers below, this returns an empty string for a null date
     * and otherwise formats in the device's default zone.
     */
    public static String FORMAT_YYYY_MM(Date time) {
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_YYYY_MM);
    }

    public static String FORMAT_YYYY_MM_DD(Date time) {
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_YYYY_MM_DD);
    }

    public static String FORMAT_MMM_DD_YYYY(Date time) {
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_MMM_DD_YYYY);
    }

    public static String FORMAT_MMM_DD(Date time) {
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_MM_DD);
    }

    public static String FORMAT_HH_MM(Date time) {
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_HH_MM);
    }

    /**
     * Despite the name, the output uses the yyyy-MM-dd HH:mm pattern, so it shows hours and
     * minutes, such as a date followed by 14:07, and no seconds.
     */
    public static String FORMAT_YYYY_MM_DD_HH_SS(Date time) {
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_YYYY_MM_DD_HH_MM);
    }

    public static String FORMAT_EEE_MMM_DD(Date time) {
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_EEE_MMM_DD);
    }

    public static String FORMAT_EEE_MMM_DD_HH_MM(Date time) {
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_EEE_MMM_DD_HH_MM);
    }

    public static String FORMAT_MMM_DD_HH_MM(Date time) {
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_MMM_DD_HH_MM);
    }

    /**
     * When isAllDay is true the date is never read, so a null time still yields the localized
     * all-day string from resources.
     */
    public static String FORMAT_EEE_MMM_DD_HH_MM(Date time, boolean isAllDay) {
        if (isAllDay) {
            return ProxyApplication.get().getString(R.string.all_day);
        }
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_EEE_MMM_DD_HH_MM);
    }

    public static String FORMAT_HH_MM_A(Date time) {
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_HH_MM_A);
    }

    public static String FORMAT_MMM_DD_EEE(Date time) {
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_MMM_DD_EEE);
    }

    public static String FORMAT_EEE(Date time) {
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_EEE);
    }

    public static String FORMAT_MMM_DD_YYYY_HH_MM(Date time) {
        return DEFAULT_TIME_ZONE_FORMAT(time, SDF_MMM_DD_YYYY_HH_MM);
    }

    /**
     * The second-precision pattern is tried first. For text with milliseconds, that pattern stops
     * at the dot because it expects the literal Z, the ParseException turns into null, and the
     * millisecond pattern is tried next. Text that matches neither pattern returns null.
     */
    public static Date PARSE_SERVER_FORMAT_TIME(String time) {
        if (time == null || time.length() == 0) {
            return null;
        }
        Date SDF_YYYY_MM_DD_T_HH_MM_SS_Result = UTC_PARSE(time, SDF_YYYY_MM_DD_T_HH_MM_SS);
        if (SDF_YYYY_MM_DD_T_HH_MM_SS_Result != null) {
            return SDF_YYYY_MM_DD_T_HH_MM_SS_Result;
        }
        Date SDF_YYYY_MM_DD_T_HH_MM_SS_SSS_Result = UTC_PARSE(time, SDF_YYYY_MM_DD_T_HH_MM_SS_SSS);
        if (SDF_YYYY_MM_DD_T_HH_MM_SS_SSS_Result != null) {
            return SDF_YYYY_MM_DD_T_HH_MM_SS_SSS_Result;
        }
        return null;
    }

    public static Date UTC_PARSE(String time, SimpleDateFormat simpleDateFormat) {
        if (time == null || time.length() == 0) {
            return null;
        }
        try {
            // The zone is set on the caller's formatter itself, so a shared constant stays in UTC
            // until another method resets it.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return simpleDateFormat.parse(time);
        } catch (ParseException e) {
        }
        // A ParseException is swallowed, so callers see only null for unparseable text, the same
        // as for null or empty input.
        return null;
    }

    public static String DEFAULT_TIME_ZONE_FORMAT(Date time, SimpleDateFormat simpleDateFormat) {
        if (time == null) {
            return "";
        }
        // The zone must be reset on every call because UTC_PARSE and UTC_TIME_ZONE_FORMAT may have
        // left the same shared instance in UTC.
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(time);
    }

    public static String UTC_TIME_ZONE_FORMAT(Date time, SimpleDateFormat simpleDateFormat) {
        if (time == null) {
            return "";
        }
        // Mirror of DEFAULT_TIME_ZONE_FORMAT that forces UTC on the shared formatter; later
        // default-zone calls undo this.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(time);
    }

    /**
     * @param startDate
     * @param endDate
     * @return 判断两个日期是否是同一天
     */
    public static boolean isSameDay(Date startDate, Date endDate) {
        // True only when subtractionDays finds no calendar-day boundary between the two instants
        // in the default zone. So 09:00 and 23:59 on one day match, while 23:50 and 00:10 the next
        // day do not.
        int subtractionDays = subtractionDays(startDate, endDate);
        return subtractionDays == 0;
    }


    /**
     * @param startDate
     * @param endDate
     * @return 计算两个日期相差天数
     */
    public static int subtractionDays(Date startDate, Date endDate) {
        //先获取给定日期所在的日历
        Calendar dateOfBeforeld = Calendar.getInstance(TimeZone.getDefault());
        Calendar dateOfAfterld = Calendar.getInstance(TimeZone.getDefault());
        Calendar date_temp = Calendar.getInstance(TimeZone.getDefault());

        //startDate大于endDate时返回正数，否则返回负数
        Date temp;
        int result = -1;
        // result starts at -1, so an earlier startDate gives a negative count, and a later one,
        // after the swap, a positive count. Equal instants give zero either way.
        if (startDate.getTime() > endDate.getTime()) {
            //startDate大
            temp = startDate;
            startDate = endDate;
            endDate = temp;//让startDate永远比endDate小，即重新为两个日子赋值
            result = 1;
        }

        //获得两个日期之间的时间差，不足天将会被舍去
        long timeInterval = endDate.getTime() - startDate.getTime();
        //获得两个日期之间的天数
        int beforeDays = (int) (timeInterval / (1000 * 60 * 60 * 24));
        //获得两个日期之间的残余时间，是未超过天数的时间，必小于一天
        long restTime = timeInterval % (1000 * 60 * 60 * 24);

        dateOfBeforeld.setTime(startDate);
        dateOfAfterld.setTime(endDate);
        // Moving the earlier instant forward by only the leftover part of a day lands it either on
        // its own calendar day or on the next one, which shows whether the leftover crosses
        // midnight.
        date_temp.setTime(new Date(startDate.getTime() + restTime));

        //假设小日期日历的日加天数，比小日期日历所算出的日多于或等于一天，则说明两个日期虽然距离不足一整天，，但是两个日期在日历中是不同日期，
        if (dateOfBeforeld.get(Calendar.DAY_OF_YEAR) == date_temp.get(Calendar.DAY_OF_YEAR)) {
            return result * beforeDays;
        } else {
            // The leftover crossed midnight, so one more day is counted. Example: 22:00 on one day
            // to 01:00 three days later is 51 hours, giving 2 whole days and 3 hours left over.
            // 22:00 plus 3 hours falls on the next day, so the result is -(2 + 1) = -3.
            return result * (beforeDays + 1);
        }
    }

    public static String formatMonthDayWeekFromUTC(String utcString) {
        String date = "";
        try {
            String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
            // A dot anywhere in the input selects the millisecond pattern, and parse reads from
            // the start, so a trailing Z after the seconds is left unread. A null input throws
            // here and, like every failure in this method, ends in the empty string.
            if (-1 != utcString.indexOf(".")) {
                dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
            }
            SDF_EMPTY_PATTERN.applyPattern(dateFormat);
            SDF_EMPTY_PATTERN.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date inputDate = SDF_EMPTY_PATTERN.parse(utcString);

            SDF_EMPTY_PATTERN.setTimeZone(TimeZone.getDefault());
            SDF_EMPTY_PATTERN.applyPattern("yyyy-MM-dd");
            // Compares today's date, formatted by the separate SDF_YYYY_MM_DD instance, with the
            // input's calendar date in the default zone. A match replaces the weekday with the
            // word Today.
            boolean isToday = TextUtils.equals(SDF_YYYY_MM_DD.format(new Date()), SDF_EMPTY_PATTERN.format(inputDate));

            String datePattern = "MMMM d";
            if (!isToday) {
                datePattern += " | EEEE";
            }
            SDF_EMPTY_PATTERN.applyPattern(datePattern);
            date = SDF_EMPTY_PATTERN.format(inputDate);
            if (isToday) {
                // The result reads like "MMMM d | Today" for today and "MMMM d | EEEE" otherwise.
                // The widths in %1s and %2s are minimums that both values already reach, so no
                // padding appears.
                date = String.format("%1s | %2s", date, "Today");
            }
        } catch (Exception e) {

        }
        return date;
    }

    public static String formatHourTimeFromUTC(String utcString) {
        String hourTime = "";
        try {
            String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
            if (-1 != utcString.indexOf(".")) {
                dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
            }
            SDF_EMPTY_PATTERN.applyPattern(dateFormat);
            SDF_EMPTY_PATTERN.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date inputDate = SDF_EMPTY_PATTERN.parse(utcString);

            Date currentDate = new Date();
            SDF_EMPTY_PATTERN.setTimeZone(TimeZone.getDefault());

            // Only the pattern of SDF_MMM_DD_YYYY_HH_MM is copied, not the instance, so that
            // formatter's zone stays untouched while the UTC-parsed date is shown in local time.
            SDF_EMPTY_PATTERN.applyPattern(SDF_MMM_DD_YYYY_HH_MM.toPattern());
            hourTime = SDF_EMPTY_PATTERN.format(inputDate);

            SDF_EMPTY_PATTERN.applyPattern("yyyy-MM-dd HH:mm");
            // Both instants are compared at minute precision, so any input within the current
            // local minute prints Now instead of the full date.
            boolean isNow = TextUtils.equals(SDF_EMPTY_PATTERN.format(inputDate), SDF_EMPTY_PATTERN.format(currentDate));

            if (isNow) {
                hourTime = "Now";
            }
        } catch (Exception e) {

        }
        return hourTime;
    }

    public static String getFormatDuration(String startTime, String endTime) {
        // A start or end that is missing or unparseable contributes nothing. A null start gives
        // "-HH:mm" with no date, and two nulls give just "-".
        Date beginTime = PARSE_SERVER_FORMAT_TIME(startTime);
        Date finishTime = PARSE_SERVER_FORMAT_TIME(endTime);
        StringBuilder stringBuilder = new StringBuilder();
        if (beginTime != null) {
            stringBuilder.append(DateUtils.FORMAT_HH_MM(beginTime));
        }
        stringBuilder.append("-");
        if (finishTime != null) {
            stringBuilder.append(DateUtils.FORMAT_HH_MM(finishTime));
        }
        //补充开始的年和日
        if (beginTime != null) {
            // The date comes only from the start, so an end on a later day shows just its time.
            stringBuilder.append(" ");
            stringBuilder.append(DateUtils.FORMAT_MMM_DD_YYYY(beginTime));
        }
        return stringBuilder.toString();
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        // Calendar.MONTH is zero-based, so January returns 0 and December returns 11.
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * @param utcTime
     * @return 依据UTC时间返回，XX minutes or hours ago
     */
    public static String getUTCTimePastStr(String utcTime) {
        Date date = PARSE_SERVER_FORMAT_TIME(utcTime);
        if (null == date) {
            return "";
        }
        // Elapsed whole seconds. A timestamp in the future makes this negative, and the minutes
        // branch lifts that to 1.
        long timePast = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (timePast < 3600) {
            //一小时内 minutes ago
            int minutes = (int) (timePast / 60);
            // Anything under 60 seconds, including negative values, still reads as 1 minute ago.
            // Example: 150 seconds gives 2 minutes ago.
            if (minutes <= 0) {
                minutes = 1;
            }
            String minuteStr = (minutes > 1) ? "minutes" : "minute";
            return String.format("%1s %2s ago", minutes, minuteStr);
        } else if (timePast < 86400) {
            //24小时内 hours ago
            int hours = (int) (timePast / 3600);
            if (0 == hours) {
                hours = 1;
            }
            String hourStr = (hours > 1) ? "hours" : "hour";
            // Example: 7300 seconds is 2 whole hours, so the text is 2 hours ago. At 86400 seconds
            // or more, the full local date from formatAnswerUTCTime is shown instead.
            return String.format("%1s %2s ago", hours, hourStr);
        } else {
            //大于一天，显示完整时间
            return formatAnswerUTCTime(utcTime);
        }
    }

    public static String formatAnswerUTCTime(String utcString) {
        String date = "";
        try {
            String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
            if (-1 != utcString.indexOf(".")) {
                dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
            }
            SDF_EMPTY_PATTERN.applyPattern(dateFormat);
            SDF_EMPTY_PATTERN.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date inputDate = SDF_EMPTY_PATTERN.parse(utcString);

            SDF_EMPTY_PATTERN.setTimeZone(TimeZone.getDefault());
            // The output follows "MMMM d,yyyy HH:mm" in the device zone. Any failure, including
            // null input, yields the empty string.
            SDF_EMPTY_PATTERN.applyPattern("MMMM d,yyyy HH:mm");
            date = SDF_EMPTY_PATTERN.format(inputDate);
        } catch (Exception ignored) {
        }
        return date;
    }

    public static String formatSecs(int SecTime) {
        int sec = SecTime % 60;
        int min = SecTime / 60;
        int hour = min / 60;
        min = min % 60;
        String strSec, strMin, strHour;
        if (sec < 10) {
            strSec = "0" + sec;
        } else {
            strSec = "" + sec;
        }
        if (min < 10) {
            strMin = "0" + min;
        } else {
            strMin = "" + min;
        }
        if (hour < 10) {
            strHour = "0" + hour;
        } else {
            strHour = "" + hour;
        }

        // Example: 3725 seconds gives 5 seconds and 62 minutes, which split into 1 hour and 2
        // minutes, so the result is 01:02:05. 125 seconds has no hour part and returns 02:05.
        if (hour == 0) {
            return strMin + ":" + strSec;
        } else {
            return strHour + ":" + strMin + ":" + strSec;
        }
    }

    /**
     * Returns the year of the given epoch milliseconds as seen in the device's default zone.
     */
    public static int getYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(new Date(time));
        return calendar.get(Calendar.YEAR);
    }

    public static boolean isSameYear(long... times) {
        boolean isSame = true;
        // Each later value is compared against the first value's year. times must hold at least
        // one value, since an empty call fails here with ArrayIndexOutOfBoundsException.
        int yearTogglePre = getYear(times[0]);
        for (int i = 1; i < times.length; i++) {
            int yearToggleCurrent = getYear(times[i]);
            if (yearToggleCurrent != yearTogglePre) {
                isSame = false;
                return isSame;
            }
        }

        return isSame;
    }

}
