package com.welranex.nques.main.notify;

/**
 * Notices of what another user did (followed, answered, ...), each row headed by that user.
 */
public class NewsNoticeActivity extends AbsNoticeStyle02Activity {
}
