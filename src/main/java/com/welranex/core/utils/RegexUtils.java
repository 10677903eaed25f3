package com.welranex.core.utils;

import com.welranex.core.ProxyApplication;
import com.welranex.core.R;

import java.util.regex.Pattern;

/**
 * 表单输入校验
 */
public class RegexUtils {

    public static final int PASSWORD_MIN_LENGTH = 8;
    public static final int PASSWORD_MAX_LENGTH = 20;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * 5 to 15 digits, after "+" and the region code when the phone page puts them in front.
     */
    private static final Pattern MOBILE_PHONE = Pattern.compile("^\\+?[0-9]{5,15}$");
    private static final Pattern HAS_LETTER = Pattern.compile(".*[A-Za-z].*");
    private static final Pattern HAS_DIGIT = Pattern.compile(".*[0-9].*");
    private static final Pattern PRINTABLE_ASCII = Pattern.compile("^[\\x21-\\x7e]*$");

    /**
     * Result of a check: isOk, or the reason to show to the user.
     */
    public static class CheckResult {
        public boolean isOk;
        public String reason;

        public CheckResult(boolean isOk, String reason) {
            this.isOk = isOk;
            this.reason = reason;
        }
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean checkMobilePhone(String phone) {
        return phone != null && MOBILE_PHONE.matcher(phone).matches();
    }

    /**
     * A password has 8 to 20 visible ASCII characters without spaces and holds at least one letter
     * and one digit.
     */
    public static CheckResult checkPassword(String password) {
        if (password == null || password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
            return new CheckResult(false, ProxyApplication.get().getString(R.string.core_password_length_error,
                    PASSWORD_MIN_LENGTH, PASSWORD_MAX_LENGTH));
        }
        if (!PRINTABLE_ASCII.matcher(password).matches()) {
            return new CheckResult(false, ProxyApplication.get().getString(R.string.core_password_char_error));
        }
        if (!HAS_LETTER.matcher(password).matches() || !HAS_DIGIT.matcher(password).matches()) {
            return new CheckResult(false, ProxyApplication.get().getString(R.string.core_password_mix_error));
        }
        return new CheckResult(true, null);
    }
}
