package com.welranex.nques.common.datamodel.http.dto.event.forum;

import com.google.gson.annotations.SerializedName;
import com.welranex.core.upload.RemoteFile;

import java.util.List;

/**
 * One agenda item of a forum, with its files and members.
 */
public class AgendaDto {
    private String id;
    private String title;
    private String introduction;
    private String startDT;
    private String endDT;
    private List<RemoteFile> fileInfos;
    /** The create screen's agenda (the forum preview) names them speakers. */
    @SerializedName(value = "attendees", alternate = "speakers")
    private List<AgendaUserDto> attendees;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getStartDT() {
        return startDT;
    }

    public String getEndDT() {
        return endDT;
    }

    public List<RemoteFile> getFileInfos() {
        return fileInfos;
    }

    public List<AgendaUserDto> getAttendees() {
        return attendees;
    }
}
