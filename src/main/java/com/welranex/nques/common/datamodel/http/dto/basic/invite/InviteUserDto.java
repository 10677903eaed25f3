package com.welranex.nques.common.datamodel.http.dto.basic.invite;

import java.io.Serializable;

/**
 * A user as the lookup, follow and invite lists return it. It is Serializable because the user
 * search screen hands the picked user back in an Intent.
 */
public class InviteUserDto implements Serializable {
    private String id;
    private String name;
    private String userName;
    private String displayName;
    private String avatarUrl;
    private String email;
    private String phoneNumber;
    private String description;
    private String title;
    private String organization;
    private int memberType;
    private boolean isCertified;
    private boolean isFollowing;
    /**
     * Whether the invite button is still active; true until the user has been invited. A list
     * answer may send false for users invited earlier.
     */
    private boolean enable = true;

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

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getOrganization() {
        return organization;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public boolean isCertified() {
        return isCertified;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * The line shown under the name: the organization of a certified user, otherwise the title.
     */
    public String fetchDesc() {
        return isCertified && organization != null && organization.length() > 0 ? organization : title;
    }
}
