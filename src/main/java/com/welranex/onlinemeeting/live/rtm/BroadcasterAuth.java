/*
 * Holds one participant's mute flags for video, audio and screen sharing, keyed by an id built
 * from the channel name and uid. ChannelAttributes finds entries by this id and flips the flags
 * when mute commands are sent or received.
 */
package com.welranex.onlinemeeting.live.rtm;

/**
 * 主讲端权限.
 */
@Deprecated
public class BroadcasterAuth {
    /**
     * Must be non-null for entries in ChannelAttributes' list, whose lookup calls equals on it.
     */
    private String id; // format (course channel name + "_" + uid).
    private boolean isMuteVideo; // 禁止开启主讲端视频
    private boolean isMuteAudio; // 禁止开启主讲端声音
    private boolean isMuteShareScreen; // 禁止开启主讲端屏幕共享

    public BroadcasterAuth() {
    }

    public BroadcasterAuth(String id, boolean isMuteVideo, boolean isMuteAudio, boolean isMuteShareScreen) {
        this.id = id;
        this.isMuteVideo = isMuteVideo;
        this.isMuteAudio = isMuteAudio;
        this.isMuteShareScreen = isMuteShareScreen;
    }

    /**
     * A new entry starts with video, audio and screen sharing all muted.
     */
    public static BroadcasterAuth create(String id) {
        return new BroadcasterAuth(id, true, true, true);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isMuteVideo() {
        return isMuteVideo;
    }

    public void setMuteVideo(boolean muteVideo) {
        isMuteVideo = muteVideo;
    }

    public boolean isMuteAudio() {
        return isMuteAudio;
    }

    public void setMuteAudio(boolean muteAudio) {
        isMuteAudio = muteAudio;
    }

    public boolean isMuteShareScreen() {
        return isMuteShareScreen;
    }

    public void setMuteShareScreen(boolean muteShareScreen) {
        isMuteShareScreen = muteShareScreen;
    }
}
