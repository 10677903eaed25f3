/*
 * Mutable holder of the five text items shown when viewing an organization's profile. Setters fill
 * it and getters read it, and isContentEmpty tells a caller when there is nothing at all to show.
 */
package com.welranex.nques.user.profile.see.fragment.profile;

import android.text.TextUtils;

/**
 * 查看机构资料：简介、地址、领英、网站、联系方式
 */
public class OrgVo {
    private String about;
    private String location;
    private String linkIn;
    private String website;
    private String contact;

    /**
     * 所有字段都为空
     */
    public boolean isContentEmpty() {
        // TextUtils.isEmpty treats null and "" alike, so an unset field counts as empty; a field
        // holding only spaces does not, and makes the result false.
        return TextUtils.isEmpty(about) && TextUtils.isEmpty(location) && TextUtils.isEmpty(linkIn)
                && TextUtils.isEmpty(website) && TextUtils.isEmpty(contact);
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLinkIn() {
        return linkIn;
    }

    public void setLinkIn(String linkIn) {
        this.linkIn = linkIn;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
