package com.welranex.nques.user.dto.response;

/**
 * Answer of the invitation-code check and of the register-code resend. Only its arrival is
 * used: a 2xx answer means the code was accepted.
 */
public class VerifyInviteCodeResult {

}
