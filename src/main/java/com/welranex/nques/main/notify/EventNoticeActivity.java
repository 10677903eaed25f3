package com.welranex.nques.main.notify;

/**
 * Notices that read as a title and a message, such as forum changes and system news.
 */
public class EventNoticeActivity extends AbsNoticeStyle03Activity {
}
