package com.welranex.nques.common.datamodel.http.dto.ques.trace;

/**
 * A link to another page. Utils.clickTraceEvent opens it by targetType, with targetId or
 * externalUrl as the type needs (e.g. 0 a question id, 3 a web url).
 */
public class TraceDto {
    private String title;
    private int targetType;
    private String targetId;
    private String externalUrl;

    public String getTitle() {
        return title;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }
}
