package com.welranex.nques.main.notify;

/**
 * 邀请: invitations to answer a question, each row with the inviting user and an answer button.
 */
public class InviteNoticeActivity extends AbsNoticeStyle01Activity {
}
