/*
 * Holds an owner's profile fields and flattens them into a Parcel. writeToParcel, readFromParcel
 * and the Parcel constructor must all walk the fields in the same order, because a Parcel is read
 * back positionally. One field out of order shifts every later read.
 */
package com.welranex.nques.common.datamodel.http.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class OwnerDto implements Parcelable {
    private String id;
    private String displayName;
    /**
     * The setter for this flag is named setCertified and the getter isCertified.
     */
    private boolean isCertified;
    private String title;
    private int memberType;
    private String avatarUrl;
    private String organization;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isCertified() {
        return isCertified;
    }

    public void setCertified(boolean certified) {
        isCertified = certified;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.displayName);
        // The boolean is written as a byte, 1 for true and 0 for false. On read, any nonzero byte
        // becomes true.
        dest.writeByte(this.isCertified ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeInt(this.memberType);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.organization);
    }

    /**
     * Refills an existing instance in place, whereas CREATOR builds a new one. Both must mirror
     * the write order above.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.displayName = source.readString();
        this.isCertified = source.readByte() != 0;
        this.title = source.readString();
        this.memberType = source.readInt();
        this.avatarUrl = source.readString();
        this.organization = source.readString();
    }

    /**
     * All strings start null, memberType starts at 0 and isCertified starts false.
     */
    public OwnerDto() {
    }

    protected OwnerDto(Parcel in) {
        this.id = in.readString();
        this.displayName = in.readString();
        this.isCertified = in.readByte() != 0;
        this.title = in.readString();
        this.memberType = in.readInt();
        this.avatarUrl = in.readString();
        this.organization = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild an OwnerDto from a Parcel. newArray
     * returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<OwnerDto> CREATOR = new Parcelable.Creator<OwnerDto>() {
        @Override
        public OwnerDto createFromParcel(Parcel source) {
            return new OwnerDto(source);
        }

        @Override
        public OwnerDto[] newArray(int size) {
            return new OwnerDto[size];
        }
    };
}
