/*
 * Pairs a list of attachment strings with a list of RemoteFile entries. Both lists are stored by
 * reference as passed, and both stay null when the no-argument constructor is used.
 */
package com.welranex.nques.question.meet.create.dto;

import com.welranex.core.upload.RemoteFile;

import java.util.List;

public class CreateDocumentDto {
    private List<String>     attachments;
    private List<RemoteFile> fileInfos;
    
    public CreateDocumentDto() {}
    
    public CreateDocumentDto(List<String> attachments, List<RemoteFile> fileInfos) {
        this.attachments = attachments;
        this.fileInfos = fileInfos;
    }
    
    public List<String> getAttachments() {
        return attachments;
    }
    
    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }
    
    public List<RemoteFile> getFileInfos() {
        return fileInfos;
    }
    
    public void setFileInfos(List<RemoteFile> fileInfos) {
        this.fileInfos = fileInfos;
    }
}
