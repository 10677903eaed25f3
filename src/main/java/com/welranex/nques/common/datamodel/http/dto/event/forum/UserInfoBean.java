/*
 * Holds seven profile fields for one user, with plain getters and setters and no logic. AttendDto
 * keeps an instance in its userInfo field alongside flat copies of the same seven fields, and no
 * code keeps the two in step.
 */
package com.welranex.nques.common.datamodel.http.dto.event.forum;

public class UserInfoBean {
    private String id;
    private String displayName;
    /**
     * The accessor pair is isIsCertified and setIsCertified, following the field name.
     */
    private boolean isCertified;
    private String title;
    private int memberType;
    private String profilePictureId;
    /**
     * avatarUrl and profilePictureId are stored independently; neither is derived from the other
     * here.
     */
    private String avatarUrl;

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
}
