/*
 * Holds an organization's profile as plain fields, plus two option lists that supply the choices
 * for industry and type. industry and type have setters only, so this class itself never reads
 * them back. The editor works on a copy made by clone and moves values through the getters and
 * setters.
 */
package com.welranex.nques.user.dto;

import com.welranex.core.upload.RemoteFile;

import java.util.List;

/**
 * An organization user's editable profile, with the industry and type choices the editor offers.
 */
public class OrganizationBasicParamsDto implements Cloneable {
    private String organizationName;
    private String address;
    private String contactPhoneNumber;
    private String website;
    private String linkedIn;
    private String about;
    /**
     * Write-only here: set to a chosen option's value, with no getter.
     */
    private String industry;
    private String type;
    /**
     * There is no setter, so the picture comes in with the object, and a clone keeps the same
     * instance.
     */
    private RemoteFile profilePicture;
    /**
     * The choices for industry: each Options pairs a shown name with the value that is stored.
     */
    private List<PersonBasicParamsDto.Options> industryOptions;
    private List<PersonBasicParamsDto.Options> organizationTypeOptions;

    /**
     * A shallow copy: the editor changes only plain fields of the copy before posting it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references, so the copy shares profilePicture and both option
        // lists with the original. A change made to those lists through either object shows in
        // both.
        return super.clone();
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public void setLinkedIn(String linkedIn) {
        this.linkedIn = linkedIn;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setType(String type) {
        this.type = type;
    }

    public RemoteFile getProfilePicture() {
        return profilePicture;
    }

    public List<PersonBasicParamsDto.Options> getIndustryOptions() {
        return industryOptions;
    }

    public List<PersonBasicParamsDto.Options> getOrganizationTypeOptions() {
        return organizationTypeOptions;
    }
}
