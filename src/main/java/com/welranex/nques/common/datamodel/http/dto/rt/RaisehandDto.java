/*
 * Models a list of raised-hand records. List handling comes from ListPack, and each Item holds the
 * received channel, user and expiry fields plus two fields kept only on the client. Item adds
 * plain accessors with no checks.
 */
package com.welranex.nques.common.datamodel.http.dto.rt;

import com.welranex.nques.common.datamodel.http.dto.ListPack;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;

/**
 * 数据model
 */
public class RaisehandDto extends ListPack<RaisehandDto.Item> {
    public static class Item {

        private String id;
        private String channelId; //频道id
        private int uid; //当前用户在rtm那边的id
        private boolean isPickedup; //是否被叫起
        /**
         * Kept as the raw string received; nothing here parses it or compares it to the current
         * time.
         */
        private String expiredTime; //过期时间
        private String creatorId; //创建人的id

        //本地维护字段
        private InviteUserDto inviteUserDto; //当前举手的用户信息
        /**
         * A plain int with no constants defined here, so its meaning rests on the code that writes
         * it; it starts at 0.
         */
        private int localStatus;  //当前用户是否已经举手保存状态

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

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

        public boolean isPickedup() {
            return isPickedup;
        }

        public void setPickedup(boolean pickedup) {
            isPickedup = pickedup;
        }

        public String getExpiredTime() {
            return expiredTime;
        }

        public void setExpiredTime(String expiredTime) {
            this.expiredTime = expiredTime;
        }

        public String getCreatorId() {
            return creatorId;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }

        /**
         * The accessor pair is named setUser and getUser while the field is inviteUserDto, so
         * property-based binding sees user and field-based binding sees inviteUserDto.
         */
        public void setUser(InviteUserDto owner) {
            this.inviteUserDto = owner;
        }

        public InviteUserDto getUser() {
            return inviteUserDto;
        }

        public int getLocalStatus() {
            return localStatus;
        }

        public void setLocalStatus(int localStatus) {
            this.localStatus = localStatus;
        }
    }
}
