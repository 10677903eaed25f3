/*
 * Holds one user entry: an Item wrapper with channel, client and uid identifiers, host and online
 * flags, duration, platform and type numbers, plus nested audience and status records. The outer
 * class only wraps a single Item. AudienceDto and StatusBean are declared inside Item, so outside
 * code names them OmUser.Item.AudienceDto and OmUser.Item.StatusBean. Every accessor is a plain
 * get or set with no validation, so unset references stay null and unset numbers and flags stay 0
 * and false.
 */
package com.welranex.nques.common.datamodel.http.dto.rt;

import com.welranex.nques.common.datamodel.http.dto.OwnerDto;

public class OmUser {

    /**
     * Null until setItem is called; getItem does no defaulting.
     */
    private Item item;

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * The boolean fields keep the is prefix while their accessors drop it (field isHost, methods
     * isHost and setHost). Binding by field name and binding by bean property name therefore see
     * different keys, so check both when renaming either side.
     */
    public static class Item {
        private AudienceDto audience;
        /**
         * Stored apart from audience.id, and nothing here keeps the two in step.
         */
        private String audienceId;
        private String channelId;
        private String clientId;
        private int duration;
        private boolean hasMicroCard;
        private boolean isHost;
        private boolean isOnline;
        private int platform;
        private int screenUid;
        /**
         * The status record repeats channelId, duration, online, platform and uid from Item, and
         * nothing here copies values between the two.
         */
        private OmUser.Item.StatusBean status;
        private int type;
        private int uid;

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getScreenUid() {
            return screenUid;
        }

        public void setScreenUid(int screenUid) {
            this.screenUid = screenUid;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public boolean isHost() {
            return isHost;
        }

        public void setHost(boolean host) {
            isHost = host;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isOnline() {
            return isOnline;
        }

        public void setOnline(boolean online) {
            isOnline = online;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getPlatform() {
            return platform;
        }

        public void setPlatform(int platform) {
            this.platform = platform;
        }

        public String getAudienceId() {
            return audienceId;
        }

        public void setAudienceId(String audienceId) {
            this.audienceId = audienceId;
        }

        public AudienceDto getAudience() {
            return audience;
        }

        public void setAudience(AudienceDto audience) {
            this.audience = audience;
        }

    public OmUser.Item.StatusBean getStatus() {
        return status;
    }

    public void setStatus(OmUser.Item.StatusBean status) {
        this.status = status;
    }

    public boolean isHasMicroCard() {
            return hasMicroCard;
        }

        public void setHasMicroCard(boolean hasMicroCard) {
            this.hasMicroCard = hasMicroCard;
        }

    /**
     * Pairs the audience record's own id with the userId it belongs to and that user's OwnerDto
     * profile; each stays null unless set.
     */
    public static class AudienceDto{

        private String id;
        private String name;
        private String userId;
        private OwnerDto userInfo;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public OwnerDto getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(OwnerDto userInfo) {
            this.userInfo = userInfo;
        }
    }

    /**
     * Only the online flag has accessors; channelId, duration, platform and uid can be filled only
     * through field-level access.
     */
    public static class StatusBean {

        private String channelId;
        private int duration;
        private boolean isOnline;
        private int platform;
        private int uid;

        public boolean isOnline() {
            return isOnline;
        }

        public void setOnline(boolean online) {
            isOnline = online;
        }
    }
    }
}
