/*
 * Keeps a user's profile as received, with setFollowed the only way to change it after parsing, so
 * the follow state can be flipped on the held object while every other field keeps its received
 * value.
 */
package com.welranex.nques.common.datamodel.http.dto.basic.user;

/**
 * The signed-in or viewed user's profile as the server returns it. Only one of personal and
 * organization is filled, chosen by memberType (1 personal, 2 organization).
 */
public class UserDto {
    /**
     * Each String field reads null when the response leaves it out.
     */
    private String userId;
    private int memberType;
    private String displayName;
    private String avatarUrl;
    private String title;
    private String region;
    private String invitationCode;
    /**
     * isCompleted and isCertified keep the is prefix in the field name, which gives their getters
     * the names isIsCompleted and isIsCertified.
     */
    private boolean isCompleted;
    private boolean isCertified;
    private String organizationName;
    private String latestLoginLocation;
    private String phoneNumber;
    private boolean phoneNumberConfirmed;
    private String email;
    private boolean emailConfirmed;
    /**
     * The ints and booleans read 0 or false when the response leaves them out, so a missing count
     * cannot be told apart from a real zero.
     */
    private int followingCount;
    private int followerCount;
    private boolean isFollowed;
    private PersonalDto personal;
    private OrgDto organization;

    public String getUserId() {
        return userId;
    }

    public int getMemberType() {
        return memberType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getRegion() {
        return region;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public boolean isIsCompleted() {
        return isCompleted;
    }

    public boolean isIsCertified() {
        return isCertified;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getLatestLoginLocation() {
        return latestLoginLocation;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isPhoneNumberConfirmed() {
        return phoneNumberConfirmed;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailConfirmed() {
        return emailConfirmed;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    /**
     * Changes only the flag; followerCount has no setter and keeps the received number after a
     * follow or unfollow.
     */
    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public PersonalDto getPersonal() {
        return personal;
    }

    public OrgDto getOrganization() {
        return organization;
    }
}
