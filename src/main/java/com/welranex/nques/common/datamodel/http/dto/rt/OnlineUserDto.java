/*
 * Describes who is online: one total for audience members, one for broadcasters, and an
 * AudiencesBean that wraps a list of per-user ItemsBean entries. Each entry may carry an
 * AudienceBean with an OwnerDto profile. Data moves only through setters and getters, with no
 * computation, so a caller walks getAudiences, then getItems, then each entry's getAudience,
 * checking for null at each step. The entries mirror OmUser.Item field for field, except that they
 * have no status record.
 */
package com.welranex.nques.common.datamodel.http.dto.rt;

import com.welranex.nques.common.datamodel.http.dto.OwnerDto;

import java.util.List;

public class OnlineUserDto {

    /**
     * Both totals are stored as given and are never derived from the items list, so they can
     * differ from the list size, for example totalOnlineAudience 120 with 20 items in the list.
     */
    private int totalOnlineAudience;
    private int totalOnlineBroadcaster;
    private AudiencesBean audiences;

    public int getTotalOnlineAudience() {
        return totalOnlineAudience;
    }

    public void setTotalOnlineAudience(int totalOnlineAudience) {
        this.totalOnlineAudience = totalOnlineAudience;
    }

    public int getTotalOnlineBroadcaster() {
        return totalOnlineBroadcaster;
    }

    public void setTotalOnlineBroadcaster(int totalOnlineBroadcaster) {
        this.totalOnlineBroadcaster = totalOnlineBroadcaster;
    }

    public AudiencesBean getAudiences() {
        return audiences;
    }

    public void setAudiences(AudiencesBean audiences) {
        this.audiences = audiences;
    }

    public static class AudiencesBean {

        /**
         * Returned as is: null when never set. The caller's list is kept by reference, not copied.
         */
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * Plain holder with no checks; numbers and flags default to 0 and false, references to
         * null.
         */
        public static class ItemsBean {

            private String audienceId;
            private String channelId;
            private int uid;
            private String clientId;
            private int type;
            private boolean isHost;
            private boolean isOnline;
            private boolean hasMicroCard;
            private int duration;
            private int platform;
            private int screenUid;
            /**
             * Null unless set; the separate audienceId field is not checked against audience.id.
             */
            private AudienceBean audience;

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

            /**
             * Unlike OmUser.Item, these accessors keep the is prefix (isIsHost, setIsHost,
             * isIsOnline, setIsOnline), so the bean property is named isHost here, not host. The
             * two classes therefore expose the same flag under different property names.
             */
            public boolean isIsHost() {
                return isHost;
            }

            public void setIsHost(boolean isHost) {
                this.isHost = isHost;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public boolean isIsOnline() {
                return isOnline;
            }

            public void setIsOnline(boolean isOnline) {
                this.isOnline = isOnline;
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

            public AudienceBean getAudience() {
                return audience;
            }

            public void setAudience(AudienceBean audience) {
                this.audience = audience;
            }

            public boolean isHasMicroCard() {
                return hasMicroCard;
            }

            public void setHasMicroCard(boolean hasMicroCard) {
                this.hasMicroCard = hasMicroCard;
            }

            /**
             * id identifies the audience record and userId the user it belongs to; userInfo holds
             * that user's OwnerDto profile and is null unless set.
             */
            public static class AudienceBean {

                private String id;
                private String userId;
                private String name;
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
        }
    }
}
