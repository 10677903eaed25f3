/*
 * Keeps the session's mute state: a mute-all flag plus a list of per-participant BroadcasterAuth
 * entries. The instance lives in LivingParams and is replaced with a fresh one each time the RTM
 * channel is joined. Every per-id setter and getter goes through findBroadcasterAuth's linear
 * search. An unknown id is ignored by the setters and reads as not muted, and the setters never
 * add entries.
 */
package com.welranex.onlinemeeting.live.rtm;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ChannelAttributes {
    public static final String CHANNEL_ATTRIBUTE_MUTE_ALL_KEY = "MUTE_ALL"; // 禁止所有学生端.
    public static final String CHANNEL_ATTRIBUTE_PERMISSION = "PERMISSION"; // 学生能否进行操作.

    public static final int DISABLE = 1;
    public static final int ENABLE = 0;

    private boolean muteAll = false; // true 为全体禁音状态.
    /**
     * Starts empty, and the muteOne methods never add to it, so entries arrive only through
     * setBroadcasterAuthList or by adding to the list that getBroadcasterAuthList returns.
     */
    private List<BroadcasterAuth> broadcasterAuthList = new ArrayList<>();

    public boolean isMuteAll() {
        return muteAll;
    }

    public void setMuteAll(boolean muteAll) {
        this.muteAll = muteAll;
    }

    public List<BroadcasterAuth> getBroadcasterAuthList() {
        return broadcasterAuthList;
    }

    public void setBroadcasterAuthList(List<BroadcasterAuth> broadcasterAuthList) {
        // Stores the caller's list itself, so later changes to that list show up here.
        this.broadcasterAuthList = broadcasterAuthList;
    }

    public void muteOneVideo(String id, boolean isMute) {
        BroadcasterAuth broadcasterAuth = findBroadcasterAuth(id);
        if (broadcasterAuth == null) {
            return;
        }

        broadcasterAuth.setMuteVideo(isMute);
    }

    public void muteOneAudio(String id, boolean isMute) {
        BroadcasterAuth broadcasterAuth = findBroadcasterAuth(id);
        if (broadcasterAuth == null) {
            return;
        }

        broadcasterAuth.setMuteAudio(isMute);
    }

    public void muteOneShareScreen(String id, boolean isMute) {
        BroadcasterAuth broadcasterAuth = findBroadcasterAuth(id);
        if (broadcasterAuth == null) {
            return;
        }

        broadcasterAuth.setMuteShareScreen(isMute);
    }

    public boolean isMuteVideo(String id) {
        BroadcasterAuth broadcasterAuth = findBroadcasterAuth(id);
        if (broadcasterAuth == null) {
            return false;
        }
        return broadcasterAuth.isMuteVideo();
    }

    public boolean isMuteAudio(String id) {
        BroadcasterAuth broadcasterAuth = findBroadcasterAuth(id);
        if (broadcasterAuth == null) {
            return false;
        }
        return broadcasterAuth.isMuteAudio();
    }

    public boolean isMuteShareScreen(String id) {
        BroadcasterAuth broadcasterAuth = findBroadcasterAuth(id);
        if (broadcasterAuth == null) {
            return false;
        }
        return broadcasterAuth.isMuteShareScreen();
    }

    /**
     * Linear scan that returns the first entry whose id equals the argument, so with duplicate ids
     * only the earliest is read or changed; returns null when none matches.
     */
    public BroadcasterAuth findBroadcasterAuth(String id) {
        for (BroadcasterAuth broadcasterAuth : broadcasterAuthList) {
            if (broadcasterAuth.getId().equals(id)) {
                return broadcasterAuth;
            }
        }
        return null;
    }
}
