/*
 * Runs one live meeting session as a foreground Android service. On creation it initializes the
 * shared singletons and subscribes to a single event bus. A bound client then calls ready(meetId),
 * which fetches meeting and channel data and, depending on channel status, either asks the server
 * to start the meeting (creator) or fetches a real-time token and joins the audio/video and
 * messaging channels. A timer polls the channel every 2 seconds, and getMeetingStatus turns status
 * changes into start and finish transitions. Events from the RTC layer, timer, server and views
 * are routed by source to handlers that update VideoPools and LivingParams, then notify the
 * client's registered callbacks and the optional floating window.
 */
package com.welranex.onlinemeeting.live.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.hjq.toast.ToastUtils;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.log.SLog;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.AppUtils;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumBoxDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.GuestDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.OrganizerDto;
import com.welranex.nques.common.datamodel.http.dto.rt.Channel;
import com.welranex.nques.common.datamodel.http.dto.rt.ChannelBoxDto;
import com.welranex.nques.common.datamodel.http.dto.rt.OmUser;
import com.welranex.nques.common.datamodel.http.dto.rt.RtToken;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.nques.common.route.Router;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.live.LocalStorageHelper;
import com.welranex.onlinemeeting.live.OnlineMeetingActivity;
import com.welranex.onlinemeeting.live.core.VideoPools.Video;
import com.welranex.onlinemeeting.live.record.RecordEvents;
import com.welranex.onlinemeeting.live.record.RecordParams;
import com.welranex.onlinemeeting.live.rtc.AgoraRtc;
import com.welranex.onlinemeeting.live.rtm.AgoraRtm;
import com.welranex.onlinemeeting.live.rtm.Protocol.CancelRaisehandMessage;
import com.welranex.onlinemeeting.live.rtm.Protocol.EndRaisehandMessage;
import com.welranex.onlinemeeting.live.rtm.Protocol.EntryLeaveMessage;
import com.welranex.onlinemeeting.live.rtm.Protocol.OnlineCountMessage;
import com.welranex.onlinemeeting.live.rtm.Protocol.PickupHandMessage;
import com.welranex.onlinemeeting.live.rtm.Protocol.PullStreamStatusChangedMessage;
import com.welranex.onlinemeeting.live.rtm.Protocol.RaisehandMessage;
import com.welranex.onlinemeeting.live.rtm.Protocol.TalkMessage;
import com.welranex.onlinemeeting.screenshare.ScreenSharingClient;
import com.welranex.onlinemeeting.widget.UserStickerView;
import com.welranex.widget.imageview.CircleImageView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields here hold the loaded meeting, channel, token and server time for the service's lifetime.
 * Most other session state lives in the LivingParams singleton, which onCreate initializes and
 * onDestroy clears.
 */
public class LivingService extends Service {
    public static final int CLOSE_STATE = 1;
    public static final int OPEN_STATE = 0;
    /**
     * Set by the first successful fetch. Together with mChannelDto being non-null, this is what
     * lets checkExist report the meeting as already loaded.
     */
    private ForumDto mMeetDto;
    private String mMeetId;
    private Channel mChannelDto;
    /**
     * Latest token from get_rt_token or either renew method; its role decides which role ready()
     * reports to a re-bound client.
     */
    private RtToken mRtToken;
    /**
     * Client callback; onUnbind sets it to null, so every notification through it is null-checked.
     */
    private Callback mCall;
    // 定时器轮询查询会议状态
    private Timer mQueryMeetStatusTimer;

    // 记录服务器返回的当前时间
    private long mChannelPlayTime;

    /**
     * ROLE_AUDIENCE and ROLE_BROADCASTER are compared with RtToken.getRole(); ROLE_CREATOR is only
     * reported when LivingParams says the user is the creator and is never read from a token.
     */
    public static final int ROLE_AUDIENCE = 0;
    public static final int ROLE_BROADCASTER = 1;
    public static final int ROLE_CREATOR = 255;
    /**
     * Created in onCreate and destroyed in onDestroy, so requests are only valid between the two.
     */
    private HttpModel mHttpModel;
    /**
     * The four listener fields below are set through their setters and set to null in onUnbind.
     */
    private AgoraRtcViewsCallback mAgoraRtcViewsCallback;
    private AgoraRtcOthersCallback mAgoraRtcOthersCallback;
    private AgoraRtmCallback mAgoraRtmCallback;
    private TimerCallback mTimerCallback;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        SLog.d("OmService", "onBind=>");
        return new OmBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Only client callbacks are dropped here; the poll timer, RTC session and float window
        // keep running until onDestroy, so events that arrive after unbinding still update the
        // shared state without notifying anyone.
        SLog.d("OmService", "onUnbind=>");
        mCall = null;
        mAgoraRtcViewsCallback = null;
        mAgoraRtcOthersCallback = null;
        mAgoraRtmCallback = null;
        mTimerCallback = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // Order matters: LivingEvents is initialized before handleMeetingEvents registers on it,
        // and LocalStorageHelper before the mirror flag is read from it.
        super.onCreate();
        SLog.d("OmService", "onCreate=>");
        LivingParams.getInstance().init();
        RecordParams.getInstance().init();
        AgoraRtc.getInstance().init(getApplicationContext());
        AgoraRtm.getInstance().init(getApplicationContext());
        VideoPools.getInstance().init();
        LivingEvents.getInstance().init();
        LocalStorageHelper.getInstance().init(getApplicationContext());
        mHttpModel = new HttpModel();
        handleMeetingEvents();
        // The mirror flag is restored from local storage; new values arrive as CODE_SAVE_DATA
        // events handled in resolveNqEvent.
        LivingParams.getInstance().setMirror(LocalStorageHelper.getInstance().read(LocalStorageHelper.Keys.MIRROR, Boolean.class));
    }

    /**
     * In-process binder; clients call getService() to reach this instance and then register their
     * listeners and call ready().
     */
    public class OmBinder extends Binder {
        public LivingService getService() {
            return LivingService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SLog.d("OmService", "onStartCommand=>");
        // From API 26 a notification channel must exist before the notification is posted; on
        // older versions no foreground notification is posted at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Channel id and name are both the class name, so repeated onStartCommand calls reuse
            // the same channel instead of creating a new one.
            String id = LivingService.class.getSimpleName();
            String name = LivingService.class.getSimpleName();
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);

            PendingIntent clickIntent;

            // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is passed
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                clickIntent =  PendingIntent.getActivity(
                        getApplicationContext(),
                        0,
                        new Intent(this , OnlineMeetingActivity.class),
                        PendingIntent.FLAG_IMMUTABLE
                );
            } else {
                // Below Android 12, tapping the notification opens OnlineMeetingActivity.
                clickIntent =  PendingIntent.getActivity(getApplicationContext(), 0, new Intent(this , OnlineMeetingActivity.class), 0);
            }

            Notification notification = new NotificationCompat.Builder(this, id)
                    .setContentTitle(AppUtils.getAppName(ProxyApplication.get()))
                    .setContentText(getString(R.string.event_in_progress))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.logo)
                    .setContentIntent(clickIntent)
                    .build();

            // The same id 1 is used for startForeground and notify, so both refer to one
            // notification; stopForeground(true) in onDestroy removes it.
            startForeground(1, notification);
            manager.notify(1 , notification);

        }
        // START_STICKY asks the system to recreate the service if it is killed; the intent may
        // then be null, and this method does not read it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Tears down every singleton that onCreate set up, plus the recording events and the
        // screen share client, then stops polling and removes the float window and the
        // notification.
        super.onDestroy();
        SLog.d("OmService", "onDestroy=>");
        AgoraRtc.getInstance().destroy();
        AgoraRtm.getInstance().destroy();
        LivingEvents.getInstance().destroy();
        RecordEvents.getInstance().destroy();
        VideoPools.getInstance().destroy();
        LivingParams.getInstance().clear();
        RecordParams.getInstance().clear();
        LocalStorageHelper.getInstance().clear();
        ScreenSharingClient.getInstance().stop(ProxyApplication.get());
        // Cancelling stops further status polls; nulling the field lets pollQueryMeetStatus create
        // a fresh timer if it is called again.
        if (mQueryMeetStatusTimer != null) {
            mQueryMeetStatusTimer.cancel();
            mQueryMeetStatusTimer = null;
        }
        mHttpModel.destroy();
        closeFloatWindow();
        stopForeground(true);
    }

    /**
     * Swaps the token inside the already joined RTC session, switches to broadcaster and starts
     * pushing the mic. Storing the token first means a later ready() reports ROLE_BROADCASTER when
     * the new token's role says so.
     */
    public void renewBroadcasterToken(RtToken rtToken) {
        mRtToken = rtToken;
        AgoraRtc.getInstance().renewToken(rtToken.getToken());
        AgoraRtc.getInstance().setBroadcasterRole();
        AgoraRtc.getInstance().openPushMicStream();
    }

    /**
     * Mirror of renewBroadcasterToken: the new token is applied, the role drops to audience and
     * the mic push is closed.
     */
    public void renewAudienceToken(RtToken rtToken) {
        mRtToken = rtToken;
        AgoraRtc.getInstance().renewToken(rtToken.getToken());
        AgoraRtc.getInstance().setAudienceRole();
        AgoraRtc.getInstance().closePushMicStream();
    }

    /**
     * Null until ready() has been called for the first time.
     */
    @Nullable
    public String getId() {
        return mMeetId;
    }

    /**
     * True only when the same meeting id is already loaded with both DTOs. For example, after
     * ready("A") has fetched successfully, checkExist("A") is true and checkExist("B") is false.
     */
    public boolean checkExist(@NonNull String meetId) {
        return !StringUtils.isEmpty(mMeetId) && mMeetId.equals(meetId) && mMeetDto != null && mChannelDto != null;
    }

    /**
     * Two paths. For a meeting already loaded, it replays readyOk, role and startLiving to the
     * current callback without any network call. Otherwise it stores the id and starts the fetch,
     * which later drives the token request and the join.
     */
    public void ready(@NonNull String meetId) {
        VLog.d("ready==>");
        if (checkExist(meetId)) {
            if (mCall != null) {
                mCall.readyOk(mMeetDto, mChannelDto);
                if (LivingParams.getInstance().isCreator()) {
                    mCall.role(ROLE_CREATOR);
                } else {
                    // A non-creator with no token yet gets readyOk but no role or startLiving
                    // here; getRtToken's success delivers both once the token arrives.
                    if (mRtToken == null) return;
                    if (mRtToken.getRole() == ROLE_BROADCASTER) {
                        mCall.role(ROLE_BROADCASTER);
                    } else {
                        mCall.role(ROLE_AUDIENCE);
                    }
                }
                mCall.startLiving();
            }
            return;
        }
        // The id is stored before the fetch because the poll timer and getRtToken both read
        // mMeetId.
        mMeetId = meetId;
        getBasicFromServer(meetId);
    }

    private void getBasicFromServer(String meetId) {
        Map<String, Object> params = new HashMap<>();
        params.put("includeAttendess", true);
        params.put("includeActivitySponsors", true);
        // The combined response arrives as an Object[] holding the forum box at index 0 and the
        // channel box at index 1; the casts below depend on that layout.
        mHttpModel.get_meet_and_channel_by_id(meetId, params, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object result) {
                Object[] items = (Object[]) result;
                mMeetDto = ((ForumBoxDto) items[0]).getItem();
                // The forum info is stored before the null check below, so LivingParams can
                // receive null here.
                LivingParams.getInstance().setForumInfo(mMeetDto);
                mChannelDto = ((ChannelBoxDto) items[1]).getChannel();

                String currentTime = ((ChannelBoxDto) items[1]).getCurrentTime();
                // A missing or empty server time becomes 0, which makes getMeetStartTime treat the
                // elapsed time as zero.
                mChannelPlayTime = (currentTime == null || currentTime.length() == 0) ? 0 : DateUtils.PARSE_SERVER_FORMAT_TIME(currentTime).getTime();

                // Both DTOs are required; if either is null, the client gets a "params failure"
                // error and no polling or token request starts.
                if (mMeetDto != null && mChannelDto != null) {
                    // isCreator() answers from the owner stored here, and the channel name stored
                    // is the meeting id itself.
                    LivingParams.getInstance().setCreator(mMeetDto.getOwner());
                    LivingParams.getInstance().setChannel(meetId);
                    LivingParams.getInstance().setChannelInfo(mChannelDto);
                    LivingParams.getInstance().setAutoStart(true);
                    // The start flag is seeded from isActive(), but doSomethingByMeetStatus
                    // immediately overwrites it based on the numeric status.
                    LivingParams.getInstance().setStartMeeting(mChannelDto.isActive());
                    // Runs before readyOk, so the token request and the poller are already started
                    // when the client is notified.
                    doSomethingByMeetStatus();
                    if (mCall != null) mCall.readyOk(mMeetDto, mChannelDto);
                } else {
                    if (mCall != null) mCall.error(new Throwable("params failure"));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (mCall != null) mCall.error(throwable);
            }
        });
    }

    /**
     * Status 1 is the live case: it sets the elapsed-time baseline and requests a token. For any
     * other status the flag is cleared and only the creator asks the server to start the meeting.
     * Once the poller later sees status 1, getMeetingStatus performs the start steps because the
     * flag is false.
     */
    private void doSomethingByMeetStatus() {
        if (mChannelDto.getStatus() != 1) {
            LivingParams.getInstance().setStartMeeting(false);
            if (LivingParams.getInstance().isCreator()) {
                startMeeting();
            }
        } else {
            getMeetStartTime();
            getRtToken();
            LivingParams.getInstance().setStartMeeting(true);
        }

        // The poller is started in both branches; it is what detects the meeting starting or
        // ending later.
        pollQueryMeetStatus();
    }

    /**
     * 轮询查询会议状态
     */
    public void pollQueryMeetStatus() {
        // The null check keeps a single timer however often this is called; onDestroy cancels it
        // and sets it back to null.
        if (mQueryMeetStatusTimer == null) {
            mQueryMeetStatusTimer = new Timer();
            // schedule(task, 0, 2000) runs the first query immediately and then every 2000 ms on
            // the Timer's own background thread.
            mQueryMeetStatusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Each tick replaces mChannelDto and the server time and then evaluates the
                    // status. A failed request is ignored and the next tick simply tries again.
                    mHttpModel.get_channel(mMeetId, new ModelProxy.Response<ChannelBoxDto>() {
                        @Override
                        public void onSuccessful(ChannelBoxDto channelBoxDto) {
                            mChannelDto = channelBoxDto.getChannel();
                            String currentTime = channelBoxDto.getCurrentTime();
                            mChannelPlayTime = (currentTime == null || currentTime.length() == 0) ? 0 : DateUtils.PARSE_SERVER_FORMAT_TIME(currentTime).getTime();
                            // A response without a channel leaves mChannelDto null, and the status
                            // check is skipped for that tick.
                            if (mChannelDto != null) getMeetingStatus();
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }
                    });
                }
            }, 0, 2000);
        }
    }

    /**
     * Computes a baseline on the elapsedRealtime clock as now minus the time already elapsed.
     * Example: server time 10:05:00 and actual start 10:00:00 give 300000 ms; with elapsedRealtime
     * at 1000000 the baseline is 700000, so the timer shows 300 s right away. If either time is
     * missing, the elapsed part is 0 and the count starts from now.
     */
    private void getMeetStartTime() {
        String actualStartDT = mChannelDto.getActualStartDT();
        long channelRealPlayTime = (actualStartDT == null) ? 0 : DateUtils.PARSE_SERVER_FORMAT_TIME(actualStartDT).getTime();
        long meetingElapsedTime = (mChannelPlayTime != 0 && channelRealPlayTime != 0) ? mChannelPlayTime - channelRealPlayTime : 0;
        LivingParams.getInstance().setMeetingElapsedTime(SystemClock.elapsedRealtime() - meetingElapsedTime);
    }

    private void handleMeetingEvents() {
        // One listener handles all sources; events whose source matches none of the branches are
        // ignored.
        LivingEvents.getInstance().registerOnEventListener(event -> {
            if (event.getSource() == Events.Event.EVENT_SOURCE_FROM_ANDROID_SYSTEM) {
                resolveAndroidSystemEvent(event);
            } else if (event.getSource() == Events.Event.EVENT_SOURCE_FROM_AGORA) {
                resolveAgoraEvent(event);
            } else if (event.getSource() == Events.Event.EVENT_SOURCE_FROM_TIMER) {
                resolveTimerEvent(event);
            } else if (event.getSource() == Events.Event.EVENT_SOURCE_FROM_NQ_SERVICE) {
                resolveNqEvent(event);
            } else if (event.getSource() == Events.Event.EVENT_SOURCE_FROM_VIEW) {
                resolveViewEvent(event);
            }
        });
    }

    private void resolveAndroidSystemEvent(Events.Event event) {
        event.getCode();
    }

    /**
     * Each code packs its arguments into event.getData() in a fixed order, and the casts below
     * throw ClassCastException if a sender uses another layout.
     */
    private void resolveAgoraEvent(Events.Event event) {
        int code = event.getCode();
        switch (code) {
            // CODE_PLAY_VIDEO carries uid, width and height and always marks the video as open.
            case Events.Event.CODE_PLAY_VIDEO:
                onVideoStatusChanged((int) event.getData()[0], (int) event.getData()[1], (int) event.getData()[2], true);
                break;
            case Events.Event.CODE_VIDEO_STATE_CHANGED:
                // CODE_VIDEO_STATE_CHANGED carries only uid and the open flag; the -1 sizes tell
                // onVideoStatusChanged to keep the stored dimensions.
                onVideoStatusChanged((int) event.getData()[0], -1, -1, (boolean) event.getData()[1]);
                break;
            case Events.Event.CODE_ENTER_IN_CHANNEL:
                if (mAgoraRtcViewsCallback != null) mAgoraRtcViewsCallback.onEnter();
                break;
            case Events.Event.CODE_POOLS_COUNT_CHANGED:
                // The range 0 to Integer.MAX_VALUE is used throughout to take a snapshot of every
                // video in the pool.
                Video[] total = VideoPools.getInstance().get(0, Integer.MAX_VALUE);
                if (mAgoraRtcViewsCallback != null) mAgoraRtcViewsCallback.onUserCountChanged(total);
                // An active video is picked only when none exists, so the current choice survives
                // other users joining or leaving.
                if (VideoPools.getInstance().findActiveVideo() == null) {
                    VideoPools.getInstance().autoPickActiveVideo();
                }
                if (mFloatViewHolder != null) mFloatViewHolder.update(total);
                break;
            case Events.Event.CODE_AUDIO_VOLUME_CHANGED:
                onAudioVolumeChanged((IRtcEngineEventHandler.AudioVolumeInfo[]) event.getData()[0], (int) event.getData()[1]);
                break;
            case Events.Event.CODE_MIC_STATE_CHANGED:
                onMicStatusChanged((int) event.getData()[0], (boolean) event.getData()[1]);
                break;
            case Events.Event.CODE_RECEIVE_MESSAGE:
                // This case and the message cases that follow forward the decoded message
                // unchanged; with no RTM callback registered, the message is dropped.
                if (mAgoraRtmCallback != null)
                    mAgoraRtmCallback.onMessage((TalkMessage) event.getData()[0]);
                break;
            case Events.Event.CODE_RECEIVE_ONLINE_COUNT_MESSAGE:
                if (mAgoraRtmCallback != null)
                    mAgoraRtmCallback.onOnlineCountMessage((OnlineCountMessage) event.getData()[0]);
                break;
            case Events.Event.CODE_RECEIVE_ENTRY_LEAVE_MESSAGE:
                if (mAgoraRtmCallback != null)
                    mAgoraRtmCallback.onEntryLeaveMessage((EntryLeaveMessage) event.getData()[0]);
                break;
            case Events.Event.CODE_RECEIVE_RAISE_HAND_MESSAGE:
                if (mAgoraRtmCallback != null)
                    mAgoraRtmCallback.onRaiseHandMessage((RaisehandMessage) event.getData()[0]);
                break;
            case Events.Event.CODE_RECEIVE_PICKUP_HAND_MESSAGE:
                if (mAgoraRtmCallback != null)
                    mAgoraRtmCallback.onPickupHandMessage((PickupHandMessage) event.getData()[0]);
                break;
            case Events.Event.CODE_RECEIVE_CANCEL_PICKUP_HAND_MESSAGE:
                if (mAgoraRtmCallback != null)
                    mAgoraRtmCallback.onCancelPickupHandMessage((CancelRaisehandMessage) event.getData()[0]);
                break;
            case Events.Event.CODE_RECEIVE_END_RAISE_HAND_MESSAGE:
                if (mAgoraRtmCallback != null)
                    mAgoraRtmCallback.onEndRaiseHandMessage((EndRaisehandMessage) event.getData()[0]);
                break;
            case Events.Event.CODE_RTM_MEMBER_COUNT_CHANGED:
                if (mAgoraRtmCallback != null)
                    mAgoraRtmCallback.onMemberCountChanged((int) event.getData()[0]);
                break;
            case Events.Event.CODE_OPEN_VIRTUAL_BACKGROUND:
                // Data holds the enable flag, a string and another flag, passed to the RTC layer
                // in that order.
                AgoraRtc.getInstance().enableVirtualBackground((boolean) event.getData()[0], (String) event.getData()[1],
                        (boolean) event.getData()[2]);
                break;
            case Events.Event.CODE_OPEN_START_PREVIEW:
                boolean isOpen = (boolean) event.getData()[0];
                AgoraRtc.getInstance().openPreview(isOpen);
                break;
            case Events.Event.CODE_PULL_STREAM_STATUS_CHANGED:
                if (mAgoraRtmCallback != null) {
                    mAgoraRtmCallback.onPullStreamStatusChanged((PullStreamStatusChangedMessage) event.getData()[0]);
                }
                break;
            case Events.Event.CODE_SCREEN_SHARE_STATUS:
                // Only a true status is handled: the local push stream is muted, the share flag is
                // set and the client is told sharing succeeded. A false status changes nothing
                // here.
                boolean status = (boolean) event.getData()[0];
                if (status) {
                    AgoraRtc.getInstance().muteLocalPushStream(true);
                    LivingParams.getInstance().setOpenShareScreen(true);
                    if (mAgoraRtcOthersCallback != null) mAgoraRtcOthersCallback.onOpenShareScreenSuccess();
                }
                break;
        }
    }

    private void resolveTimerEvent(Events.Event event) {
        int code = event.getCode();
        switch (code) {
            case Events.Event.CODE_TIMER_NOTIFY:
                // Duration is whole seconds since the baseline set by getMeetStartTime. For
                // example, 300999 ms elapsed gives 300 because of the integer division.
                LivingParams.getInstance().setDuration((int) ((SystemClock.elapsedRealtime() - LivingParams.getInstance().getMeetingElapsedTime()) / 1000));
                if (mTimerCallback != null) mTimerCallback.onCall();

                // 组织者切换录制用户
                if (LivingParams.getInstance().isCreator()) {
                    LivingRecordHelper recordHelper = LivingParams.getInstance().getVideoRecordingHelper();
                    if (recordHelper != null) {
                        recordHelper.switchRecordUser();
                    }
                }

                // 组织者切换活跃摄像头
                if (LivingParams.getInstance().isCreator()) {
                    LivingCameraHelper cameraHelper = LivingParams.getInstance().getVideoCameraHelper();
                    if (cameraHelper != null) cameraHelper.switchCamera();
                }

                break;
        }

    }

    private void resolveNqEvent(Events.Event event) {
        int code = event.getCode();
        switch (code) {
            case Events.Event.CODE_UPDATE_USER_INFO:
                // CODE_UPDATE_USER_INFO carries a uid whose profile is then loaded locally or from
                // the server.
                updateBroadcasterInfo((int) event.getData()[0]);
                break;
            case Events.Event.CODE_SAVE_DATA:
                // CODE_SAVE_DATA carries a key and a value; this is how settings such as the
                // mirror flag restored in onCreate get persisted.
                LocalStorageHelper.getInstance().save((String) event.getData()[0], event.getData()[1]);
                break;
        }
    }

    private void resolveViewEvent(Events.Event event) {
        int code = event.getCode();
        switch (code) {
            case Events.Event.CODE_CONTROL_PUSH_MIC_STREAM:
                boolean controlMicStream = (boolean) event.getData()[0];
                boolean compellingMic = (boolean) event.getData()[1];
                // data[0] is the wanted state and data[1] whether the host forced it. A forced
                // change goes only to the RTM callback, with a toast when turning off; a local
                // change is applied directly; the video and share-screen cases do the same.
                if (compellingMic) {
                    if (!controlMicStream) {
                        ToastUtils.show(R.string.host_turned_off_your_mic);
                    }
                    if (mAgoraRtmCallback != null) mAgoraRtmCallback.onOpenAudio(controlMicStream);
                } else  {
                    controlPushLocalMicStream((boolean) event.getData()[0]);
                }
                break;
            case Events.Event.CODE_CONTROL_PUSH_VIDEO_STREAM:
                boolean openVideoStream = (boolean) event.getData()[0];
                boolean compellingVideo = (boolean) event.getData()[1];
                if (compellingVideo) {
                    if (!openVideoStream) {
                        ToastUtils.show(R.string.host_turned_off_your_camera);
                    }
                    if (mAgoraRtmCallback != null) mAgoraRtmCallback.onOpenVideo(openVideoStream);
                } else {
                    controlPushLocalVideoStream((boolean) event.getData()[0]);
                }
                break;
            case Events.Event.CODE_CONTROL_PUSH_SHARE_SCREEN_STREAM:
                boolean pushShareStream = (boolean) event.getData()[0];
                boolean compellingShare = (boolean) event.getData()[1];
                if (compellingShare) {
                    if (!pushShareStream) {
                        ToastUtils.show(R.string.host_turned_off_your_share_screen);
                    }
                    if (mAgoraRtmCallback != null) mAgoraRtmCallback.onOpenShareScreen(pushShareStream);
                } else {
                    controlPushShareScreenStream((boolean) event.getData()[0]);
                }
                break;
            case Events.Event.CODE_CONTROL_VOICE:
                // Turns the pulling of remote audio on or off; unlike the cases above, this one
                // has no forced variant.
                controlPullRemoteVoiceStream((boolean) event.getData()[0]);
                break;
        }
    }

    /**
     * 每2秒查询服务器会议时间同步成功后，再查询会议的状态
     */
    public void getMeetingStatus() {
        if (mChannelDto == null) return;
        if (mChannelDto.getStatus() == 1) {
            if (!LivingParams.getInstance().isStartMeeting()) {
                onStartMeet();
                getMeetStartTime();
                getRtToken();
            }
            LivingParams.getInstance().setStartMeeting(true);
        } else {
            if (mChannelDto.getStatus() > 1) {
                // The end sequence runs only if this session had seen the meeting started, so a
                // meeting that was already over when it loaded never shows the end toast.
                if (LivingParams.getInstance().isStartMeeting()) {
                    ToastUtils.show(R.string.online_meet_end);
                    onFinishMeet();
                    // stopSelf ends the started state; while clients are still bound, the system
                    // destroys the service only after they unbind.
                    stopSelf();
                }
            }
            LivingParams.getInstance().setStartMeeting(false);
        }
    }

    private void onStartMeet() {
        if (mCall != null) mCall.onStartMeet();
    }

    private void onFinishMeet() {
        if (mCall != null) mCall.onFinishMeet();
    }

    /**
     * 启动会议
     */
    private void startMeeting() {
        // Uses the channel stored in LivingParams, which getBasicFromServer set to the meeting id.
        // Success is only logged; the actual start is noticed when the poller later sees status 1.
        String channel = LivingParams.getInstance().getChannel();
        mHttpModel.start_meeting(channel, new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void unused) {
                VLog.d("start meeting ==>");
            }

            @Override
            public void onError(Throwable throwable) {
                if (mCall != null) mCall.error(throwable);
            }
        });
    }

    /**
     * On success it records the own uid, resets the share credentials, registers the user as a
     * broadcaster entry if the token says so, reports the role and joins the channels. The join
     * happens even when no client callback is registered.
     */
    public void getRtToken() {
        mHttpModel.get_rt_token(mMeetId, new ModelProxy.Response<RtToken>() {
            @Override
            public void onSuccessful(RtToken rtToken) {
                mRtToken = rtToken;
                // Integer.parseInt throws NumberFormatException if the token uid is not a decimal
                // integer.
                LivingParams.getInstance().setOwnId(Integer.parseInt(mRtToken.getUid()));
                // The share uid is reset to -1 and the share token to null;
                // controlPushShareScreenStream reads both values from LivingParams.
                LivingParams.getInstance().setShareUid(-1);
                LivingParams.getInstance().setShareToken(null);
                if (mRtToken.getRole() == ROLE_BROADCASTER) {
                    onlyUpdateOwnerBroadcasterInfo(Integer.parseInt(mRtToken.getUid()));
                }
                if (mCall != null) {
                    if (LivingParams.getInstance().isCreator()) {
                        mCall.role(ROLE_CREATOR);
                    } else {
                        if (mRtToken.getRole() == ROLE_BROADCASTER) {
                            mCall.role(ROLE_BROADCASTER);
                        } else {
                            mCall.role(ROLE_AUDIENCE);
                        }
                    }
                }
                startLiving(mRtToken.getToken(), mRtToken.getRtmToken(), mRtToken.getChannel(), mRtToken.getRole() == ROLE_BROADCASTER);
            }

            @Override
            public void onError(Throwable throwable) {
                if (mCall != null) mCall.error(throwable);
            }
        });
    }

    /**
     * RTC and messaging use the same own id, so LivingParams must already hold it; getRtToken
     * stores it before calling this method.
     */
    public void startLiving(String token, String rtmToken, String channel, boolean isBroadcaster) {
        int ownRtcId = LivingParams.getInstance().getOwnId();
        AgoraRtc.getInstance().joinChannel(token, channel, ownRtcId, isBroadcaster);
        AgoraRtm.getInstance().loginClient(rtmToken, channel, ownRtcId);
        if (mCall != null) mCall.startLiving();
    }

    /**
     * 只处理自己开播人的基本信息
     * @param uid
     */
    public void onlyUpdateOwnerBroadcasterInfo(int uid) {
        List<BroadCaster> broadCasters = LivingParams.getInstance().getBroadCasters();
        if (broadCasters == null) return ;
        BroadCaster item = null;
        for (BroadCaster bc : broadCasters) {
            if (bc.getUid() == uid) {
                item = bc;
                break;
            }
        }
        if (item == null) {
            item = new BroadCaster();
            broadCasters.add(item);
        }
        item.setUid(LivingParams.getInstance().getOwnId());
        item.setClientId("Android_App");
        UserL3Cache.User user = UserL3Cache.getInstance().getCache();
        if (user != null) {
            item.setUserAccount(user.getUserId());
            item.setName(user.getDisplayName());
            item.setTitle(user.getTitle());
            item.setAvatarUrl(user.getPicture());
        }
    }

    /**
     * 更新讲者信息
     * 流程:
     * 1. 自己的信息从本地用户缓存中读取
     * 2. 其他讲者请求服务器接口查询讲者详情数据信息
     * @param uid
     */
    public void updateBroadcasterInfo(int uid) {
        List<BroadCaster> broadCasters = LivingParams.getInstance().getBroadCasters();
        BroadCaster item = null;
        for (BroadCaster bc : broadCasters) {
            if (bc.getUid() == uid) {
                item = bc;
                break;
            }
        }
        if (uid == LivingParams.getInstance().getOwnId()) {
            if (item == null) {
                item = new BroadCaster();
                broadCasters.add(item);
            }
            item.setUid(LivingParams.getInstance().getOwnId());
            item.setClientId("Android_App");
            UserL3Cache.User user = UserL3Cache.getInstance().getCache();
            if (user != null) {
                item.setUserAccount(user.getUserId());
                item.setName(user.getDisplayName());
                item.setTitle(user.getTitle());
                item.setAvatarUrl(user.getPicture());
            }
            updateVideoUIProperty(item, 1);
        } else {
            int id = (item != null) ? item.getUid() : uid;
            // The entry found now is captured for the asynchronous callback; if it is null, a new
            // entry is appended only when the lookup succeeds.
            final BroadCaster foundItem = item;
            mHttpModel.get_online_meet_user_info(LivingParams.getInstance().getChannel(), id, new ModelProxy.Response<OmUser>() {
                @Override
                public void onSuccessful(OmUser omUser) {
                    OmUser.Item dto = omUser.getItem();
                    // With no item or no audience data, nothing in the list or on the tiles
                    // changes.
                    if (dto == null) return ;
                    OmUser.Item.AudienceDto audienceDto = dto.getAudience();
                    if (audienceDto != null) {
                        BroadCaster item = foundItem;
                        if (item == null) {
                            item = new BroadCaster();
                            broadCasters.add(item);
                        }
                        item.setUid(dto.getUid());
                        item.setScreenUid(dto.getScreenUid());
                        item.setClientId(dto.getClientId());
                        // Profile fields come from userInfo only when it has a non-empty id;
                        // afterwards, account and name fall back to the audience values, and title
                        // and avatar to empty strings. Example: no userInfo and an audience name
                        // of "X" give name "X", title "" and avatar "".
                        if (audienceDto.getUserInfo() != null && !StringUtils.isEmpty(audienceDto.getUserInfo().getId())) {
                            OwnerDto owner = audienceDto.getUserInfo();
                            item.setUserAccount(owner.getId());
                            item.setName(owner.getDisplayName());
                            item.setTitle(owner.getOrganization());
                            item.setAvatarUrl(owner.getAvatarUrl());
                        }
                        if (StringUtils.isEmpty(item.getUserAccount())) {
                            item.setUserAccount(audienceDto.getUserId());
                        }
                        if (StringUtils.isEmpty(item.getName())) {
                            item.setName(audienceDto.getName());
                        }
                        if (StringUtils.isEmpty(item.getTitle())) {
                            item.setTitle("");
                        }
                        if (StringUtils.isEmpty(item.getAvatarUrl())) {
                            item.setAvatarUrl("");
                        }
                        // The server's stream type goes straight to the UI update; per its doc, 2
                        // means a screen share and 4 a relayed pull stream.
                        int type = dto.getType();
                        updateVideoUIProperty(item, type);
                    }
                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        }
    }

    /**
     * Android UI 层级的参数类似的赋值操作，
     * 方便其他操作可以按条件的组合查询视频数据
     * 进而设置UI的控制
     * @param item
     * @param type 流类型，2 共享屏幕流、4 转拉流
     */
    public void updateVideoUIProperty(@NonNull BroadCaster item, int type) {
        // For any type other than a pull stream, every video of the same account gets the profile,
        // the video with this uid gets the share flag and type, and all of them are linked through
        // parentId and screenId. Views are then notified and an active video is picked again.
        boolean isShareScreen = type == 2;
        boolean isPullStream = type == 4;

        Video video = VideoPools.getInstance().getVideoByUid(item.getUid());
        if (video != null) {
            video.setUserAccount(item.getUserAccount());
            // A pull-stream video is filled in and given auth 2, then the method returns early: no
            // linking, no notification and no auto-pick.
            if (isPullStream) {
                video.setShareScreen(false);
                video.setPullStream(true);
                video.setUserTitle(item.getTitle());
                video.setAvatarUrl(item.getAvatarUrl());
                video.setUserName(item.getName());
                video.setClientId(item.getClientId());
                video.setType(4);
                video.setAuth(2);
                return ; // 转拉流用户详情数据解析完成
            }
        }
        List<Video> videos = VideoPools.getInstance().getVideoByUserAccount(item.getUserAccount());
        // If an account has several videos of the same kind, the last one in the list wins.
        // Example: camera uid 10 and share uid 20 give parentId 10 and screenId 20, and both
        // videos receive that pair.
        int screenId = 0;
        int parentId = 0;
        for (Video linkedVideo : videos) {
            if (linkedVideo == null) continue;
            if (linkedVideo.getUid() == item.getUid()) {
                linkedVideo.setShareScreen(isShareScreen);
                linkedVideo.setType(type);
                linkedVideo.setClientId(item.getClientId());
            }
            linkedVideo.setUserAccount(item.getUserAccount());
            linkedVideo.setUserTitle(item.getTitle());
            linkedVideo.setAvatarUrl(item.getAvatarUrl());
            linkedVideo.setUserName(item.getName());

            if (linkedVideo.isShareScreen()) {
                screenId = linkedVideo.getUid();
            } else {
                parentId = linkedVideo.getUid();
            }
        }

        // Organizer and guest bits are OR'd into each video's existing auth so earlier bits are
        // kept. For example, a guest whose video had auth 0 ends up with 2.
        int auth = getAuthentication(item.getUserAccount());
        for (Video linkedVideo : videos) {
            if (linkedVideo == null) continue;
            linkedVideo.setParentId(parentId);
            linkedVideo.setScreenId(screenId);
            linkedVideo.setAuth(linkedVideo.getAuth() | auth);
            // For the local user's own video, the computed pair is replaced by the share uid and
            // own id from LivingParams; an own id of 0 means it is not yet assigned, so the
            // override is skipped.
            if (linkedVideo.getUid() == LivingParams.getInstance().getOwnId() && LivingParams.getInstance().getOwnId() != 0) {
                linkedVideo.setScreenId(LivingParams.getInstance().getShareUid());
                linkedVideo.setParentId(LivingParams.getInstance().getOwnId());
                continue;
            }
            // Any video whose screenId equals the local share uid is attached to the local user as
            // its parent.
            if (linkedVideo.getScreenId() == LivingParams.getInstance().getShareUid() && LivingParams.getInstance().getShareUid() != 0) {
                linkedVideo.setParentId(LivingParams.getInstance().getOwnId());
            }
        }

        // Share streams and nameless entries produce no "user entered" name announcement.
        if (!isShareScreen && !StringUtils.isEmpty(item.getName())) {
            if (mAgoraRtcViewsCallback != null) mAgoraRtcViewsCallback.onUserNameEnter(item.getName());
        }

        Video[] total = VideoPools.getInstance().get(0, Integer.MAX_VALUE);
        if (mAgoraRtcViewsCallback != null) mAgoraRtcViewsCallback.onUserInfoChanged(total);
        if (mFloatViewHolder != null) mFloatViewHolder.update(total);

        // Unlike the pool-count case, auto-pick runs here unconditionally after the profile
        // update.
        VideoPools.getInstance().autoPickActiveVideo();
    }

    /**
     * Each setter keeps a single listener and replaces the previous one; onUnbind clears them all.
     */
    public void setListener(Callback call) {
        mCall = call;
    }

    public void setAgoraRtcViewsListener(AgoraRtcViewsCallback agoraRtcViewsCallback) {
        mAgoraRtcViewsCallback = agoraRtcViewsCallback;
    }

    public void setAgoraRtcOthersListener(AgoraRtcOthersCallback othersCallback) {
        mAgoraRtcOthersCallback = othersCallback;
    }

    public void setAgoraRmtListener(AgoraRtmCallback agoraRmtListener) {
        mAgoraRtmCallback = agoraRmtListener;
    }

    public void setTimerCallback(TimerCallback timerCallback) {
        mTimerCallback = timerCallback;
    }

    /**
     * The pool stores the new volumes and may switch the active video based on them before the
     * snapshot is sent to views and the float window.
     */
    private void onAudioVolumeChanged(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos, int totalVolume) {
        VideoPools.getInstance().updateAudioVolumeInfo(audioVolumeInfos);
        VideoPools.getInstance().autoSwitchActiveVideo();

        Video[] total = VideoPools.getInstance().get(0, Integer.MAX_VALUE);
        if (mAgoraRtcViewsCallback != null) mAgoraRtcViewsCallback.onUserVolumeChanged(total);
        if (mFloatViewHolder != null) mFloatViewHolder.update(total);
    }

    /**
     * Unknown uids are ignored. Only the mic icon state of the tile changes; no audio stream is
     * opened or closed here.
     */
    private void onMicStatusChanged(int uid, boolean status) {
        Video video = VideoPools.getInstance().getVideoByUid(uid);
        if (video == null) return ;
        if (status) {
            video.onlyOpenMicIcon();
        } else {
            video.onlyCloseMicIcon();
        }

        Video[] total = VideoPools.getInstance().get(0, Integer.MAX_VALUE);
        if (mAgoraRtcViewsCallback != null) mAgoraRtcViewsCallback.onMicStatusChanged(total);
        if (mFloatViewHolder != null) mFloatViewHolder.update(total);
    }

    /**
     * Shared by both video event codes: sizes are updated only when positive, and the open flag
     * picks between video and avatar display.
     */
    private void onVideoStatusChanged(int uid, int width, int height, boolean open) {
        VLog.d("changeVideoStatus" + uid + "," + open);
        Video video = VideoPools.getInstance().getVideoByUid(uid);
        if (video == null) return ;
        // Non-positive sizes keep the previous value; this is how CODE_VIDEO_STATE_CHANGED passes -1.
        if (width > 0) video.setWidth(width);
        if (height > 0) video.setHeight(height);
        if (open) {
            // 显示视频
            video.setVideoState(0);
        } else {
            // 显示头像
            video.setVideoState(1);
        }

        Video[] total = VideoPools.getInstance().get(0, Integer.MAX_VALUE);
        if (mAgoraRtcViewsCallback != null) mAgoraRtcViewsCallback.onVideoStatusChanged(total);
        if (mFloatViewHolder != null) mFloatViewHolder.update(total);
    }

    /**
     * Controls only the receiving of remote audio, not the local mic.
     */
    private void controlPullRemoteVoiceStream(boolean open) {
        if (open) {
            AgoraRtc.getInstance().openPullVoiceStream();
        } else {
            AgoraRtc.getInstance().closePullVoiceStream();
        }
    }

    /**
     * Sets the flag and the RTC stream first, so both change even when the own tile is not yet in
     * the pool; the icon is updated only if it is.
     */
    private void controlPushLocalMicStream(boolean open) {
        LivingParams.getInstance().setOpenMic(open);
        if (open) {
            AgoraRtc.getInstance().openPushMicStream();
        } else {
            AgoraRtc.getInstance().closePushMicStream();
        }
        Video video = VideoPools.getInstance().getOwnVideo();
        if (video == null) return ;
        if (open) video.onlyOpenMicIcon();
        else video.onlyCloseMicIcon();
    }

    /**
     * Only the flag and the RTC stream change here; unlike the mic path, the own tile is not
     * touched.
     */
    private void controlPushLocalVideoStream(boolean open) {
        LivingParams.getInstance().setOpenVideo(open);
        if (open) {
            AgoraRtc.getInstance().openPushVideoStream();
        } else {
            AgoraRtc.getInstance().closePushVideoStream();
        }
    }

    /**
     * Obtained lazily from the singleton on the first share toggle and reused afterwards.
     */
    private ScreenSharingClient mScreenShareClient;
    /**
     * Opening starts the share client with the share token and uid held in LivingParams (which
     * getRtToken resets to null and -1), encoding 1280x720 at 10 fps with 0 passed as the bitrate
     * argument. The share flag itself is set only when CODE_SCREEN_SHARE_STATUS reports success.
     */
    private void controlPushShareScreenStream(boolean open) {
        if (mScreenShareClient == null) mScreenShareClient = ScreenSharingClient.getInstance();
        String appId =  Constants.AGORA_APP_ID;
        String channel = LivingParams.getInstance().getChannel();
        String token = LivingParams.getInstance().getShareToken();
        int uid = LivingParams.getInstance().getShareUid();
        if (open) {
            mScreenShareClient.start(
                    ProxyApplication.get(),
                    appId, token, channel, uid,
                    new VideoEncoderConfiguration(
                            VideoEncoderConfiguration.VD_1280x720,
                            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10,
                            0,
                            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
        } else {
            mScreenShareClient.stop(ProxyApplication.get());
            // Closing clears the flag at once; opening sets it only when CODE_SCREEN_SHARE_STATUS reports
            // success.
            LivingParams.getInstance().setOpenShareScreen(false);
        }
    }

    /**
     * Returns AUTH_BROADCASTER when the uid appears in the broadcaster list and 0 otherwise.
     */
    public static int getAuthentication(int uid) {
        int authentication = 0;
        List<BroadCaster> broadCasters = LivingParams.getInstance().getBroadCasters();
        for (BroadCaster bc : broadCasters) {
            if (bc.getUid() == uid) {
                authentication = LivingParams.AUTH_BROADCASTER;
                break;
            }
        }
        return authentication;
    }

    /**
     * An empty userId gives 0. A match among the organizers sets AUTH_ORGANIZER, and a match among
     * the guests ORs in 2, so a user who is both gets AUTH_ORGANIZER | 2.
     */
    public static int getAuthentication(String userId) {
        int authentication = 0;
        ForumDto forum = LivingParams.getInstance().getForumInfo();
        if (StringUtils.isEmpty(userId)) {
            return authentication;
        }
        if (!DataUtils.isEmpty(forum.getOrganizers())) {
            for (OrganizerDto dto : forum.getOrganizers()) {
                if (dto.getUserId() == null) continue;
                if (dto.getUserId().equals(userId)) {
                    authentication = LivingParams.AUTH_ORGANIZER;
                    break ;
                }
            }
        }
        if (!DataUtils.isEmpty(forum.getGuests())) {
            for (GuestDto dto : forum.getGuests()) {
                if (dto.getUserId() == null) continue;
                if (dto.getUserId().equals(userId)) {
                    authentication |= 2;
                    break ;
                }
            }
        }
        return authentication;
    }


    /**
     * On a fresh load the callback receives readyOk, then role and startLiving from getRtToken; on
     * a replay all three come from ready(). onStartMeet and onFinishMeet come from the poller, and
     * error from any failed request.
     */
    public interface Callback {
        void readyOk(ForumDto forumDto, Channel channel);

        void error(Throwable throwable);

        void role(int role);

        void startLiving();

        void onStartMeet();

        void onFinishMeet();
    }

    /* float window start */
    public void openFloatWindow() {
        EasyFloat.with(getApplicationContext())
                .setLayout(R.layout.online_meeting_layout_float_window)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL)
                .setDragEnable(true)
                .setTag(EasyFloat.class.getName())
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean b, String s, View view) {
                        // Once the holder exists, pool and profile events keep the window in sync;
                        // dismiss() sets it back to null so updates stop.
                        mFloatViewHolder = new FloatViewHolder(view);
                        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeFloatWindow();
                                // The close button removes the window and also stops the service,
                                // which ends the session once no client is bound.
                                stopSelf();
                            }
                        });
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping returns to the meeting screen only for a logged-in user,
                                // using the loaded meeting's title and micro-card flag.
                                if (TokenL3Cache.isLogin()) {
                                    Router.OnlineMeetingRouter.goV2OnlineMeeting(
                                            ProxyApplication.get(),
                                            mMeetId,
                                            mMeetDto.getTitle(),
                                            mMeetDto.isRequireMicroCard());
                                }
                            }
                        });
                    }

                    @Override
                    public void dismiss() {
                        mFloatViewHolder = null;
                    }

                    @Override
                    public void drag(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public void dragEnd(View view) {

                    }

                    @Override
                    public void hide(View view) {

                    }

                    @Override
                    public void show(View view) {

                    }

                    @Override
                    public void touchEvent(View view, MotionEvent motionEvent) {

                    }
                }).show();
    }

    /**
     * Dismisses only when a window with this tag is showing; otherwise it does nothing, so
     * onDestroy can call it unconditionally.
     */
    public void closeFloatWindow() {
        if (EasyFloat.isShow(EasyFloat.class.getName())) {
            EasyFloat.dismiss(EasyFloat.class.getName());
        }

    }

    private FloatViewHolder mFloatViewHolder;
    /**
     * Mirrors the active video in the float window: sticker and avatar always, plus a camera
     * canvas that is created per uid and shown when the video is on.
     */
    class FloatViewHolder {
        CircleImageView civAvatar;
        ViewGroup agroaGroup;
        View viewBg;
        View viewFrame;

        UserStickerView userStickerView;
        /**
         * Uid whose canvas currently sits in the group; it starts at 0, and a new canvas is
         * attached when the group is empty.
         */
        int canvasUid;

        public FloatViewHolder(View view) {
            userStickerView = view.findViewById(R.id.user_sticker_view);
            civAvatar = view.findViewById(R.id.civ_avatar);
            agroaGroup = view.findViewById(R.id.agroa_group);
            viewFrame = view.findViewById(R.id.view_frame);
            viewBg = view.findViewById(R.id.view_bg);
        }

        /**
         * If several videos are flagged active, the last one in the array is shown; if none is,
         * only the background stays visible.
         */
        public void update(Video[] videos) {
            Video active = null;
            for (Video video : videos) {
                if (video.isActive()) {
                    active = video;
                }
            }
            if (active == null) {
                viewBg.setVisibility(View.VISIBLE);
                civAvatar.setVisibility(View.GONE);
                agroaGroup.setVisibility(View.GONE);
                return ;
            }

            userStickerView.bindValue(active);
            GlideSDK.showUserHeadPortrait(getApplicationContext(), civAvatar, active.getAvatarUrl(), active.getUserName(), false);

            // The camera canvas is attached while the group is empty and replaced when the
            // active user changes.
            if (agroaGroup.getChildCount() == 0 || canvasUid != active.getUid()) {
                agroaGroup.removeAllViews();
                canvasUid = active.getUid();
                if (active.getUid() == LivingParams.getInstance().getOwnId()) {
                    AgoraRtc.getInstance().showLocalCameraCanvas(getApplicationContext(), agroaGroup, true, LivingParams.getInstance().isMirror());
                } else {
                    AgoraRtc.getInstance().showRemoteCameraCanvas(getApplicationContext(), agroaGroup, active.getUid(), true, false);
                }
            }

            // A video state of 1 shows the avatar over the background; any other value shows the
            // camera canvas.
            if (active.getVideoState() == 1) {
                civAvatar.setVisibility(View.VISIBLE);
                viewBg.setVisibility(View.VISIBLE);
                agroaGroup.setVisibility(View.GONE);
            } else {
                civAvatar.setVisibility(View.GONE);
                viewBg.setVisibility(View.GONE);
                agroaGroup.setVisibility(View.VISIBLE);
            }
        }
    }
    /* float window end */

    public interface AgoraRtcViewsCallback {
        /**
         * Called on CODE_ENTER_IN_CHANNEL; the other methods receive a full snapshot of the video
         * pool.
         */
        void onEnter();
        // 用户名称的变化和头像的变化
        void onUserInfoChanged(Video[] total);
        // 用户名称的变化
        void onUserNameEnter(String userName);
        // 用户数量变化
        void onUserCountChanged(Video[] total);
        // 活跃用户状态变化
        void onUserVolumeChanged(Video[] total);
        // 麦克风状态变化
        void onMicStatusChanged(Video[] total);
        // 摄像头状态变化
        void onVideoStatusChanged(Video[] total);
    }

    public interface AgoraRtcOthersCallback {
        /**
         * Called only when CODE_SCREEN_SHARE_STATUS reports that sharing has started.
         */
        void onOpenShareScreenSuccess();
    }

    public interface AgoraRtmCallback {
        /**
         * Message methods receive decoded channel messages unchanged. onOpenAudio, onOpenVideo and
         * onOpenShareScreen are called only for changes the host forced, with the requested state.
         */
        void onMessage(TalkMessage message);
        void onOnlineCountMessage(OnlineCountMessage message);
        void onEntryLeaveMessage(EntryLeaveMessage message);
        void onRaiseHandMessage(RaisehandMessage message);
        void onPickupHandMessage(PickupHandMessage message);
        void onCancelPickupHandMessage(CancelRaisehandMessage message);
        void onEndRaiseHandMessage(EndRaisehandMessage message);
        void onMemberCountChanged(int count);
        void onPullStreamStatusChanged(PullStreamStatusChangedMessage message);
        void onOpenAudio(boolean status);
        void onOpenVideo(boolean status);
        void onOpenShareScreen(boolean status);
    }

    public interface TimerCallback {
        /**
         * Called on every CODE_TIMER_NOTIFY, after LivingParams holds the updated duration.
         */
        void onCall();
    }
}
