package com.welranex.nques.common.datamodel.http.dto.rt;

import com.welranex.core.upload.RemoteFile;

/**
 * A virtual background image, either a default one or one the user uploaded.
 */
public class VirtualBackgroundDto {
    private String id;
    private String attachmentId;
    private RemoteFile file;
    private boolean isDefault;

    public String getId() {
        return id;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public RemoteFile getFile() {
        return file;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
