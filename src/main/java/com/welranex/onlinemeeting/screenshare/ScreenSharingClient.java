/*
 * Process-wide singleton that owns at most one extra RtcEngine for screen sharing. start tears
 * down the previous engine, creates a new one, configures it and joins the channel. The outcome
 * reaches LivingEvents.callShareSuccess: false when creation throws, true from the join callback.
 * stop leaves the channel and drops the engine.
 */
package com.welranex.onlinemeeting.screenshare;

import android.app.Application;

import com.welranex.onlinemeeting.live.core.LivingEvents;
import com.welranex.onlinemeeting.live.core.VLog;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * 屏幕共享：用共享专用的 uid 和 token，以第二个引擎作为主播加入同一频道，只推视频流。
 * 加入成功后通过 LivingEvents 通知（事件 518）。
 */
public class ScreenSharingClient {

    /**
     * volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private volatile static ScreenSharingClient INSTANCE;

    /**
     * 正在向服务器申请共享 token，期间忽略共享开关的操作。
     */
    public boolean isPending;

    private RtcEngine mRtcEngine;

    private ScreenSharingClient() {
    }

    public static ScreenSharingClient getInstance() {
        if (INSTANCE == null) {
            synchronized (ScreenSharingClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ScreenSharingClient();
                }
            }
        }
        return INSTANCE;
    }

    public void start(Application application, String appId, String token, String channel, int uid,
                      VideoEncoderConfiguration configuration) {
        // 先结束上一次共享，同一时间只推一路屏幕流
        stop(application);
        try {
            // Only a successful join is reported from this handler.
            mRtcEngine = RtcEngine.create(application, appId, new IRtcEngineEventHandler() {
                @Override
                public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                    VLog.d("screen share joined " + channel + " as " + uid);
                    LivingEvents.getInstance().callShareSuccess(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The engine field was already cleared by stop, so a later stop does nothing.
            LivingEvents.getInstance().callShareSuccess(false);
            return;
        }
        // Profile, role, video and encoder settings all come before joinChannel, so the stream
        // joins with them in place.
        mRtcEngine.setChannelProfile(1);
        mRtcEngine.setClientRole(1);
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoEncoderConfiguration(configuration);
        ChannelMediaOptions options = new ChannelMediaOptions();
        // Publishes video only, no audio.
        options.publishLocalAudio = false;
        options.publishLocalVideo = true;
        mRtcEngine.joinChannel(token, channel, "", uid, options);
    }

    public void stop(Application application) {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            mRtcEngine = null;
        }
    }
}
