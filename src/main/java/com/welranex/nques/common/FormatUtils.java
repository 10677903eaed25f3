/*
 * Formats counts, time-zone offsets, relative times and byte sizes into display strings.
 * formatRelativeTime builds its minute and hour phrases through getStringFormatByCount, which adds
 * an English plural suffix; the other methods work alone.
 */
package com.welranex.nques.common;

import android.content.Context;
import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;

import com.hjq.language.MultiLanguages;
import com.welranex.core.ProxyApplication;
import com.welranex.core.utils.DateUtils;
import com.welranex.nques.R;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    /**
     * Counts below 1000, negatives included, print as they are. Larger ones are scaled into the k
     * or m string resources with HALF_UP rounding and the default locale's number format: one
     * decimal below 10,000 and below 10,000,000, none otherwise. Examples: 1234 gives 1.2, 15500
     * gives 16, 2345678 gives 2.3; 9960 rounds up to 10.0 and 999999 to 1000, both still with k.
     */
    public static String formatCount(Context context, int count) {
        if (count < 1000) {
            return Integer.toString(count);
        } else {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setRoundingMode(RoundingMode.HALF_UP);
            numberFormat.setGroupingUsed(false);
            if (count < 10000) {
                numberFormat.setMaximumFractionDigits(1);
                numberFormat.setMinimumFractionDigits(1);
                return context.getString(R.string.k, numberFormat.format(count * 1.0 / 1000));
            } else if (count < 1000000) {
                numberFormat.setMaximumFractionDigits(0);
                numberFormat.setMinimumFractionDigits(0);
                return context.getString(R.string.k, numberFormat.format(count * 1.0 / 1000));
            } else if (count < 10000000) {
                numberFormat.setMaximumFractionDigits(1);
                numberFormat.setMinimumFractionDigits(1);
                return context.getString(R.string.m, numberFormat.format(count * 1.0 / 1_000_000));
            } else {
                numberFormat.setMaximumFractionDigits(0);
                numberFormat.setMinimumFractionDigits(0);
                return context.getString(R.string.m, numberFormat.format(count * 1.0 / 1_000_000));
            }
        }
    }

    public static String getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = GregorianCalendar.getInstance(timeZone);
        // Offset in milliseconds at the current instant, so daylight saving is included. For
        // -19,800,000 ms the hour part is -5 and -330 % 60 is -30; after abs this gives GMT-05:30,
        // with the sign taken from the raw offset because both parts were made positive.
        int offset = timeZone.getOffset(calendar.getTimeInMillis());
        String val = String.format("%02d:%02d", Math.abs(offset / (1000 * 60 * 60)), Math.abs((offset / (1000 * 60)) % 60));
        val = "GMT" + (offset >= 0 ? "+" : "-") + val;
        return val;
    }

    public static String formatRelativeTime(String time) {
        Date date = DateUtils.PARSE_SERVER_FORMAT_TIME(time);
        if (date == null) return "";
        long now = System.currentTimeMillis();
        // Elapsed seconds; a future time gives a negative delta, which falls into the minute
        // branch and is shown as 1 minute.
        long delta = (now - date.getTime()) / 1000;
        final long s = 60;
        final long m = 60 * s;
        final long h = 60 * m;
        final long d = 24 * h;
        if (delta < h) {
            int minute = (int) (delta / s);
            if (minute <= 0) {
                minute = 1;
            }
            return String.format("%1s %2s",
                    getStringFormatByCount(ProxyApplication.get(), minute, R.string.num_with_minute, minute),
                    ProxyApplication.get().getString(R.string.ago));
        } else if (delta < d) {
            // Example: a delta of 7,500 s gives 2 hours; times a day or more old fall through to a
            // month-day date.
            int hour = (int) (delta / h);
            if (hour == 0) {
                hour = 1;
            }
            return String.format("%1s %2s",
                    getStringFormatByCount(ProxyApplication.get(), hour, R.string.num_with_hour, hour),
                    ProxyApplication.get().getString(R.string.ago));
        }
        return DateUtils.FORMAT_MMM_DD(date);
    }

    public static String getStringFormatByCount(Context context, int count, int resId, Object... formatArgs) {
        String string = context.getString(resId, formatArgs);
        // Locale.equals compares language, country and variant, so only an app language of plain
        // English, not English with a country, gets the "s" suffix; a count of 1 never gets it.
        if (count > 1 && MultiLanguages.getAppLanguage().equals(Locale.ENGLISH)) {
            string += "s";
        }
        return string;
    }

    /**
     * Binary units with two decimals: 1536 gives 1.50 KB. An int tops out near 2 GiB, so the GB
     * branch only sees sizes from 1 GiB up to that.
     */
    public static String getStringFormatByByte(int filesize) {
        if (filesize < 1024 * 1024) {
            return String.format("%.2f KB", filesize * 1f / 1024);
        } else if (filesize < 1024 * 1024 * 1024) {
            return String.format("%.2f MB", filesize * 1f / 1024 / 1024);
        } else {
            return String.format("%.2f GB", filesize * 1f / 1024 / 1024 / 1024);
        }
    }
}
