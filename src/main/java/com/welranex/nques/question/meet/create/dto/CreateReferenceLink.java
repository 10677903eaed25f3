package com.welranex.nques.question.meet.create.dto;

/**
 * The question or answer a new meeting refers to, sent in "referenceLinks" with the keys that
 * Utils.getReferenceLink uses.
 */
public class CreateReferenceLink {
    private String id;
    private String title;
    private int targetType;
    private String externalUrl;

    public CreateReferenceLink(String id, String title, int targetType, String externalUrl) {
        this.id = id;
        this.title = title;
        this.targetType = targetType;
        this.externalUrl = externalUrl;
    }

    public String getId() {
        return id;
    }
}
