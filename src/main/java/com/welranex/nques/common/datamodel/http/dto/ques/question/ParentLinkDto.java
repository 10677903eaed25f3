package com.welranex.nques.common.datamodel.http.dto.ques.question;

import com.welranex.core.upload.RemoteFile;

import java.util.List;

/**
 * The item a question was asked from, shown as a quote; type and id go to
 * Utils.clickParentLink.
 */
public class ParentLinkDto {
    private String id;
    private int type;
    private String title;
    private List<RemoteFile> attachments;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public List<RemoteFile> getAttachments() {
        return attachments;
    }
}
