package com.welranex.nques.common.datamodel.http.dto.event.draft;

import com.welranex.core.upload.RemoteFile;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.GuestDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.OrganizerDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.SpeakerDto;
import com.welranex.nques.question.meet.create.dto.CreateDocumentDto;

import java.util.List;

/**
 * A saved forum draft: the pages of the create flow as they were saved. draftId is null when no
 * draft exists; hasMore tells that the user has more than this one.
 */
public class DraftBoxDto {
    private String draftId;
    private boolean hasMore;
    private Draft draft;

    public String getDraftId() {
        return draftId;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public Draft getDraft() {
        return draft;
    }

    public static class Draft {
        private Base base;
        private CreateDocumentDto covers;
        private List<RemoteFile> fileInfos;
        private CreateDocumentDto meetingStuffs;
        private List<OrganizerDto> organizers;
        private List<GuestDto> guests;
        private List<SpeakerDto> speakers;
        private List<AgendaDto> agendas;

        public Base getBase() {
            return base;
        }

        public CreateDocumentDto getCovers() {
            return covers;
        }

        public List<RemoteFile> getFileInfos() {
            return fileInfos;
        }

        public CreateDocumentDto getMeetingStuffs() {
            return meetingStuffs;
        }

        public List<OrganizerDto> getOrganizers() {
            return organizers;
        }

        public List<GuestDto> getGuests() {
            return guests;
        }

        public List<SpeakerDto> getSpeakers() {
            return speakers;
        }

        public List<AgendaDto> getAgendas() {
            return agendas;
        }

        /**
         * The draft's basic information: the same fields, in the same keys, as a forum's.
         */
        public static class Base extends ForumDto {
        }
    }
}
