/*
 * Process-wide event hub for recorded playback: a lazily created singleton that forwards received
 * chat messages to listeners registered through the inherited Events machinery, tagging each one
 * as coming from the Agora source.
 */
package com.welranex.onlinemeeting.live.record;

import com.welranex.onlinemeeting.live.core.Events;
import com.welranex.onlinemeeting.live.core.VLog;
import com.welranex.onlinemeeting.live.rtm.Protocol;

public class RecordEvents extends Events {

    private static volatile RecordEvents INSTANCE;

    public static RecordEvents getInstance() {
        if (INSTANCE == null) {
            synchronized (RecordEvents.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RecordEvents();
                }
            }
        }
        return INSTANCE;
    }

    public void init() {

    }

    public void destroy() {
        // Dropping the reference makes the next getInstance call build a fresh hub, while code
        // still holding the old object keeps using it.
        INSTANCE = null;
    }

    private void MeetingEvents() {
    }

    public void callReceiveTalkMessage(final Protocol.TalkMessage data) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_RECEIVE_MESSAGE, data));
        VLog.d("接收消息");
    }
}
