package com.welranex.nques.question.meet.create.childeditor;

import com.welranex.nques.question.meet.create.dto.CreateItemDto;

import java.io.Serializable;

/**
 * A forum draft as save_activity_draft sends it: the draft id and the create parameters, whose
 * "item" holds the base fields the draft editor pages write into.
 */
public class ForumDraft implements Serializable {
    private String id;
    private Params item = new Params();

    public Params getItem() {
        return item;
    }

    public static class Params implements Serializable {
        private CreateItemDto item = new CreateItemDto();

        public CreateItemDto getItem() {
            return item;
        }
    }
}
