package com.welranex.nques.user.dto.response;

/**
 * Answer of verify-password-reset-code. No caller reads a field of it.
 */
public class VerifyPasswordResetCodeResponseParamsDto {

}
