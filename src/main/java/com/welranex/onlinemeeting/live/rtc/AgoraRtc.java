/*
 * Wraps one RtcEngine for a live meeting. It creates and configures the engine, joins a channel as
 * broadcaster or audience, attaches local and remote video views, and switches sending and hearing
 * of audio and video on and off. The same object is registered as the engine's event handler, so
 * the engine's callbacks are turned into LivingEvents calls, and local events use the id from
 * LivingParams. init must run before the control methods, which use mRtcEngine without a null
 * check. destroy releases the engine and clears the singleton, so the next getInstance gives a
 * fresh object that needs init again.
 */
package com.welranex.onlinemeeting.live.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;

import com.hjq.toast.ToastUtils;
import com.welranex.core.Constants;
import com.welranex.core.gesture.LivingPlayerAttacher;
import com.welranex.core.log.SLog;
import com.welranex.onlinemeeting.live.core.LivingEvents;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.VLog;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtc.video.VirtualBackgroundSource;

import java.util.concurrent.atomic.AtomicLong;

public class AgoraRtc extends IRtcEngineEventHandler {

    private static final int OK = 0;

    /**
     * Holds the elapsedRealtime milliseconds of the last recorded interruption, or -1 when none is
     * pending. It is atomic because engine callbacks write it and lastDisconnectedTime reads it,
     * possibly from another thread.
     */
    private AtomicLong mLastDisconnected = new AtomicLong(-1);

    private RtcEngine mRtcEngine;

    private Runnable restoreMuteLocalPushStream = () -> openPushVideoStream();

    private volatile static AgoraRtc INSTANCE;

    /**
     * Passed to RtcEngine.create, so the overrides below are the ones that receive the engine's
     * events.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = this;

    /**
     * Double-checked locking on the volatile INSTANCE, so concurrent first calls still share one
     * object.
     */
    public static AgoraRtc getInstance() {
        if (INSTANCE == null) {
            synchronized (AgoraRtc.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AgoraRtc();
                }
            }
        }
        return INSTANCE;
    }

    private AgoraRtc() {
    }

    public void init(Context context) {
        try {
            // Any exception from creation or configuration is printed and not rethrown, so callers
            // get no failure signal.
            mRtcEngine = RtcEngine.create(context.getApplicationContext(), Constants.AGORA_APP_ID, mRtcEventHandler);
            // 直播模式
            mRtcEngine.setChannelProfile(1);
            mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
            mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_640x480,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE
            ));
            mRtcEngine.enableVideo();
            mRtcEngine.enableAudio();
            // 不开启摄像头和麦克风
            mRtcEngine.enableLocalAudio(false);
            mRtcEngine.enableLocalVideo(false);
            // Sending is muted as well as capture being disabled, so each open method below must
            // both unmute and enable.
            mRtcEngine.muteLocalVideoStream(true);
            mRtcEngine.muteLocalAudioStream(true);
            // Has the engine report speaker volumes every 400 ms through onAudioVolumeIndication.
            mRtcEngine.enableAudioVolumeIndication(400, 3, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param token   token
     * @param channel channel name
     * @param uid     uid
     */
    public void joinChannel(String token, String channel, int uid, boolean hasBroadcastRole) {
        // Even a broadcaster joins without sending local audio or video; the open push methods
        // start sending later.
        ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();
        channelMediaOptions.publishLocalAudio = false;
        channelMediaOptions.publishLocalVideo = false;
        // 1: 主播, 2: 观众
        mRtcEngine.setClientRole(hasBroadcastRole ? 1 : 2);
        // The role is set before joining, so the join happens in that role.
        mRtcEngine.joinChannel(token, channel, "", uid, channelMediaOptions);
    }

    public void showLocalCameraCanvas(
            Context context,
            ViewGroup container,
            boolean isOverlay,
            boolean isMirror) {
        // Each call adds a new view to the container and removes none that were added before.
        SurfaceView localSurface = RtcEngine.CreateRendererView(context);
        localSurface.setZOrderMediaOverlay(isOverlay);
        container.addView(localSurface);
        // Uid 0 binds the canvas to the local user, and isMirror picks mirror mode 1 over 2.
        VideoCanvas videoCanvas = new VideoCanvas(localSurface, 1, 0, (isMirror ? 1 : 2));
        mRtcEngine.setupLocalVideo(videoCanvas);
    }

    public void showRemoteCameraCanvas(Context context,
                                       ViewGroup container,
                                       int uid,
                                       boolean isOverlay,
                                       boolean is4K) {
        SurfaceView remoteSurface = RtcEngine.CreateRendererView(context);
        remoteSurface.setZOrderMediaOverlay(isOverlay);
        container.addView(remoteSurface);
        // The 4K path uses render mode 2 and turns on super resolution for that uid; otherwise
        // render mode 1 is used.
        if (is4K) {
            mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteSurface, 2, uid));
            mRtcEngine.enableRemoteSuperResolution(uid, true);
        } else {
            mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteSurface, 1, uid));
        }
    }

    public LivingPlayerAttacher showSupportGestureRemoteCameraCanvas(Context context,
                                                                     ViewGroup container,
                                                                     int uid,
                                                                     boolean is4K) {
        // Unlike the other canvas methods, this one uses a TextureView and returns it wrapped in a
        // LivingPlayerAttacher for the caller.
        TextureView remoteSurface = RtcEngine.CreateTextureView(context);
        LivingPlayerAttacher playerAttacher = new LivingPlayerAttacher(remoteSurface);
        container.addView(remoteSurface);
        if (is4K) {
            mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteSurface, 2, uid));
            mRtcEngine.enableRemoteSuperResolution(uid, true);
        } else {
            mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteSurface, 1, uid));
        }

        return playerAttacher;
    }

    /**
     * Remote audio keeps arriving; only the local playback, mixing and in-ear volumes go to 100
     * here and to 0 in closePullVoiceStream.
     */
    public void openPullVoiceStream() {
        // unmute所有远端用户的音频
        mRtcEngine.adjustPlaybackSignalVolume(100);
        // 播放本地音频文件时的音量
        mRtcEngine.adjustAudioMixingPlayoutVolume(100);
        // 反馈麦克风音量
        mRtcEngine.setInEarMonitoringVolume(100);
    }

    public void closePullVoiceStream() {
        // mute所有远端用户的音频
        mRtcEngine.adjustPlaybackSignalVolume(0);
        // 播放本地音频文件时的音量
        mRtcEngine.adjustAudioMixingPlayoutVolume(0);
        // 反馈麦克风音量
        mRtcEngine.setInEarMonitoringVolume(0);
    }

    public void openPushMicStream() {
        // Capture must be enabled first because init disabled it. Closing only mutes and leaves
        // capture on.
        mRtcEngine.enableLocalAudio(true);
        mRtcEngine.muteLocalAudioStream(false);
    }

    public void closePushMicStream() {
        mRtcEngine.muteLocalAudioStream(true);
    }

    public void openPushVideoStream() {
        mRtcEngine.muteLocalVideoStream(false);
        mRtcEngine.enableLocalVideo(true);
    }

    public void closePushVideoStream() {
        // Unlike closing the mic, this also turns capture off, so openPushVideoStream re-enables
        // it.
        mRtcEngine.muteLocalVideoStream(true);
        mRtcEngine.enableLocalVideo(false);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        VLog.d(String.format("onJoinChannelSuccess(%s, %d, %d)", channel, uid, elapsed));
        LivingEvents.getInstance().callEnterInChannelSuccess(channel, uid);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        VLog.d("onUserJoined==>" + uid);
        LivingEvents.getInstance().callUserJoinChannel(uid);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        LivingEvents.getInstance().callUserLeaveChannel(uid);
    }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        // Maps a switch of our own role to join and leave events, so the UI treats us like any
        // remote user. Other role pairs are ignored.
        int ownUid = LivingParams.getInstance().getOwnId();
        if (oldRole == 2 && newRole == 1) {
            LivingEvents.getInstance().callUserJoinChannel(ownUid);
        } else if (oldRole == 1 && newRole == 2) {
            LivingEvents.getInstance().callUserLeaveChannel(ownUid);
        }
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        super.onFirstLocalVideoFrame(width, height, elapsed);
        int ownUid = LivingParams.getInstance().getOwnId();
        // Reports our own id with the first captured frame size, so the UI can size the local
        // view.
        LivingEvents.getInstance().callPlayVideo(ownUid, width, height);
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        VLog.d("onFirstRemoteVideoFrame:" + uid);
        LivingEvents.getInstance().callPlayVideo(uid, width, height);
    }

    @Override
    public void onError(int err) {
        super.onError(err);
        VLog.d("onError:" + err + "  " + RtcEngine.getErrorDescription(err));
        // Only this code shows a toast; every other error is just logged.
        if (err == 1602) {
            ToastUtils.show("error code=1602,please rejoin!");
        }
    }

    @Override
    public void onWarning(int warn) {
        super.onWarning(warn);
    }

    /**
     * @param state  当前网络的连接状态
     * @param reason 连接状态变化的原因
     */
    @Override
    public void onConnectionStateChanged(int state, int reason) {
        super.onConnectionStateChanged(state, reason);

        SLog.d("AgoraRtc onConnectionStateChanged:%d, %d", state, reason);

        // The reason is checked first, so reason 3 ends the meeting whatever the state. State 4
        // with reason 2 stamps the time, for example 120000, which lastDisconnectedTime returns
        // until state 3 with reason 1 resets it to -1.
        if (reason == 3) {
            LivingEvents.getInstance().callEndMeeting();
        } else if (state == 4 && reason == 2) {
            mLastDisconnected.set(SystemClock.elapsedRealtime());
        } else if (state == 3 && reason == 1) {
            mLastDisconnected.set(-1);
        }
    }

    @Override
    public void onActiveSpeaker(int uid) {
        super.onActiveSpeaker(uid);
        LivingEvents.getInstance().callActiveSpeaker(uid);
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        super.onAudioVolumeIndication(speakers, totalVolume);
        // Forwards each volume report at the interval set in init.
        LivingEvents.getInstance().callAudioVolumeIndication(speakers, totalVolume);
    }

    public void switchCamera() {
        mRtcEngine.switchCamera();
    }

    @Override
    public void onRemoteAudioStateChanged(final int uid, final int state, final int reason, final int elapsed) {
        super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
        VLog.d(String.format("onRemoteAudioStateChanged(%d, %d, %d, %d)", uid, state, reason, elapsed));
        // State 0 closes and state 2 opens audio for that uid; every other state is only logged.
        if (state == 0) {
            LivingEvents.getInstance().callCloseAudioByUid(uid);
        } else if (state == 2) {
            LivingEvents.getInstance().callOpenAudioByUid(uid);
        }
    }

    @Override
    public void onRemoteVideoStateChanged(final int uid, final int state, final int reason, final int elapsed) {
        super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
        VLog.d(String.format("onRemoteVideoStateChanged(%d, %d, %d, %d)", uid, state, reason, elapsed));
        // Same mapping as for audio: state 0 closes the uid's video, state 2 opens it, and other
        // states change nothing.
        if (state == 0) {
            LivingEvents.getInstance().callCloseVideoByUid(uid);
        } else if (state == 2) {
            LivingEvents.getInstance().callOpenVideoByUid(uid);
        }
    }

    @Override
    public void onLocalVideoStateChanged(int localVideoState, int error) {
        super.onLocalVideoStateChanged(localVideoState, error);
        // Open needs state 1 with error 0, while states 0 and 3 close whatever the error. Other
        // combinations are ignored.
        if (localVideoState == 1 && error == 0) {
            LivingEvents.getInstance().callOpenVideoByUid(LivingParams.getInstance().getOwnId());
        } else if (localVideoState == 0 || localVideoState == 3) {
            LivingEvents.getInstance().callCloseVideoByUid(LivingParams.getInstance().getOwnId());
        }
    }

    public void renewToken(String token) {
        mRtcEngine.renewToken(token);
    }

    public void destroy() {
        // The channel is left before the engine is destroyed. INSTANCE is then cleared, so a held
        // old reference keeps a null engine.
        mRtcEngine.leaveChannel();
        RtcEngine.destroy();
        mRtcEngine = null;
        INSTANCE = null;
    }

    public void setBroadcasterRole() {
        VLog.d("获得主播权限");
        // A role change after joining is reported back through onClientRoleChanged, which emits a
        // join event for our own id.
        mRtcEngine.setClientRole(1);
    }

    public void setAudienceRole() {
        VLog.d("获得观众权限");
        // Switching back to audience leads onClientRoleChanged to emit a leave event for our own
        // id.
        mRtcEngine.setClientRole(2);
    }

    public boolean isSpeakerphoneEnabled() {
        return mRtcEngine.isSpeakerphoneEnabled();
    }

    public void setEnableSpeakerphone(boolean enabled) {
        mRtcEngine.setEnableSpeakerphone(enabled);
    }

    public void enableVirtualBackground(boolean enabled, String source, boolean isBlur) {
        // Blur and image modes pass different source types and blur degrees for the same source
        // value.
        if (isBlur) {
            mRtcEngine.enableVirtualBackground(enabled, new VirtualBackgroundSource(
                    VirtualBackgroundSource.BACKGROUND_BLUR,
                    0,
                    source,
                    2)
            );
        } else {
            mRtcEngine.enableVirtualBackground(enabled, new VirtualBackgroundSource(
                    VirtualBackgroundSource.BACKGROUND_IMG, 0, source, 1));
        }
    }

    @Override
    public void onVirtualBackgroundSourceEnabled(boolean enabled, int reason) {
        super.onVirtualBackgroundSourceEnabled(enabled, reason);
    }

    public void openPreview(Boolean isOpen) {
        // isOpen is unboxed, so null throws. Opening enables capture, which init disabled, before
        // the preview starts; closing stops the preview but leaves local video enabled.
        if (isOpen) {
            mRtcEngine.enableLocalVideo(true);
            mRtcEngine.startPreview();
        } else {
            mRtcEngine.stopPreview();
        }
    }

    /**
     * Returns -1 before any interruption and after the reconnect that resets it.
     */
    public long lastDisconnectedTime() {
        return mLastDisconnected.get();
    }

    public void muteLocalPushStream(boolean isMuted) {
    }


}
