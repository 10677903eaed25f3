/*
 * Tells whether a timestamp string lies before the start of the current local day, reading the
 * string as UTC. The constructor fixes that day boundary once, so an instance keeps comparing
 * against the day on which it was created. The date format is created on first use, and its
 * pattern is reset from the input on every call.
 */
package com.welranex.nques.user.profile.see.fragment.forum;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MeetTimeCheck {

    /**
     * The start of the day (hour, minute and second set to zero, local time), set once by the
     * constructor.
     */
    private Date currentDate;

    private SimpleDateFormat compareUTCDateFormat;

    public MeetTimeCheck() {
        updateCurrentDate();
    }

    private void updateCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        currentDate = calendar.getTime();
    }

    /**
     * A string that contains a dot gets the pattern with milliseconds; any other string, empty
     * included, gets the pattern without them.
     */
    private String getPattern(String getTime) {
        return TextUtils.isEmpty(getTime) ? "yyyy-MM-dd'T'HH:mm:ss" : -1 != getTime.indexOf(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss";
    }

    /**
     * @return false：未开始
     */
    public boolean isTimeStarted(String getTime) {
        try {
            if (compareUTCDateFormat == null)
                compareUTCDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            // The pattern given at construction is always replaced here, so parsing only ever uses
            // one of the two patterns from getPattern.
            compareUTCDateFormat.applyPattern(getPattern(getTime));
            compareUTCDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            final Date triggerDate = compareUTCDateFormat.parse(getTime);
            // A time at or after the day boundary counts as not started; a time from the previous
            // day returns true.
            if (triggerDate.compareTo(currentDate) >= 0)
                return false;
            else
                return true;
        } catch (Exception e) {
            // Null, empty or unparseable input lands here and counts as started.
            return true;
        }
    }
}
