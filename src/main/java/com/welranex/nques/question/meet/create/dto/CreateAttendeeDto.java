/*
 * A parcelable attendee record, built empty, from explicit fields, from a SpeakerAndOrganizerDto
 * or from a SingleAgendaValue.Member. activityId and attendeeId are final, so they can only be set
 * in a constructor or while reading a parcel. Every constructor that takes an email sends it
 * through setEmail, which turns a blank email into null; getUserId does the same for a blank user
 * id when it is read. writeToParcel and the Parcel constructor have to agree on the field order.
 * The member reference is not written to the parcel.
 */
package com.welranex.nques.question.meet.create.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.welranex.nques.common.datamodel.http.dto.event.forum.SpeakerAndOrganizerDto;
import com.welranex.nques.question.meet.create.childeditor.agenda.SingleAgendaValue;

public class CreateAttendeeDto implements Parcelable {
    private String userId;
    private String name;
    private int    type;
    private String         email;
    private String  introduction;
    private String mobile;
    private int    gender;
    private String profilePictureId;
    private String avatarUrl;
    /**
     * There are no setters for these two ids, so they keep the values given at construction.
     */
    private final String activityId;
    private final String attendeeId;
    /**
     * transient keeps it out of Java serialization, and writeToParcel skips it, so it is null on
     * any copy read back from a parcel.
     */
    public transient SingleAgendaValue.Member member;
    
    public CreateAttendeeDto() {
        activityId = null;
        attendeeId = null;
    }
    
    
    /**
     * activityId and attendeeId stay null, and type stays 0.
     */
    public CreateAttendeeDto(String userId, String name, String email, String introduction, String avatarUrl) {
        this.activityId = null;
        this.attendeeId = null;
        this.userId = userId;
        this.name = name;
        this.introduction = introduction;
        this.avatarUrl = avatarUrl;
        setEmail(email);
    }
    
    public CreateAttendeeDto(SpeakerAndOrganizerDto dto) {
        this.activityId = dto.getActivityId();
        this.attendeeId = dto.getAttendeeId();
        this.userId = dto.getUserId();
        this.name = dto.getName();
        this.introduction = dto.getIntroduction();
        this.type = dto.getType();
        this.avatarUrl = dto.getAvatarUrl();
        this.email = dto.getEmail();
        // Routes the just-copied email through setEmail so a blank value is stored as null.
        setEmail(email); // blank becomes null
    }
    
    public CreateAttendeeDto(SingleAgendaValue.Member member) {
        this.activityId = null;
        this.attendeeId = member.getAttendeeId();
        this.userId = member.getUserId();
        this.name = member.getName();
        this.introduction = member.getDescription();
        // This source sets type to -1, where the other constructors leave it at 0 or copy it from
        // the dto.
        this.type = -1;
        this.avatarUrl = member.getAvatarUrl();
        this.email = member.getEmail();
        setEmail(email); // blank becomes null
        this.member = member;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public String getUserId() {
        // A blank or whitespace-only id reads as null; " a " is returned as given, untrimmed, and
        // the stored field is never changed.
        if (userId != null && userId.trim().length() == 0) {
            return null;
        }
        return userId;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public String getEmail() {
        return email;
    }
    
    /**
     * The trim is used only for the blank check, so " x@y " is stored with its spaces.
     */
    public void setEmail(String email) {
        if (email == null || email.trim().length() == 0) {
            this.email = null;
        } else {
            this.email = email;
        }
    }
    
    public String getIntroduction() {
        return introduction;
    }
    
    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
    
    public String getMobile() {
        return mobile;
    }
    
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    
    public int getGender() {
        return gender;
    }
    
    public void setGender(int gender) {
        this.gender = gender;
    }
    
    public String getProfilePictureId() {
        return profilePictureId;
    }
    
    public void setProfilePictureId(String profilePictureId) {
        this.profilePictureId = profilePictureId;
    }
    
    public String getAvatarUrl() {
        return avatarUrl;
    }
    
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
    
    public String getAttendeeId() {
        return attendeeId;
    }
    
    /**
     * For Parcelable
     */
    protected CreateAttendeeDto(Parcel in) {
        activityId = in.readString();
        
        attendeeId = in.readString();
        this.userId = in.readString();
        this.name = in.readString();
        this.type = in.readInt();
        this.email = in.readString();
        this.introduction = in.readString();
        this.mobile = in.readString();
        this.gender = in.readInt();
        this.profilePictureId = in.readString();
        this.avatarUrl = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<CreateAttendeeDto> CREATOR = new Creator<CreateAttendeeDto>() {
        @Override
        public CreateAttendeeDto createFromParcel(Parcel in) {
            return new CreateAttendeeDto(in);
        }
        
        @Override
        public CreateAttendeeDto[] newArray(int size) {
            return new CreateAttendeeDto[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must also be read at the same point in the Parcel constructor.
        dest.writeString(activityId);
        dest.writeString(attendeeId);
        dest.writeString(this.userId);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.email);
        dest.writeString(this.introduction);
        dest.writeString(this.mobile);
        dest.writeInt(this.gender);
        dest.writeString(this.profilePictureId);
        dest.writeString(this.avatarUrl);
    }
}
