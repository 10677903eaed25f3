/*
 * Holds one attendee's profile data twice over: once as flat fields on the object and once as a
 * nested UserInfoBean with the same seven profile fields. No method copies or compares the two, so
 * each accessor returns only what was set on it. Either copy may therefore be null or disagree
 * with the other.
 */
package com.welranex.nques.common.datamodel.http.dto.event.forum;

public class AttendDto {
    private String id;
    private String displayName;
    /**
     * Accessors are named isIsCertified and setIsCertified after the field name.
     */
    private boolean isCertified;
    private String title;
    private int memberType;
    private String profilePictureId;
    private String avatarUrl;
    /**
     * attendeeId, userId and id are separate strings; nothing here links them or checks them
     * against each other.
     */
    private String attendeeId;
    private String userId;
    private String name;
    private int attendeeType;

    /**
     * Nested copy of the profile fields; defaults to null.
     */
    private UserInfoBean userInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isIsCertified() {
        return isCertified;
    }

    public void setIsCertified(boolean isCertified) {
        this.isCertified = isCertified;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getProfilePictureId() {
        return profilePictureId;
    }

    public void setProfilePictureId(String profilePictureId) {
        this.profilePictureId = profilePictureId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAttendeeId() {
        return attendeeId;
    }

    public void setAttendeeId(String attendeeId) {
        this.attendeeId = attendeeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAttendeeType() {
        return attendeeType;
    }

    public void setAttendeeType(int attendeeType) {
        this.attendeeType = attendeeType;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

}
