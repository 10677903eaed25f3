/*
 * Decides whether an event's start time, given as a UTC string, falls before the start of today.
 * The constructor records local midnight once. isTimeStarted parses the string in UTC and compares
 * it with that stored instant, treating unparseable input as already started.
 */
package com.welranex.nques.question.meet.list;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MeetTimeCheck {

    /**
     * Created lazily and re-patterned on every call, so one instance should not be used from
     * several threads at once.
     */
    private SimpleDateFormat compareUTCDateFormat;

    // 表示当前时间点的Date，当天的 0 点 0分0秒
    private Date currentDate;

    public MeetTimeCheck() {
        updateCurrentDate();
    }

    private void updateCurrentDate() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();//获取日历实例
        cal.setTime(now);            //设置时间为当前时间
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Fixed at construction, so an instance kept past midnight keeps comparing against the
        // earlier day.
        currentDate = cal.getTime();
    }

    private String getPattern(String timeStr){
        String pattern = "yyyy-MM-dd'T'HH:mm:ss";
        if (!TextUtils.isEmpty(timeStr)) {
            // A dot signals fractional seconds. For example, "2020-01-01T10:00:00.123Z" uses the
            // .SSS pattern. Neither pattern contains 'Z', and DateFormat.parse(String) ignores
            // trailing text.
            if ((-1) != timeStr.indexOf(".")) {
                pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
            }
        } else {
            return pattern;
        }

        return pattern;
    }

    public boolean isTimeStarted(String utcTime) {
        try {
            if (null == compareUTCDateFormat) {
                // The pattern given here is replaced by applyPattern before every parse.
                compareUTCDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }

            compareUTCDateFormat.applyPattern(getPattern(utcTime));
            compareUTCDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A null, empty or malformed string throws here, and the catch then makes the method
            // return true.
            Date startTime = compareUTCDateFormat.parse(utcTime);
            // 时间不早于当天 0 点时返回 false
            if (startTime.compareTo(currentDate) >= 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
        }
        return true;
    }
}
