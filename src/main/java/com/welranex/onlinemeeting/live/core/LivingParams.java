/*
 * Holds the state of one online meeting session in a single shared object, reached through
 * getInstance. The state covers the channel, paging, device and view flags, creator and
 * broadcaster data, the recording and camera helpers, and the user-type, role, authority-bit and
 * open-state constants. Callers read and write it through plain accessors. A few setters derive
 * values: setCreator recomputes the creator flag, and setChannelInfo rebuilds the broadcaster
 * list. init resets the per-session view flags, and clear drops the instance so the next
 * getInstance call starts from Java defaults.
 */
package com.welranex.onlinemeeting.live.core;

import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.OrganizerDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.SpeakerDto;
import com.welranex.nques.common.datamodel.http.dto.rt.Channel;
import com.welranex.onlinemeeting.live.rtm.ChannelAttributes;

import java.util.ArrayList;
import java.util.List;

public class LivingParams {

    // 模型版本号
    private final int version;

    /**
     * Only getInstance can build the object. It sets version to 2 and leaves every other field at
     * its Java default. It does not call init, so isOpenVoice, isFullScreen and mirror stay false
     * until init runs.
     */
    private LivingParams() {
        version = 2;
    }

    public static volatile LivingParams INSTANCE;

    /**
     * Double-checked locking. The outer null check skips the lock once the instance exists. The
     * inner check stops two threads that both saw null from each creating an instance. volatile on
     * INSTANCE makes the fully built object visible to other threads.
     */
    public static LivingParams getInstance() {
        if (INSTANCE == null) {
            synchronized (LivingParams.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LivingParams();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Resets only these view and device flags plus duration. Channel, creator, channel info,
     * broadcasters, helpers and paging values keep what was set before. A new session that needs
     * those empty has to overwrite them, or call clear and fetch a new instance.
     */
    public void init() {
        duration = 0;
        isOpenVoice = true;
        isOpenMic = false;
        isOpenVideo = false;
        isOpenShareScreen = false;
        isFullScreen = true;
        // -1 lies outside any zero-based position, so after init no video counts as enlarged.
        anchor = -1;
        isCreator = false;
        mirror = true;
    }

    private int ownId;
    private String channel;
    // 每页放入多少个
    private int poolCount;
    // 第几页
    private int pagerPosition;
    private int duration;
    // 是否打开声音，默认打开
    private boolean isOpenVoice;
    // 是否打开麦克风
    private boolean isOpenMic;
    // 是否打开视频
    private boolean isOpenVideo;
    // 是否打开屏幕共享
    private boolean isOpenShareScreen;
    // 是否全屏
    private boolean isFullScreen;
    // 第几个视频被放大
    private int anchor;
    // 自己是否创建者
    private boolean isCreator;
    // 会议是否已开始
    private boolean isStartMeeting;
    // 会议已进行的时间
    private long meetingElapsedTime;
    // 分享token
    private String shareToken;
    // 分享uid
    private int shareUid;
    private int orientation;
    // 演讲者
    @Deprecated
    private List<SpeakerDto> speakers;
    // 组织者
    @Deprecated
    private List<OrganizerDto> organizers;
    // 漫画家
    private int[] comicUids;

    // 直播间属性
    private ChannelAttributes channelAttributes;
    // 创建者 来自直播间信息
    private OwnerDto creator;
    // 我的用户账号
    private int userAccount;
    // 当前直播间信息
    private Channel channelInfo;
    // 论坛信息
    private ForumDto forumDto;
    // 主播列表，由直播间信息生成
    private List<BroadCaster> broadcasters;

    // 提供录制功能
    private LivingRecordHelper videoRecordingHelper;
    private LivingCameraHelper videoCameraHelper;
    // 是否自动开始
    private boolean autoStart;

    // 是否镜像
    private boolean mirror;
    // 在预览界面时虚拟背景是否打开
    private boolean isVirtualBackgroundPreview = false;

// ================================== 常量 ==========================================

    // 普通参会者
    public static final int Online_Meeting_User_Audience_Type = 0;
    // 主播
    public static final int Online_Meeting_User_Broadcaster_Type = 1;
    // 屏幕共享
    public static final int Online_Meeting_User_ShareScreen_Type = 2;
    // 录制参会者Id
    public static final int Online_Meeting_User_CloudRecording_Type = 3;
    // 推流参会者Id
    public static final int Online_Meeting_User_CloudPlayer_Type = 4;

    // 角色
    public static final int ROLE_AUDIENCE = Online_Meeting_User_Audience_Type;
    /**
     * Roles reuse the user-type values, so ROLE_AUDIENCE equals type 0 and ROLE_BROADCASTER equals
     * type 1.
     */
    public static final int ROLE_BROADCASTER = Online_Meeting_User_Broadcaster_Type;
    // 权限位
    public static final int AUTH_CREATOR = 1;
    public static final int AUTH_SPEAKER = 2;
    public static final int AUTH_ORGANIZER = 4;
    public static final int AUTH_BROADCASTER = 8;
    public static final int AUTH_COMIC = 16;

    // 开启
    public static final int OPEN_STATE = 0;
    // 关闭
    public static final int CLOSE_STATE = 1;
    // 禁用
    public static final int DISABLED_STATE = 2;

// ================================== 存取 ===================================

    public int getOwnId() {
        return ownId;
    }

    /**
     * This setter and the other synchronized setters lock on the singleton. The getters read
     * without that lock.
     */
    public synchronized void setOwnId(int ownId) {
        this.ownId = ownId;
    }

    /**
     * Reads the user id from UserL3Cache on every call rather than from any field here, so it
     * reflects whichever user the cache holds at that moment.
     */
    public String getUserAccount() {
        return UserL3Cache.getInstance().getCache().getUserId();
    }

    public String getChannel() {
        return channel;
    }

    public synchronized void setChannel(String channel) {
        this.channel = channel;
    }

    public int getPoolCount() {
        return poolCount;
    }

    public synchronized void setPoolCount(int poolCount) {
        this.poolCount = poolCount;
    }

    public int getPagerPosition() {
        return pagerPosition;
    }

    public synchronized void setPagerPosition(int pagerPosition) {
        this.pagerPosition = pagerPosition;
    }

    public int getDuration() {
        return duration;
    }

    public synchronized void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isOpenVoice() {
        return isOpenVoice;
    }

    public void setOpenVoice(boolean openVoice) {
        isOpenVoice = openVoice;
    }

    public boolean isOpenMic() {
        return isOpenMic;
    }

    public void setOpenMic(boolean openMic) {
        isOpenMic = openMic;
    }

    public boolean isOpenVideo() {
        return isOpenVideo;
    }

    public void setOpenVideo(boolean openVideo) {
        isOpenVideo = openVideo;
    }

    public boolean isOpenShareScreen() {
        return isOpenShareScreen;
    }

    public void setOpenShareScreen(boolean openShareScreen) {
        isOpenShareScreen = openShareScreen;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.isFullScreen = fullScreen;
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public boolean isCreator() {
        return isCreator;
    }

    /**
     * Starts from false, so a null creator leaves the flag false. Otherwise it compares the cached
     * user's id with the creator's id using equals: for example, "42" and "42" give true.
     */
    public void setIsCreator(OwnerDto creator) {
        isCreator = false;

        // 判断是否主创
        UserL3Cache.User user = UserL3Cache.getInstance().getCache();
        if(creator != null) {
            isCreator = user.getUserId().equals(creator.getId());
        }
    }

    /**
     * Sets the flag directly without the cache comparison. A later setCreator call recomputes it
     * and replaces this value.
     */
    public void isCreator(boolean creator) {
        this.isCreator = creator;
    }

    public boolean isStartMeeting() {
        return isStartMeeting;
    }

    public void setStartMeeting(boolean startMeeting) {
        isStartMeeting = startMeeting;
    }

    public String getShareToken() {
        return shareToken;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }

    public int getShareUid() {
        return shareUid;
    }

    public void setShareUid(int shareUid) {
        this.shareUid = shareUid;
    }

    @Deprecated
    public void setSpeakers(List<SpeakerDto> speakers) {
        this.speakers = speakers;
    }

    @Deprecated
    public List<SpeakerDto> getSpeakers() {
        return speakers;
    }

    @Deprecated
    public void setOrganizer(List<OrganizerDto> organizers) {
        this.organizers = organizers;
    }

    @Deprecated
    public List<OrganizerDto> getOrganizers() {
        return organizers;
    }

    /**
     * Keeps isCreator in step with the stored creator. Call it after the user cache is filled,
     * since the comparison reads the cached user.
     */
    public void setCreator(OwnerDto creator) {
        this.creator = creator;
        setIsCreator(creator);
    }

    public OwnerDto getCreator() {
        return creator;
    }

    public void setChannelAttributes(ChannelAttributes channelAttributes) {
        this.channelAttributes = channelAttributes;
    }

    public ChannelAttributes getChannelAttributes() {
        return channelAttributes;
    }

    /**
     * Rebuilds the broadcaster list from scratch on every call, replacing the previous list. A
     * null channel leaves an empty list. Each entry copies uid, screen uid, client id and the
     * audience name and user id, with an empty title. Order follows the channel's own broadcaster
     * list.
     */
    public void setChannelInfo(Channel channelInfo) {
        this.channelInfo = channelInfo;
        this.broadcasters = new ArrayList<>();
        if(channelInfo != null) {
            for (Channel.BroadcasterDto broadcaster : channelInfo.getBroadcasters()) {
                BroadCaster b = new BroadCaster();
                b.setUid(broadcaster.getUid());
                b.setName(broadcaster.getAudience().getName());
                b.setUserAccount(broadcaster.getAudience().getUserId());
                b.setScreenUid(broadcaster.getScreenUid());
                b.setTitle("");
                b.setClientId(broadcaster.getClientId());
                this.broadcasters.add(b);
            }
        }
    }

    public Channel getChannelInfo() {
        return channelInfo;
    }

    public ForumDto getForumInfo() {
        return this.forumDto;
    }

    public void setForumInfo(ForumDto forumDto) {
        this.forumDto = forumDto;
    }

    /**
     * Until setChannelInfo has run, each call returns a new empty list, so anything added to it is
     * lost. After that it returns the stored list itself, and changes made by one caller are seen
     * by all.
     */
    public List<BroadCaster> getBroadCasters() {
        return broadcasters == null ? new ArrayList<>() : broadcasters;
    }

    public void setMeetingElapsedTime(long meetingElapsedTime) {
        this.meetingElapsedTime = meetingElapsedTime;
    }

    public long getMeetingElapsedTime() {
        return meetingElapsedTime;
    }

    /**
     * Only drops the shared reference. The next getInstance builds a fresh object with defaults
     * and without init. Code still holding the old reference keeps reading the old values.
     */
    public void clear() {
        INSTANCE = null;
    }

    public void setVideoRecordingHelper(LivingRecordHelper videoRecordingHelper) {
        this.videoRecordingHelper = videoRecordingHelper;
    }

    public LivingRecordHelper getVideoRecordingHelper() {
        return videoRecordingHelper;
    }

    public void setVideoCameraHelper(LivingCameraHelper videoCameraHelper) {
        this.videoCameraHelper = videoCameraHelper;
    }

    public LivingCameraHelper getVideoCameraHelper() {
        return videoCameraHelper;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public int[] getComicUids() {
        return comicUids;
    }

    public void setComicUids(int[] comicUids) {
        this.comicUids = comicUids;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isVirtualBackgroundPreview() {
        return isVirtualBackgroundPreview;
    }

    public void setVirtualBackgroundPreview(boolean virtualBackgroundPreview) {
        isVirtualBackgroundPreview = virtualBackgroundPreview;
    }

    /**
     * Always 2, fixed by the constructor.
     */
    public int getVersion() {
        return version;
    }
}
