/*
 * Keeps one process-wide, ordered list of meeting participants' video windows, capped at 99, and
 * picks which single entry is shown as the active window. put and remove change membership and
 * report each new size through LivingEvents, while get maps a range of display windows onto the
 * list. updateAudioVolumeInfo writes per-user volume from the RTC engine, which findMaximumSound
 * later reads. autoPickActiveVideo and autoSwitchActiveVideo combine the finders and call active,
 * which ignores calls within one second of its last accepted switch. Most methods that read or
 * change the list are synchronized on the instance, so they run one at a time.
 */
package com.welranex.onlinemeeting.live.core;

import android.os.SystemClock;
import android.util.Log;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 参会的视频窗口队列管理，包含参会人员信息
 *  注意当前活动窗口最多每隔1S更换一次。
 * */
public class VideoPools {
    /**
     * put refuses a new entry once the list holds this many: 98 entries still accepts one, 99 is
     * full.
     */
    public static final int MAX_POOL_SIZE = 99;
    private static final String TAG = VideoPools.class.getSimpleName();
    /**
     * Order matters: get fills window 0 from index 0, the own entry is put first, and a screen
     * entry is inserted just before the video whose screenId matches it. destroy sets this to
     * null.
     */
    private LinkedList<Video> mPools = new LinkedList<>();
    /**
     * volatile so the double-checked lock in getInstance sees a fully built instance; destroy
     * clears it, so the next getInstance builds a new, empty pool.
     */
    private static volatile VideoPools INSTANCE;

    private VideoPools() {
    }

    public static VideoPools getInstance() {
        if (INSTANCE == null) {
            synchronized (VideoPools.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VideoPools();
                }
            }
        }
        return INSTANCE;
    }

    public void init() {

    }

    /**
     * Returns the live backing list, not a copy, and without taking the lock, so changes made
     * through it skip the size event that put, remove and clear send.
     */
    public List<Video> getPools() {
        return mPools;
    }

    /**
     * 添加视频窗口
     * 参会者新加入的，在现有人员的后面。
     * <p>
     * 1、同一个用户，只能加入一次。
     * 2、自己排在最前面。
     * 3、大屏ID与uid相同的，插入到大屏所在位置并设为活动窗口。
     *
     * @param uid         uid
     * @param clientId    用户账号
     * @param name        用户名
     * @param auth        权限
     */
    public synchronized void put(int uid, String clientId, String name, int auth) {
        VLog.d(String.format("uid=%d 加入会议.", uid));

        // The scan does not stop early, so findIndex and screenIndex end on the last match;
        // screenIndex marks an existing entry whose screenId equals the new uid.
        int findIndex = -1;
        int screenIndex = -1; //大屏时位置
        boolean bScreenId = false;

        for (int i = 0; i < mPools.size(); i++) { //uid是否已存在
            //实际uid在pools中查找
            if (mPools.get(i).getUid() == uid) {
                findIndex = i;
            }
            //大屏ID在pools中查找
            if (mPools.get(i).getScreenId() == uid) {
                bScreenId = true;
                screenIndex = i;
            }
        }

        // The duplicate check only runs while the pool has room. When it is full, nothing is
        // added and active() below is not reached.
        if (mPools.size() < MAX_POOL_SIZE) {
            if (findIndex >= 0) {
                VLog.d("已存在队列中，无法加入");
                return;
            }
            else {
                if (bScreenId) {
                    // Inserting at screenIndex shifts that entry and all after it one place right.
                    // Example: list [A, B, C] with B.screenId 7; put(7) gives [A, 7, B, C].
                    mPools.add(screenIndex, newVideo(uid, clientId, name, auth));
                }
                else {
                    //自己排在最前面
                    if (LivingParams.getInstance().getOwnId() == uid) {
                        // The own uid goes to index 0, so it fills window 0 unless a later screen
                        // insertion lands before it.
                        mPools.add(0, newVideo(uid, clientId, name, auth));
                    }
                    else {
                        mPools.add(newVideo(uid, clientId, name, auth));
                    }
                }
                // Sent only after an actual insertion; duplicate and full-list cases return before
                // it.
                LivingEvents.getInstance().callPoolsCountChanged(mPools.size());
            }
        } else {
            VLog.w("人数已满，无法加入.");
            return;
        }

        //大屏Id=uid时，取出实例自动切换
        if (bScreenId) {
            // Goes through active, so if a switch was accepted less than one second ago the entry
            // is added but not made active.
            active(uid);
        }
    }

    public synchronized void remove(int uid) {
        VLog.d(String.format("uid=%d 离开会议.", uid));

        // Only the first entry with this uid is removed; put never adds a uid already present.
        int findIndex = -1;

        for (int i = 0; i < mPools.size(); i++) {
            Video video = mPools.get(i);
            if (video.getUid() == uid) {
                findIndex = i;
                break;
            }
        }

        if (findIndex < 0) {
            Log.w(TAG, "不存在队列中，离开失败");
            return;
        } else {
            // Removing the active entry leaves nothing flagged active until active is called
            // again.
            mPools.remove(findIndex);
            LivingEvents.getInstance()
                    .callPoolsCountChanged(mPools.size());
        }
    }


    /**
     * 取相应的显示数据。
     *  当视频Pools数量少时，返回实际窗口数据
     *
     * @param nViewsIndex 窗口序号
     * @param nViewCount  窗口数量
     */
    public synchronized Video[] get(int nViewsIndex, int nViewCount) {
        // Array length is min(nViewCount, pool size), and slots past the end of the list stay
        // null. Example: 5 entries, get(3, 4) gives length 4, entries 3 and 4 in slots 0 and 1,
        // slots 2 and 3 null.
        Video[] videoList;
        if (nViewCount > mPools.size()) {
            videoList = new Video[mPools.size()];
        } else {
            videoList = new Video[nViewCount];
        }

        for (int i = 0; i < mPools.size(); i++) { //显示范围内的，对应的实例.
            Video video = mPools.get(i);
            if (video == null) continue;
            // Only list positions in [nViewsIndex, nViewsIndex + nViewCount) are copied, each to
            // slot i - nViewsIndex.
            if (i >= nViewsIndex && i < (nViewsIndex + nViewCount)) {
                videoList[i - nViewsIndex] = video;
                VLog.d(String.format("映射Video池中的实例成功，对应的uid为%d，窗口%d", videoList[i - nViewsIndex].getUid(), i - nViewsIndex));
            }
        }
        return videoList;
    }

    public synchronized void clear() {
        mPools.clear();
        // The last switch time is kept, so an active call within one second after clearing is
        // still ignored.
        LivingEvents.getInstance().callPoolsCountChanged(0); //人数=0
    }

    public synchronized Video getVideoByUid(int uid) {
        for (int i = 0; i < mPools.size(); ++i) {
            Video video = mPools.get(i);
            if (video == null) continue;
            if (video.getUid() == uid) {
                return video;
            }
        }
        return null;
    }

    /**
     * A null clientId matches nothing and gives an empty list; several entries may share one
     * account and all are returned.
     */
    public synchronized List<Video> getVideoByUserAccount(String clientId) {
        List<Video> videoList = new ArrayList<Video>();
        for (int i = 0; i < mPools.size(); ++i) {
            Video video = mPools.get(i);
            if (video == null) continue;
            if (video.getUserAccount() != null && video.getUserAccount().equals(clientId)) {
                videoList.add(video);
            }
        }
        return videoList;
    }

    /**
     * Unlike findOwnerVideo, this has no uid > 0 check, so an own id of 0 can match here.
     */
    public synchronized Video getOwnVideo() {
        for (int i = 0; i < mPools.size(); ++i) {
            Video video = mPools.get(i);
            if (video == null) continue;
            if (video.getUid() == LivingParams.getInstance().getOwnId()) {
                return video;
            }
        }
        return null;
    }

    public synchronized int count() {
        return mPools.size();
    }


    /**
     * True when auth carries at least one of the creator, speaker, organizer or broadcaster bits,
     * each tested by hasAuthorization, which only accepts 1, 2, 4 or 8 as a bit.
     */
    public static boolean isAuthOkBeforeJoinQueue(int auth) {
        return hasAuthorization(auth, LivingParams.AUTH_CREATOR) ||
                hasAuthorization(auth, LivingParams.AUTH_SPEAKER) ||
                hasAuthorization(auth, LivingParams.AUTH_ORGANIZER) ||
                hasAuthorization(auth, LivingParams.AUTH_BROADCASTER);
    }

    /**
     * Linear scan of the uid array from LivingParams; a null array means no uid matches.
     */
    public static boolean isComicUser(int uid) {
        int[] comicUids = LivingParams.getInstance().getComicUids();
        if (comicUids == null) {
            return false;
        }

        for (int comicUid : comicUids) {
            if (uid == comicUid) {
                return true;
            }
        }
        return false;
    }


    public Video newVideo(int uid, String clientId, String name, int auth) {
        // active starts false, so a new entry never takes the display by itself; setUserAccount
        // ignores a null or empty clientId, and the Video clientId field is not set here.
        Video video = new Video();
        video.setUid(uid);
        video.setUserAccount(clientId);
        video.setUserName(name);
        video.setAuth(auth);
        video.setActive(false);
        return video;
    }


    /**
     * 找到当前正在活跃的人显示
     */
    public synchronized Video findActiveVideo() {
        // active clears every flag before setting one, so at most one entry is flagged when only
        // active changes them.
        for (int i = 0; i < mPools.size(); i++) {
            if (mPools.get(i).isActive()) {
                return mPools.get(i);
            }
        }
        return null;
    }


    public synchronized void destroy() {
        if (mPools != null) {
            mPools.clear();
            mPools = null;
        }
        // The next getInstance builds a fresh pool with an empty list and a reset switch time.
        INSTANCE = null;
    }

    public synchronized void updateAudioVolumeInfo(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfo) {
        // Each entry is zeroed first, so anyone missing from this report reads volume 0 and vad 0;
        // setVolume(0) does not close the mic icon.
        for (Video video : mPools) {
            video.setVolume(0);
            video.setVad(0);
            for (IRtcEngineEventHandler.AudioVolumeInfo info : audioVolumeInfo) {

                // An info with uid 0 is applied to the entry holding the own id; the inner loop
                // stops at the first matching info.
                if (video.getUid() == LivingParams.getInstance().getOwnId() && info.uid == 0) {
                    video.setVolume(info.volume);
                    video.setVad(info.vad);
                } else if (video.uid == info.uid) {
                    video.setVolume(info.volume);
                    video.setVad(info.vad);
                } else {
                    continue;
                }
                break;
            }
        }
    }

    /**
     * elapsedRealtime in ms of the last accepted switch; -1 lets the first call pass once the
     * device has been up about a second.
     */
    private long mLastSwitchActiveVideoTimes = -1;

    public synchronized void active(int uid) {
        // Any call less than 1000 ms after the last accepted one is dropped with no flag change.
        // Example: accepted at 5000, a call at 5800 is ignored, one at 6000 passes.
        if (SystemClock.elapsedRealtime() - mLastSwitchActiveVideoTimes < 1000) {
            return;
        }
        mLastSwitchActiveVideoTimes = SystemClock.elapsedRealtime();

        // Flags are cleared before the search, so -1 or a uid not in the list leaves nothing
        // active yet still counts as a switch.
        for (Video video : mPools) {
            video.active = false;
        }
        if (uid == -1) {
            return;
        }
        for (Video video : mPools) {
            if (video.getUid() == uid) {
                video.active = true;
                mLastSwitchActiveVideoTimes = SystemClock.elapsedRealtime();
                break;
            }
        }
    }


    public synchronized Video findShareScreen() {
        for (Video video : mPools) {
            // When several entries share a screen, the first in list order wins;
            // findShareScreenCount gives how many.
            if (video.isShareScreen) {
                return video;
            }
        }
        return null;
    }

    public synchronized Video findPullStreamScreen() {
        for (Video video : mPools) {
            if (video.isPullStream) {
                return video;
            }
        }
        return null;
    }
    public synchronized int findShareScreenCount() {
        int count = 0;
        for (Video video : mPools) {
            if (video.isShareScreen) {
                count += 1;
            }
        }
        return count;
    }

    public synchronized Video findMaximumSound() {
        Video maximum = null;
        // The ternary binds as maximum == null ? volume != 0 : (louder && mic open), so the first
        // candidate is any nonzero-volume entry whatever its mic state, and later ones must be
        // strictly louder with mic open.
        for (Video video : mPools) {
            //之后只找更大声且开麦的
            if(maximum == null ? video.getVolume() != 0 : maximum.getVolume() < video.volume && video.micState == 0){
                maximum = video;
            }
        }
        // Example: A at volume 50 with micState 1 is picked first, B at 40 with mic open is not
        // louder, so the result is null although B qualifies.
        if(maximum!=null&&maximum.getVolume()>30&&maximum.micState==0){
            return maximum;
        }
        return null;
    }

    public synchronized Video findCreatorVideo() {
        for (Video video : mPools) {
            // Matches a non-empty userAccount against the creator id in LivingParams; no creator
            // or creator id gives null.
            if((video != null && (video.userAccount != null && video.userAccount.length() > 0) && LivingParams.getInstance().getCreator() != null && LivingParams.getInstance().getCreator().getId() != null && video.userAccount.equals(LivingParams.getInstance().getCreator().getId()))) {
                return video;
            }
        }

        return null;
    }
    public synchronized Video findOwnerVideo() {
        for (Video video : mPools) {
            // The uid must be positive, so an own id of 0 or below never matches.
            if((video != null && video.uid>0 && video.uid == LivingParams.getInstance().getOwnId()) ) {
                return video;
            }
        }
        return null;
    }
    public synchronized void autoPickActiveVideo() {
        // An active share-screen entry is never replaced, and the loudest speaker is tried only
        // when nothing is active, so once someone is shown this method only moves to a share
        // screen or pull stream.
        Video activeVideo = findActiveVideo();
        if(activeVideo!=null){ //当前显示分享屏时不切换
            if(activeVideo.isShareScreen==true)
                return;
        }

        // Order: share screen, pull stream, then, if nothing is active, loudest, creator, own.
        // Each choice goes through active, so the one-second throttle can drop it.
        Video shareScreenVideo = findShareScreen();
        if (shareScreenVideo != null) { //有人分享屏时优先显示分享屏
            active(shareScreenVideo.uid);
            return;
        }
        else{ //非分享流时考虑拉流
            Video pullStreamVideo = findPullStreamScreen();
            if(pullStreamVideo!=null){
                active(pullStreamVideo.uid);
                return; //结束
            }
        }
        // 2.1 麦上最大声的人
        // 2.2 创建者
        // 2.3 自己
        if(activeVideo==null) //当前还没有选中人的时候才执行
        {
            Video maximumSoundVideo = findMaximumSound();
            if (maximumSoundVideo!= null) {
                active(maximumSoundVideo.uid);
                return;
            }
            Video creatorVideo = findCreatorVideo();  //创建者
            if (creatorVideo!= null) {
                active(creatorVideo.uid);
                return; //终止
            }

            Video owner = findOwnerVideo(); //自己
            if (owner!= null) {
                active(owner.uid);
                return; //终止
            }
        }
    }


    /**
     * 当前活动窗口更新
     */
    public synchronized void autoSwitchActiveVideo() {
        // Same order as autoPickActiveVideo, except the loudest open mic may replace the current
        // entry at any time, and with nothing active and no creator or own entry, active(-1) is
        // called.
        Video activeVideo = findActiveVideo();
        if(activeVideo!=null){ //当前显示分享屏时不切换
            if(activeVideo.isShareScreen==true)
                return;
        }

        // 1、分享屏的有优先级
        Video shareScreenVideo = findShareScreen();
        if (shareScreenVideo != null) { //有人分享屏时优先显示分享屏
            active(shareScreenVideo.uid);
            return;
        }
        else{ //非分享流时考虑拉流
            Video pullStreamVideo = findPullStreamScreen();
            if(pullStreamVideo!=null){
                active(pullStreamVideo.uid);
                return; //结束
            }
        }
        // 2.1 麦上最大声的人
        Video maximumSoundVideo = findMaximumSound();
        if (maximumSoundVideo!= null) {
            active(maximumSoundVideo.uid);
            return;
        }
        // 2.2 创建者
        // 2.3 自己
        if(activeVideo==null) //当前还没有选中人的时候才执行
        {            Video creatorVideo = findCreatorVideo();  //创建者
            if (creatorVideo!= null) {
                active(creatorVideo.uid);
                return; //终止
            }

            Video owner = findOwnerVideo(); //自己
            if (owner!= null) {
                active(owner.uid);
                return; //终止
            }
            else
            {
                active(-1); //没有选中目标时
            }
        }
    }





    /**
     * 某种权限被开通（权限按位标记：1、2、4、8）
     *
     * @param auth     权限位集合
     * @param authKind 要检查的权限位
     */
    public static boolean hasAuthorization(int auth, int authKind) {
        // Each branch tests one exact single-bit authKind, so any other authKind, such as 3 or 16,
        // gives false. Example: auth 5 (bits 1 and 4) is true for 4 and false for 2.
        if (authKind == 1 && ((auth & 1) == 1)) {
            return true;
        } else if (authKind == 2 && ((auth & 2)) == 2) {
            return true;
        } else if (authKind == 4 && ((auth & 4)) == 4) {
            return true;
        } else if (authKind == 8 && ((auth & 8)) == 8) {
            return true;
        }
        return false;
    }

    /**
     * 视频显示窗口类
     */
    public static class Video {
        private int uid;
        private int parentId;
        /**
         * put inserts a joining uid just before the entry whose screenId equals it and then makes
         * it active.
         */
        private int screenId;
        private String userAccount;
        private String userName;
        private String userTitle;
        private String avatarUrl;
        private String clientId;
        private int type;
        /**
         * Read directly by the pool's finders; an active share-screen entry blocks both
         * auto-switch methods.
         */
        private boolean isShareScreen = false;
        private boolean isPullStream = false; //拉流

        private int micState = 1; //麦克风图标状态,默认关（=1，关闭；=0,打开）
        private int videoState = 1;//视频状态,默认关（=1，关闭；=0,打开）
        private int shareScreenState = 1; //分享屏状态,默认关（=1，关闭；=0,打开）
        private int width; //显示宽（像素）
        private int height; //高
        public int volume; //音量（0-255）
        public int vad; //VAD返回值，代表是否在说话 0:表示未检测到 1:表示在说话
        private int auth;
        private int elapsed;
        /**
         * Set only by the pool, which clears all flags before setting one.
         */
        private boolean active = false; //是否为当前活跃模式


        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getParentId() {
            return parentId;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public int getScreenId() {
            return screenId;
        }

        public void setScreenId(int screenId) {
            this.screenId = screenId;
        }

        public boolean isShareScreen() {
            return isShareScreen;
        }

        public void setShareScreen(boolean shareScreen) {
            isShareScreen = shareScreen;
        }
        public boolean isPullStream() {
            return isPullStream;
        }

        public void setPullStream(boolean pullStream) {
            isPullStream = pullStream;
        }

        public String getUserAccount() {
            return userAccount;
        }

        public void setUserAccount(String userAccount) {
            // A null or empty account is ignored, so once set it can change but never be cleared.
            if (userAccount == null || userAccount.length() == 0) {
                return;
            }
            if (this.userAccount == null || !this.userAccount.equals(userAccount)){
                this.userAccount = userAccount;
            }
        }

        public int getAuth() {
            return auth;
        }

        public void setAuth(int auth) {
            this.auth = auth;
        }

        public int getElapsed() {
            return elapsed;
        }

        public void setElapsed(int elapsed) {
            this.elapsed = elapsed;
        }

        public int getMicState() {
            return micState;
        }

        public void setMicState(int micState) {
            this.micState = micState;
        }

        public int getVideoState() {
            return videoState;
        }

        public void setVideoState(int videoState) {
            this.videoState = videoState;
        }

        public int getShareScreenState() {
            return shareScreenState;
        }

        public void setShareScreenState(int shareScreenState) {
            this.shareScreenState = shareScreenState;
        }

        public int getVolume() {
            return volume;
        }

        public void setVolume(int volume) {
            this.volume = volume;
            // Positive volume marks the mic open (micState 0); zero leaves micState alone, so only
            // onlyCloseMicIcon or setMicState closes it.
            if (volume > 0) {
                onlyOpenMicIcon();
            }
        }

        /**
         * VAD返回值，代表是否在说话 0:表示未检测到 1:表示在说话
         */
        public int getVad() {
            return vad;
        }

        public void setVad(int vad) {
            this.vad = vad;
        }

        public void onlyCloseMicIcon() {
            // Also zeroes volume and vad, which keeps findMaximumSound from picking this entry
            // until a positive volume arrives.
            micState = 1;
            volume = 0;
            vad = 0;
        }

        public void onlyOpenMicIcon() {
            micState = 0;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserTitle() {
            return userTitle;
        }

        public void setUserTitle(String userTitle) {
            this.userTitle = userTitle;
        }

        public boolean isActive() {
            return active;
        }

        private void setActive(boolean active) {
            this.active = active;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public boolean isWeb() {
            // Case-insensitive test for "web" anywhere in clientId; null is false, and entries
            // made by newVideo have no clientId until setClientId.
            return clientId != null && clientId.toLowerCase().indexOf("web") >= 0;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
