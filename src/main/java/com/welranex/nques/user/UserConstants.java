/*
 * Shared constants for the user module's verification code and login grant type.
 */
package com.welranex.nques.user;

public class UserConstants {
    public static final int VERIFY_CODE_LENGTH = 4; //验证码的长度
    public static final int VERIFY_CODE_COUNT_DOWN_SECONDS = 60; //验证码倒计时的时间（秒）

    public static final String GRANT_TYPE = "password"; //授权方式
}
