/*
 * Static helpers for a phone-number field: checking the input, grouping its digits for display and
 * removing the grouping spaces again.
 */
package com.welranex.nques.user.utils;

/**
 * 手机号输入：只允许数字和空格，按 3-4-4 分组显示，提交前去掉空格
 */
public class PhoneInputUtils {

    /** 号码（不含区号）最多的位数 */
    private static final int MAX_DIGITS = 15;

    /**
     * 输入是否可以接受：只有数字和空格，且数字不超过 MAX_DIGITS 位
     */
    public static boolean verifyPhone(String input) {
        // Null fails but "" passes; spaces don't count toward the limit, so 15 digits pass and 16
        // fail.
        return input != null && input.matches("[0-9 ]*") && filterSpace(input).length() <= MAX_DIGITS;
    }

    /**
     * "13800138000" 变成 "138 0013 8000"：前 3 位一组，之后每 4 位一组
     */
    public static String formatText(String input) {
        String digits = filterSpace(input);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before index 3, 7, 11 and so on: "123456789012345" becomes "123 4567
            // 8901 2345".
            if (i == 3 || (i > 3 && (i - 3) % 4 == 0)) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    public static String filterSpace(String input) {
        return input == null ? "" : input.replace(" ", "");
    }
}
