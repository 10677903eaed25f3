/*
 * Serves as the app-wide singleton that turns view actions, Agora RTC and RTM callbacks and
 * service updates into Event objects on the main-thread bus inherited from Events. Each call
 * method builds an event with a fixed source, code and positional data and sends it. A few methods
 * first write state into LivingParams or VideoPools so listeners read updated values. A Timer
 * started on channel entry emits elapsed-second ticks until it is restarted or destroy cancels it.
 */
package com.welranex.onlinemeeting.live.core;

import com.welranex.onlinemeeting.live.rtm.Protocol;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Timer;
import java.util.TimerTask;

public class LivingEvents extends Events {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static LivingEvents INSTANCE;
    /**
     * Its background thread calls sendEvent, which is synchronized and hands each tick to the
     * main-thread handler.
     */
    private Timer timer;

    private LivingEvents() {
    }

    public void init() {
    }

    public static LivingEvents getInstance() {
        if (INSTANCE == null) {
            synchronized (LivingEvents.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LivingEvents();
                }
            }
        }
        return INSTANCE;
    }

    public void callStartMeeting() {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_VIEW, Event.CODE_START_MEETING));
        VLog.d("开始会议");
    }

    public void callSwitchScreen() {
        VLog.d("屏幕切换位置");
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_VIEW, Event.CODE_SWITCH_SCREEN));
    }

    public void callFullScreen() {
        VLog.d("屏幕发生旋转");
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_VIEW, Event.CODE_FULL_SCREEN));
    }

    public void callOpenVoice(boolean state) {
        // Stored before the event is sent so listeners reading LivingParams already see the new
        // state.
        LivingParams.getInstance().setOpenVoice(state);
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_VIEW, Event.CODE_CONTROL_VOICE, state));
    }

    public void callOpenMic(boolean mic) {
        // Defaults isUserCtrl to false; the data is {mic, isUserCtrl} as Booleans.
        callOpenMic(mic, false);
    }

    public void callOpenMic(boolean mic, boolean isUserCtrl) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_VIEW, Event.CODE_CONTROL_PUSH_MIC_STREAM, mic, isUserCtrl));
    }

    public void callOpenVideo(boolean video) {
        // Same pattern as the mic call: data is {video, isUserCtrl}, with isUserCtrl false here.
        callOpenVideo(video, false);
    }

    public void callOpenVideo(boolean video, boolean isUserCtrl) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_VIEW, Event.CODE_CONTROL_PUSH_VIDEO_STREAM, video,
                isUserCtrl));
    }

    public void callShowUserList() {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_VIEW, Event.CODE_SHOW_USER_LIST));
        VLog.d("打开参会者名单");
    }

    public void callOpenShareScreen(boolean open) {
        // Data is {open, isUserCtrl}, with isUserCtrl false here.
        callOpenShareScreen(open, false);
    }

    public void callOpenShareScreen(boolean open, boolean isUserCtrl) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_VIEW, Event.CODE_CONTROL_PUSH_SHARE_SCREEN_STREAM, open,
                isUserCtrl));
    }

    /**
     * Order matters: channel and own id are stored first, the local user is pooled and announced
     * only if its authentication passes the pre-join check, the timer is restarted, and the enter
     * event goes out last.
     */
    public void callEnterInChannelSuccess(String channel, int myid) {
        LivingParams.getInstance().setChannel(channel);
        LivingParams.getInstance().setOwnId(myid);

        int auth = LivingService.getAuthentication(myid);

        if (VideoPools.isAuthOkBeforeJoinQueue(auth)) {
            VLog.d("本地用户 主持人：登入房间成功," + myid);
            VideoPools.getInstance().put(myid, "", "", auth);
            sendEvent(Event.create(Event.EVENT_SOURCE_FROM_NQ_SERVICE, Event.CODE_UPDATE_USER_INFO, myid));
        }

        callStartTimer();
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_ENTER_IN_CHANNEL));
    }

    public void callUserJoinChannel(int uid) {
        int auth = LivingService.getAuthentication(uid);
        VLog.d("远程用户 主持人：登入房间成功," + uid);
        // Remote users are pooled without the authentication check applied to the local user.
        VideoPools.getInstance().put(uid, "", "", auth);
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_NQ_SERVICE, Event.CODE_UPDATE_USER_INFO, uid));
    }

    public void callUserLeaveChannel(int uid) {
        // Only updates the pool; no event is sent for a departure.
        VideoPools.getInstance().remove(uid);
    }

    public void callPoolsCountChanged(int count) {
        LivingParams.getInstance().setPoolCount(count);
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_POOLS_COUNT_CHANGED, count));
        VLog.d("房间内人数发生变化");
    }

    public void callPlayVideo(int uid, int authentication, int type) {
        // Data order is {uid, authentication, type}.
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_PLAY_VIDEO, uid, authentication, type));
        VLog.d("播放视频");
    }

    public void callEndMeeting() {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_END_MEETING));
        VLog.d("结束会议");
    }

    public void callShareSuccess(boolean success) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_SCREEN_SHARE_STATUS, success));
    }


    public void callStartTimer() {
        // Captured once, so every tick reports whole seconds since this call.
        final long time = System.currentTimeMillis();
        if (timer != null) {
            // Cancelling the old timer keeps a single tick stream, and re-entering a channel
            // restarts the count at zero.
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        // Delay 0 and period 1000 ms: the first tick runs at once and reports 0, then one tick
        // follows about every second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Integer division truncates, so 2999 ms elapsed reports 2.
                int value = (int) ((System.currentTimeMillis() - time) / 1000);
                Event event = Event.create(Event.EVENT_SOURCE_FROM_TIMER, Event.CODE_TIMER_NOTIFY, value);
                sendEvent(event);
            }
        }, 0, 1000);
    }

    public void callCloseAudioByUid(int uid) {
        // Mic and video state events share the data shape {uid, state}; each open and close pair
        // differs only in the Boolean.
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_MIC_STATE_CHANGED, uid, false));
        VLog.d("音频状态改变");
    }

    public void callOpenAudioByUid(int uid) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_MIC_STATE_CHANGED, uid, true));
        VLog.d("音频状态改变");
    }

    public void callCloseVideoByUid(int uid) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_VIDEO_STATE_CHANGED, uid, false));
        VLog.d("视频状态改变");
    }

    public void callOpenVideoByUid(int uid) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_VIDEO_STATE_CHANGED, uid, true));
        VLog.d("视频状态改变");
    }


    public void callChannelAttributesChange() {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_CHANNEL_ATTRIBUTES_CHANGED));
        VLog.d("频道属性变化");
    }

    public void callAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        // Data order is {speakers, totalVolume}, with the array stored as a single element.
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_AUDIO_VOLUME_CHANGED, speakers, totalVolume));
        VLog.d("音频信息改变");
    }

    public void callActiveSpeaker(int uid) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_ACTIVE_SPEAKER, uid));
        VLog.d("焦点锁定");
    }

    public void callReceiveTalkMessage(Protocol.TalkMessage message) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_RECEIVE_MESSAGE, message));
        VLog.d("接收消息");
    }

    public void callReceiveOnlineCountMessage(Protocol.OnlineCountMessage message) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_RECEIVE_ONLINE_COUNT_MESSAGE, message));
        VLog.d("接收在线数量消息");
    }

    public void callReceiveEntryLeaveMessage(Protocol.EntryLeaveMessage message) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_RECEIVE_ENTRY_LEAVE_MESSAGE, message));
        VLog.d("接收入/离场消息");
    }

    public void callReceiveRaiseHandMessage(Protocol.RaisehandMessage message) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_RECEIVE_RAISE_HAND_MESSAGE, message));
        VLog.d("主播收到申请连麦消息");
    }

    public void callReceivePickupHandMessage(Protocol.PickupHandMessage message) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_RECEIVE_PICKUP_HAND_MESSAGE, message));
        VLog.d("观众收到连麦消息");
    }

    public void callReceiveCancelPickupHandMessage(Protocol.CancelRaisehandMessage message) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_RECEIVE_CANCEL_PICKUP_HAND_MESSAGE, message));
        VLog.d("观众收到取消连麦消息");
    }

    public void callReceiveEndRaisehandMessage(Protocol.EndRaisehandMessage message) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_RECEIVE_END_RAISE_HAND_MESSAGE, message));
        VLog.d("上麦结束消息");
    }

    public void callReceivePullStreamStatusChangedMessage(Protocol.PullStreamStatusChangedMessage message) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_PULL_STREAM_STATUS_CHANGED, message));
        VLog.d("拉流状态变化消息");
    }

    public void callOnRtmMemberCountChanged(int count) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_RTM_MEMBER_COUNT_CHANGED, count));
        VLog.d("RTM人数变化");
    }

    public void openVirtualBackground(boolean open, String url, boolean isBlur) {
        // Data order is {open, url, isBlur}.
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_OPEN_VIRTUAL_BACKGROUND, open, url, isBlur));
        VLog.d("控制虚拟背景");
    }

    public void openPreview(boolean open) {
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_AGORA, Event.CODE_OPEN_START_PREVIEW, open));
        VLog.d("开启摄像头预览");
    }

    public void callSaveData(String key, Object data) {
        // Sent with the NQ service source and data {key, data}.
        sendEvent(Event.create(Event.EVENT_SOURCE_FROM_NQ_SERVICE, Event.CODE_SAVE_DATA, key, data));
        VLog.d("保存数据");
    }

    public boolean isDestroy() {
        // True once destroy has cleared the singleton reference.
        return INSTANCE == null ? true : false;
    }

    public void destroy() {
        // Afterwards getInstance builds a new instance with no handler and no timer, so listeners
        // must register on it again.
        INSTANCE = null;
        if (timer != null) {
            // Stops the tick thread; otherwise the Timer would keep sending an event every second.
            timer.cancel();
            timer = null;
        }
    }
}
