package com.welranex.nques.common.datamodel.http.dto.rt;

import java.io.Serializable;
import java.util.List;

/**
 * The live channel of a webinar: its state, the broadcasters on it and, once it has ended, its
 * recordings.
 */
public class Channel {
    private boolean isActive;
    /**
     * 2 and 3 mean the live has ended.
     */
    private int status;
    private String actualStartDT;
    private List<BroadcasterDto> broadcasters;
    private List<String> fileUrls;
    private List<RecordDto> recordings;

    public boolean isActive() {
        return isActive;
    }

    public int getStatus() {
        return status;
    }

    public String getActualStartDT() {
        return actualStartDT;
    }

    public List<BroadcasterDto> getBroadcasters() {
        return broadcasters;
    }

    public List<String> getFileUrls() {
        return fileUrls;
    }

    public List<RecordDto> getRecordings() {
        return recordings;
    }

    /**
     * A broadcaster on the channel, the same record as an online user entry.
     */
    public static class BroadcasterDto extends OmUser.Item {
    }

    /**
     * One recorded video. Serializable because lists of them are passed to RecordFileActivity.
     */
    public static class RecordDto implements Serializable {
        private String fileName;
        private String fileUrl;

        public String getFileName() {
            return fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }
    }
}
