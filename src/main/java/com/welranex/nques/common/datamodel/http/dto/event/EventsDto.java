/*
 * Carries one event's data as plain fields and derives display values from them on demand. Date
 * and time strings are formatted lazily from activityStartTime through DateUtils and kept in cache
 * fields. getDistinctAttendees likewise builds and keeps a merged list of organizers and speakers.
 * getUserIds and getTraceLink pick leading entries from the speaker, organizer and reference-link
 * lists. The caches fill on first read and no setter clears them, so set the underlying fields
 * before reading any derived value.
 */
package com.welranex.nques.common.datamodel.http.dto.event;

import android.text.TextUtils;

import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.trace.TraceDto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EventsDto {
    /**
     * Codes compared against the type field; getTypeName tests only TYPE_WEBINAR and treats every
     * other value as a conference.
     */
    public static final int TYPE_FORUM = 0;
    public static final int TYPE_WEBINAR = 1;

    private String activityEndTime;
    private String creatorId;
    private String creationTime;
    private String id;
    /**
     * Server time string that all three formatted getters read; whatever it holds at the first
     * read is what gets cached.
     */
    private String activityStartTime;
    private String title;
    private String part;
    private int type;
    private OwnerDto owner;
    private int questionCount;
    private int attendeeCount;
    private RemoteFile attachment;
    private List<AttendeeDto> speakers;
    private List<AttendeeDto> organizers;
    /**
     * Cache built by getDistinctAttendees; no setter exists for it.
     */
    private List<AttendeeDto> distinctAttendees;
    private List<TraceDto> referenceLinks;
    private int rtServiceStatus;

    /**
     * Lazy caches for getFormatDate and getFormatTime, empty until the first read with a non-empty
     * activityStartTime.
     */
    private String formatDate;
    private String formatTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<AttendeeDto> getOrganizers() {
        return organizers;
    }

    public void setOrganizers(List<AttendeeDto> organizers) {
        this.organizers = organizers;
    }

    public List<AttendeeDto> getSpeakers() {
        return speakers;
    }

    public void setSpeakers(List<AttendeeDto> speakers) {
        this.speakers = speakers;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public RemoteFile getAttachment() {
        return attachment;
    }

    public void setAttachment(RemoteFile attachment) {
        this.attachment = attachment;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public OwnerDto getOwner() {
        return owner;
    }

    public void setOwner(OwnerDto owner) {
        this.owner = owner;
    }

    public List<TraceDto> getReferenceLinks() {
        return referenceLinks;
    }

    public int getAttendeeCount() {
        return attendeeCount;
    }

    public void setAttendeeCount(int attendeeCount) {
        this.attendeeCount = attendeeCount;
    }

    public void setReferenceLinks(List<TraceDto> referenceLinks) {
        this.referenceLinks = referenceLinks;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public String getFormatDate() {
        // Computes only while the cache is empty and a start time exists, so a later change to
        // activityStartTime is not reflected. The server string is parsed first, then formatted as
        // year-month-day.
        if (TextUtils.isEmpty(formatDate) && !TextUtils.isEmpty(activityStartTime)) {
            formatDate = DateUtils.FORMAT_YYYY_MM_DD(DateUtils.PARSE_SERVER_FORMAT_TIME(activityStartTime));
        }
        return formatDate;
    }

    /**
     * Cache for getFormatUTCDateTitle, filled under the same rule as formatDate.
     */
    private String formatUTCDateTitle;
    public String getFormatUTCDateTitle(){
        if (TextUtils.isEmpty(formatUTCDateTitle) && !TextUtils.isEmpty(activityStartTime)) {
            formatUTCDateTitle = DateUtils.formatMonthDayWeekFromUTC(activityStartTime);
        }
        return formatUTCDateTitle;
    }


    public String getFormatTime() {
        if (TextUtils.isEmpty(formatTime) && !TextUtils.isEmpty(activityStartTime)) {
            // Passes the raw start string straight to DateUtils, unlike getFormatDate, which
            // parses it first.
            formatTime = DateUtils.formatHourTimeFromUTC(activityStartTime);
        }
        return formatTime;
    }

    public String getTypeName() {
        // Only type 1 gives "Webinar"; type 0, or an unexpected value such as 5, gives
        // "Conference".
        return type == TYPE_WEBINAR ? "Webinar" : "Conference";
    }

    private boolean certified;

    public boolean isCertified() {
        return certified;
    }

    public void setCertified(boolean certified) {
        this.certified = certified;
    }


    private int viewCount;

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * With no speakers and no organizers, this returns a one-element array holding creatorId,
     * which may be null. Otherwise the array always has length 2. Slot 0 holds the first speaker's
     * id, and slot 1 holds the first organizer's id, or the second speaker's id when there are no
     * organizers. For example, 3 speakers and 1 organizer give [speaker0, organizer0], and
     * organizers alone give [null, organizer0].
     */
    public String[] getUserIds() {
        int organizersSize = DataUtils.getSize(organizers);
        int speakersSize = DataUtils.getSize(speakers);
        if (speakersSize == 0 && organizersSize == 0) {
            return new String[]{creatorId};
        }
        String[] ids = new String[2];
        if (speakersSize > 0) {
            ids[0] = speakers.get(0).getUserId();
            if (speakersSize > 1 && organizersSize == 0) {
                ids[1] = speakers.get(1).getUserId();
            }
        }
        // Runs after the speaker branch, so an organizer overwrites slot 1; this is why the second
        // speaker is taken only when there are no organizers.
        if (organizersSize > 0) {
            ids[1] = organizers.get(0).getUserId();
        }
        return ids;
    }

    public List<AttendeeDto> getDistinctAttendees() {
        // After the first successful build the cached list is returned as is, so later edits to
        // organizers or speakers are not picked up.
        if (distinctAttendees != null) {
            return distinctAttendees;
        }
        // This null result is not cached, so each call with both lists empty repeats the check and
        // returns null again.
        if (DataUtils.isEmpty(organizers) && DataUtils.isEmpty(speakers)) {
            return null;
        }

        // organizers and speakers merged, deduplicated by trimmed name
        HashSet<String> attendees = new HashSet<>(DataUtils.getSize(organizers) + DataUtils.getSize(speakers));
        // Both collections are sized to the combined count, the most entries possible when no
        // names repeat.
        distinctAttendees = new ArrayList<>(DataUtils.getSize(organizers) + DataUtils.getSize(speakers));
        // Organizers are added first, so when an organizer and a speaker share a trimmed name the
        // organizer entry is kept. Example: organizers ["Ann "] and speakers ["Ann", "Bo"] give
        // [organizer Ann, speaker Bo].
        if (!DataUtils.isEmpty(organizers)) {
            for (AttendeeDto dto : organizers) {
                if (attendees.add(StringUtils.safeTrim(dto.getName()))) {
                    distinctAttendees.add(dto);
                }
            }
        }
        if (!DataUtils.isEmpty(speakers)) {
            for (AttendeeDto dto : speakers) {
                // HashSet.add returns false for a name already seen, which drops repeats within
                // speakers as well as against organizers.
                if (attendees.add(StringUtils.safeTrim(dto.getName()))) {
                    distinctAttendees.add(dto);
                }
            }
        }
        return distinctAttendees;
    }

    public TraceDto getTraceLink() {
        // Exposes only the first reference link; returns null when DataUtils.isEmpty reports no
        // links.
        if (!DataUtils.isEmpty(referenceLinks)) {
            return referenceLinks.get(0);
        }
        return null;
    }

    public int getRtServiceStatus() {
        return rtServiceStatus;
    }

    public void setRtServiceStatus(int rtServiceStatus) {
        this.rtServiceStatus = rtServiceStatus;
    }
}
