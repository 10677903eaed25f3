/*
 * Holds one forum's data in two roles: as received, with every field readable, and as a local
 * preview, where only the fields with setters can be filled (title, description, times, place,
 * links, files, agenda, organizers, owner, follow and favorite state). Fields without setters,
 * such as id, type, guests, speakers and attendees, stay null, 0 or false on an object made with
 * new. Lists are stored and returned by reference, so a caller that changes a returned list
 * changes this forum.
 */
package com.welranex.nques.common.datamodel.http.dto.event.forum;

import com.welranex.core.upload.RemoteFile;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;

import java.util.List;

/**
 * A forum (type 0, held on site) or webinar (type 1, online) with its members, agenda and
 * files. The create flow also fills one locally to preview an unsaved forum.
 */
public class ForumDto {
    private String id;
    private String creatorId;
    private OwnerDto owner;
    /**
     * No setter, so an object built locally keeps 0 here, and a preview made with new always reads
     * as the on-site kind.
     */
    private int type;
    private String title;
    private String part;
    private DetailDto detail;
    /**
     * Start and end are kept as the text received or set; nothing here parses them or checks that
     * the end follows the start.
     */
    private String activityStartTime;
    private String activityEndTime;
    /**
     * allday is a separate flag with no setter, and the two time strings are not changed by it.
     */
    private boolean allday;
    private boolean hidden;
    /**
     * hasCover is stored apart from covers and nothing here keeps them in step, so the flag can
     * say there is a cover while the list is empty or null.
     */
    private boolean hasCover;
    private String location;
    /**
     * Coordinates are doubles that read 0.0 when unset, so a missing position cannot be told from
     * latitude 0, longitude 0.
     */
    private double locationLatitudes;
    private double locationLongitudes;
    private String zoomUrl;
    private String teamsUrl;
    private String otherUrl;
    private boolean requireMicroCard;
    /**
     * The setters for isFollowed, isFavorited and their two counts are separate; changing a flag
     * leaves its count as it was, so callers adjust both.
     */
    private boolean isFollowed;
    private boolean isFavorited;
    private int followCount;
    private int favoriteCount;
    private List<RemoteFile> covers;
    private List<RemoteFile> attachments;
    private List<RemoteFile> meetingStuffs;
    private List<AgendaDto> agendas;
    private List<OrganizerDto> organizers;
    private List<GuestDto> guests;
    private List<SpeakerDto> speakers;
    /**
     * Plain AttendDto records, without the forum id, role type, e-mail and introduction that
     * SpeakerAndOrganizerDto adds for members with a role.
     */
    private List<AttendDto> attendees;

    public String getId() {
        return id;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public OwnerDto getOwner() {
        return owner;
    }

    public void setOwner(OwnerDto owner) {
        this.owner = owner;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The plain-text description; the rich one is detail.body.
     */
    public String getPart() {
        return part;
    }

    public DetailDto getDetail() {
        return detail;
    }

    public void setDetail(DetailDto detail) {
        this.detail = detail;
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

    public boolean isAllday() {
        return allday;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isHasCover() {
        return hasCover;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getLocationLatitudes() {
        return locationLatitudes;
    }

    public void setLocationLatitudes(double locationLatitudes) {
        this.locationLatitudes = locationLatitudes;
    }

    public double getLocationLongitudes() {
        return locationLongitudes;
    }

    public void setLocationLongitudes(double locationLongitudes) {
        this.locationLongitudes = locationLongitudes;
    }

    public String getZoomUrl() {
        return zoomUrl;
    }

    public void setZoomUrl(String zoomUrl) {
        this.zoomUrl = zoomUrl;
    }

    public String getTeamsUrl() {
        return teamsUrl;
    }

    public void setTeamsUrl(String teamsUrl) {
        this.teamsUrl = teamsUrl;
    }

    public String getOtherUrl() {
        return otherUrl;
    }

    public void setOtherUrl(String otherUrl) {
        this.otherUrl = otherUrl;
    }

    public boolean isRequireMicroCard() {
        return requireMicroCard;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean favorited) {
        isFavorited = favorited;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public List<RemoteFile> getCovers() {
        return covers;
    }

    public List<RemoteFile> getAttachments() {
        return attachments;
    }

    /**
     * Stores the given list itself, not a copy; later changes to that list show through
     * getAttachments.
     */
    public void setAttachments(List<RemoteFile> attachments) {
        this.attachments = attachments;
    }

    public List<RemoteFile> getMeetingStuffs() {
        return meetingStuffs;
    }

    public void setMeetingStuffs(List<RemoteFile> meetingStuffs) {
        this.meetingStuffs = meetingStuffs;
    }

    public List<AgendaDto> getAgendas() {
        return agendas;
    }

    public void setAgendas(List<AgendaDto> agendas) {
        this.agendas = agendas;
    }

    public List<OrganizerDto> getOrganizers() {
        return organizers;
    }

    public void setOrganizers(List<OrganizerDto> organizers) {
        this.organizers = organizers;
    }

    public List<GuestDto> getGuests() {
        return guests;
    }

    public List<SpeakerDto> getSpeakers() {
        return speakers;
    }

    public List<AttendDto> getAttendees() {
        return attendees;
    }

    /**
     * The rich-text description.
     */
    public static class DetailDto {
        /**
         * body reads null until set or parsed, and detail itself is null when absent, so check
         * getDetail() for null before reading the body.
         */
        private String body;

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }
}
