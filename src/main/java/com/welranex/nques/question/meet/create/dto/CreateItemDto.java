/*
 * An item payload: type, title, start and end time strings, a body kept inside a nested Detail,
 * three meeting URLs, a location with coordinates, hidden and all-day flags, a reference id and a
 * cover. The cover file is transient, and setCoverImage keeps the hasCover flag next to it.
 */
package com.welranex.nques.question.meet.create.dto;

import com.welranex.core.upload.RemoteFile;

public class CreateItemDto {
    private int    type;
    private String title;
    private String activityStartTime;
    private String activityEndTime;
    private String zoomUrl;
    private String teamsUrl;
    private String otherUrl;
    private String location;
    private double locationLatitudes;
    private double locationLongitudes;
    private boolean hidden;
    /**
     * Created at declaration, so getBody and setPart can reach detail.body under either
     * constructor without a null check.
     */
    private Detail  detail = new Detail();
    private boolean allday;
    private String  referenceId;
    
    /**
     * Set from setCoverImage to whether the cover is non-null, but setHasCover can also set it
     * directly, so the two can disagree.
     */
    private boolean                    hasCover;
    /**
     * transient leaves the file itself out of Java serialization, while hasCover stays in.
     */
    private transient RemoteFile coverImage;
    
    public CreateItemDto() {
    }
    
    /**
     * referenceId is not among the parameters and stays null, and content goes into detail.body
     * rather than a field of its own.
     */
    public CreateItemDto(int type, String title, String activityStartTime, String activityEndTime, boolean allday, String content,
                         String zoomUrl, String teamsUrl, String otherUrl, String location, double locationLatitudes,
                         double locationLongitudes, boolean hidden, RemoteFile coverImage) {
        this.type = type;
        this.title = title;
        this.activityStartTime = activityStartTime;
        this.activityEndTime = activityEndTime;
        // Field initializers run before the constructor body, so detail already exists here.
        this.detail.body = content;
        this.zoomUrl = zoomUrl;
        this.teamsUrl = teamsUrl;
        this.otherUrl = otherUrl;
        this.location = location;
        this.locationLatitudes = locationLatitudes;
        this.locationLongitudes = locationLongitudes;
        this.hidden = hidden;
        this.allday = allday;
        setCoverImage(coverImage);
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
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
    
    public String getBody() {
        return detail.body;
    }
    
    /**
     * Writes the same detail.body that getBody reads.
     */
    public void setPart(String part) {
        detail.body = part;
    }
    
    public String getReferenceId() {
        return referenceId;
    }
    
    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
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
    
    public String getLocation() {
        return location;
    }
    
    public void setLocation(String location) {
        this.location = location;
    }
    
    public double getLocationLongitudes() {
        return locationLongitudes;
    }
    
    public void setLocationLongitudes(double locationLongitudes) {
        this.locationLongitudes = locationLongitudes;
    }
    
    public double getLocationLatitudes() {
        return locationLatitudes;
    }
    
    public void setLocationLatitudes(double locationLatitudes) {
        this.locationLatitudes = locationLatitudes;
    }
    
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public boolean isHidden() {
        return hidden;
    }
    
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    
    public boolean hasCover() {
        return hasCover;
    }
    
    public void setHasCover(boolean hasCover) {
        this.hasCover = hasCover;
    }
    
    public boolean isAllday() {
        return allday;
    }
    
    public void setAllday(boolean allday) {
        this.allday = allday;
    }
    
    /**
     * A null cover sets hasCover to false and anything else sets it to true, before the cover
     * itself is stored.
     */
    public void setCoverImage(RemoteFile coverImage) {
        if (coverImage == null) {
            setHasCover(false);
        } else {
            setHasCover(true);
            
        }
        this.coverImage = coverImage;
    }
    
    public RemoteFile getCoverImage() {
        return coverImage;
    }
    
    /**
     * Holds the body text one level down. body is package-private and is reached here only through
     * getBody and setPart.
     */
    public static class Detail {
        String body;
    }
}
