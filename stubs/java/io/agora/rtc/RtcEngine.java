// Stand-in for the Agora RTC 3.x SDK (io.agora.rtc), which no registry serves: the channels, their users, roles and mute states, in this process.
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;

import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtc.video.VirtualBackgroundSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The media server and the devices are not rebuilt: no picture or sound is carried, and with no
 * microphone there is no volume to report. What the SDK tells its users is kept and told here:
 * who is in which channel as host (role 1) or audience (role 2), who publishes audio and video,
 * and the local camera's state. Callbacks run on one callback thread, in order, as in the SDK.
 * <p>
 * Unlike the SDK, create makes a new engine on every call, so that several users (and a screen
 * share) can be in one process; the static destroy releases the first engine still held, which
 * is the one the SDK would have handed out every time.
 */
public class RtcEngine {

    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "rtc-callbacks");
        thread.setDaemon(true);
        return thread;
    });
    private static RtcEngine sFirst;

    private final IRtcEngineEventHandler mHandler;
    private int mRole = 2;
    private String mChannel;
    private int mUid;
    private long mJoinedAt;
    private boolean mAudioModule;
    private boolean mVideoModule;
    private boolean mLocalAudio = true;
    private boolean mLocalVideo = true;
    private boolean mAudioMuted;
    private boolean mVideoMuted;
    private boolean mPreview;
    private boolean mCapturing;
    private boolean mSpeakerphone;
    private VideoEncoderConfiguration mEncoder = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x480,
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (handler == null) {
            throw new IllegalArgumentException("An event handler is required");
        }
        RtcEngine engine = new RtcEngine(handler);
        if (sFirst == null) {
            sFirst = engine;
        }
        return engine;
    }

    public static void destroy() {
        RtcEngine engine;
        synchronized (RtcEngine.class) {
            engine = sFirst;
            sFirst = null;
        }
        if (engine != null) {
            engine.leaveChannel();
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    public static String getErrorDescription(int error) {
        switch (error) {
            case 0:
                return "no error";
            case 2:
                return "invalid argument";
            case 7:
                return "not initialized";
            case 17:
                return "join channel rejected";
            default:
                return "error " + error;
        }
    }

    // ---- settings --------------------------------------------------------------------------------

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        mSpeakerphone = defaultToSpeaker;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        mEncoder = config;
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int enableRemoteSuperResolution(int uid, boolean enable) {
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int adjustAudioMixingPlayoutVolume(int volume) {
        return 0;
    }

    public int setInEarMonitoringVolume(int volume) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        mSpeakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return mSpeakerphone;
    }

    public int renewToken(String token) {
        if (mChannel == null) {
            return -7;
        }
        return 0;
    }

    /** Answers through onVirtualBackgroundSourceEnabled: reason 1 when the image is not there. */
    public int enableVirtualBackground(final boolean enabled, VirtualBackgroundSource source) {
        final boolean missing = enabled && source != null && source.backgroundSourceType == VirtualBackgroundSource.BACKGROUND_IMG
                && (source.source == null || !new File(source.source).isFile());
        post(() -> mHandler.onVirtualBackgroundSourceEnabled(enabled && !missing, missing ? 1 : 0));
        return 0;
    }

    // ---- what changes what others see ------------------------------------------------------------

    public int enableVideo() {
        synchronized (RtcEngine.class) {
            State was = state();
            mVideoModule = true;
            changed(was, 0);
        }
        return 0;
    }

    public int enableAudio() {
        synchronized (RtcEngine.class) {
            State was = state();
            mAudioModule = true;
            changed(was, 0);
        }
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        synchronized (RtcEngine.class) {
            State was = state();
            mLocalAudio = enabled;
            changed(was, 0);
        }
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        synchronized (RtcEngine.class) {
            State was = state();
            mLocalVideo = enabled;
            changed(was, 0);
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        synchronized (RtcEngine.class) {
            State was = state();
            mAudioMuted = muted;
            changed(was, 0);
        }
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        synchronized (RtcEngine.class) {
            State was = state();
            mVideoMuted = muted;
            changed(was, 0);
        }
        return 0;
    }

    public int startPreview() {
        synchronized (RtcEngine.class) {
            State was = state();
            mPreview = true;
            changed(was, 0);
        }
        return 0;
    }

    public int stopPreview() {
        synchronized (RtcEngine.class) {
            State was = state();
            mPreview = false;
            changed(was, 0);
        }
        return 0;
    }

    /** 1 host, 2 audience; in a channel the change is told to this user and, as a join or a leave, to the others. */
    public int setClientRole(final int role) {
        if (role != 1 && role != 2) {
            return -2;
        }
        synchronized (RtcEngine.class) {
            final int old = mRole;
            State was = state();
            mRole = role;
            if (mChannel != null && old != role) {
                post(() -> mHandler.onClientRoleChanged(old, role));
            }
            changed(was, 2);
        }
        return 0;
    }

    public int joinChannel(String token, final String channel, String optionalInfo, final int uid, ChannelMediaOptions options) {
        if (channel == null || channel.length() == 0) {
            return -2;
        }
        synchronized (RtcEngine.class) {
            if (mChannel != null) {
                return -17;
            }
            State was = state();
            if (options != null) {
                mAudioMuted = !options.publishLocalAudio;
                mVideoMuted = !options.publishLocalVideo;
            }
                mChannel = channel;
            mUid = uid;
            mJoinedAt = SystemClock.elapsedRealtime();
            List<RtcEngine> members = CHANNELS.get(channel);
            if (members == null) {
                CHANNELS.put(channel, members = new ArrayList<>());
            }
            post(() -> mHandler.onConnectionStateChanged(2, 0));
            post(() -> mHandler.onJoinChannelSuccess(channel, uid, 0));
            post(() -> mHandler.onConnectionStateChanged(3, 1));
            // The hosts already there are told to the newcomer, with what they publish.
            for (final RtcEngine other : members) {
                if (other.mRole != 1) {
                    continue;
                }
                final int otherUid = other.mUid;
                final boolean audio = other.publishesAudio();
                final boolean video = other.publishesVideo();
                final int width = other.mEncoder.dimensions.width;
                final int height = other.mEncoder.dimensions.height;
                post(() -> {
                    mHandler.onUserJoined(otherUid, 0);
                    if (audio) {
                        mHandler.onRemoteAudioStateChanged(otherUid, 2, 0, 0);
                    }
                    if (video) {
                        mHandler.onRemoteVideoStateChanged(otherUid, 2, 0, 0);
                        mHandler.onFirstRemoteVideoFrame(otherUid, width, height, 0);
                    }
                });
            }
            members.add(this);
            changed(was, 0);
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (mChannel == null) {
                return 0;
            }
            State was = state();
            // The others see a host go; then this user is out of the channel and its camera stops.
            changed(was, new State(false, false, false, was.capturing), 0);
            List<RtcEngine> members = CHANNELS.get(mChannel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(mChannel);
            }
            mChannel = null;
            changed(was, state(), 0);
            post(() -> mHandler.onConnectionStateChanged(1, 5));
        }
        return 0;
    }

    // ---- internals --------------------------------------------------------------------------------

    private static class State {
        final boolean host;
        final boolean audio;
        final boolean video;
        final boolean capturing;

        State(boolean host, boolean audio, boolean video, boolean capturing) {
            this.host = host;
            this.audio = audio;
            this.video = video;
            this.capturing = capturing;
        }
    }

    private State state() {
        return new State(mChannel != null && mRole == 1, publishesAudio(), publishesVideo(), mCapturing);
    }

    private boolean publishesAudio() {
        return mChannel != null && mRole == 1 && mAudioModule && mLocalAudio && !mAudioMuted;
    }

    private boolean publishesVideo() {
        return mChannel != null && mRole == 1 && mVideoModule && mLocalVideo && !mVideoMuted;
    }

    private void changed(State was, int offlineReason) {
        changed(was, state(), offlineReason);
    }

    /** Tells the others in the channel, and this user about its camera, what differs between two states. */
    private void changed(State was, State now, int offlineReason) {
        final int uid = mUid;
        final int elapsed = mChannel == null ? 0 : (int) (SystemClock.elapsedRealtime() - mJoinedAt);
        if (mChannel != null) {
            final int width = mEncoder.dimensions.width;
            final int height = mEncoder.dimensions.height;
            for (final RtcEngine other : CHANNELS.get(mChannel)) {
                if (other == this) {
                    continue;
                }
                final IRtcEngineEventHandler handler = other.mHandler;
                if (was.host && !now.host) {
                    post(() -> handler.onUserOffline(uid, offlineReason));
                    continue;
                }
                if (now.host && !was.host) {
                    post(() -> handler.onUserJoined(uid, elapsed));
                }
                if (now.audio != was.audio) {
                    post(() -> handler.onRemoteAudioStateChanged(uid, now.audio ? 2 : 0, now.audio ? 6 : 5, elapsed));
                }
                if (now.video != was.video) {
                    post(() -> {
                        handler.onRemoteVideoStateChanged(uid, now.video ? 2 : 0, now.video ? 6 : 5, elapsed);
                        if (now.video) {
                            handler.onFirstRemoteVideoFrame(uid, width, height, elapsed);
                        }
                    });
                }
            }
        }
        mCapturing = mVideoModule && mLocalVideo && (mChannel != null || mPreview);
        if (mCapturing != was.capturing) {
            final boolean capturing = mCapturing;
            final int width = mEncoder.dimensions.width;
            final int height = mEncoder.dimensions.height;
            post(() -> {
                mHandler.onLocalVideoStateChanged(capturing ? 1 : 0, 0);
                if (capturing) {
                    mHandler.onFirstLocalVideoFrame(width, height, elapsed);
                }
            });
        }
    }

    private static void post(Runnable callback) {
        CALLBACKS.execute(callback);
    }
}
