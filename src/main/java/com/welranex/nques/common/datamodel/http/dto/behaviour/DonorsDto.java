package com.welranex.nques.common.datamodel.http.dto.behaviour;

import com.welranex.nques.common.datamodel.http.dto.OwnerDto;

/**
 * Answer of the donator list. The forum page keeps its donors as Donor entries.
 */
public class DonorsDto {

    /**
     * One donating user: the user id and the user's public profile.
     */
    public static class Donor {
        private String userId;
        private OwnerDto user;

        /**
         * Builds the entry the forum page adds for the current user after a donation.
         */
        public Donor(String userId, String displayName, String avatarUrl) {
            this.userId = userId;
            this.user = new OwnerDto();
            this.user.setId(userId);
            this.user.setDisplayName(displayName);
            this.user.setAvatarUrl(avatarUrl);
        }

        public String getUserId() {
            return userId;
        }

        public OwnerDto getUser() {
            return user;
        }
    }
}
