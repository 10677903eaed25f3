/*
 * Read-only card data for one user: the private fields have getters only and no setters. Each
 * getter returns null, or false for isFollow, when the field was never filled.
 */
package com.welranex.nques.common.datamodel.http.dto.basic.user;

/**
 * A user's business card shown in online meetings.
 */
public class MicroCardDto {
    private String userId;
    private String name;
    private String organization;
    private String professionalTitle;
    private String emailAddress;
    private String fieldOfStudy;
    private String degree;
    private String location;
    /**
     * Stays false when the source data leaves it out.
     */
    private boolean isFollow;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getOrganization() {
        return organization;
    }

    public String getProfessionalTitle() {
        return professionalTitle;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFieldOfStudy() {
        return fieldOfStudy;
    }

    public String getDegree() {
        return degree;
    }

    public String getLocation() {
        return location;
    }

    public boolean isFollow() {
        return isFollow;
    }
}
