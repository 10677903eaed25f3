package com.welranex.core.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Null and "" are empty; a string of blanks is not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null gives "", anything else its toString(), so the result can be shown or compared safely.
     */
    public static String standardPrint(Object object) {
        return object == null ? "" : object.toString();
    }

    /**
     * Null gives "", otherwise the trimmed text.
     */
    public static String safeTrim(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * Joins the values that are not null or empty with the separator, e.g. (" , ", "2019 ~ Present",
     * null, "Engineer") gives "2019 ~ Present , Engineer".
     */
    public static String combine(String separator, Object... values) {
        StringBuilder builder = new StringBuilder();
        if (values == null) {
            return "";
        }
        for (Object value : values) {
            String text = standardPrint(value);
            if (text.trim().length() == 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(text);
        }
        return builder.toString();
    }

    /**
     * Counts below 1000 stay as they are; larger ones are shortened to one decimal with k or m,
     * e.g. 1234 gives "1.2k", 15000 gives "15k" and 2345678 gives "2.3m".
     */
    public static String formatNumber(int number) {
        if (Math.abs(number) < 1000) {
            return String.valueOf(number);
        }
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        format.setRoundingMode(RoundingMode.HALF_UP);
        if (Math.abs(number) < 1000000) {
            return format.format(number / 1000d) + "k";
        }
        return format.format(number / 1000000d) + "m";
    }

    /**
     * Lower-case hex text of the bytes, two characters a byte; null gives "".
     */
    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * A server UTC time shown as the time passed since then, e.g. "5 minutes ago"; see
     * DateUtils.getUTCTimePastStr.
     */
    public static String printNquesTimeInterval(String utcTime) {
        return DateUtils.getUTCTimePastStr(utcTime);
    }
}
