package com.welranex.nques.user.dto;

import com.welranex.core.upload.RemoteFile;

import java.util.List;

/**
 * A certification request: read back with its audit status, and posted with the ids of the
 * proof files added and removed.
 */
public class CertificationDto {
    /**
     * Values of status. STATUE_NONE (also what a missing status reads as) means no request yet;
     * any value not named here, such as 1, is a request still under review.
     */
    public static final int STATUE_NONE = 0;
    public static final int STATUE_PASSED = 2;
    public static final int STATUE_REFUSED = 3;

    private String id;
    private int memberType;
    private int status;
    private String title;
    private String organization;
    private String description;
    private String auditDescription;
    private List<RemoteFile> files;
    private CertificationUploadBean certificationUpload;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuditDescription() {
        return auditDescription;
    }

    public List<RemoteFile> getFiles() {
        return files;
    }

    public void setCertificationUpload(CertificationUploadBean certificationUpload) {
        this.certificationUpload = certificationUpload;
    }

    public static class CertificationUploadBean {
        private List<String> addAttrIds;
        private List<String> delAttrIds;

        public CertificationUploadBean(List<String> addAttrIds, List<String> delAttrIds) {
            this.addAttrIds = addAttrIds;
            this.delAttrIds = delAttrIds;
        }
    }
}
