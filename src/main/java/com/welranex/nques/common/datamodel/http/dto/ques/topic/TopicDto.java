/*
 * Carries a topic's id and name and writes them to a Parcel as two strings, id first, which the
 * protected constructor reads back when CREATOR rebuilds the object.
 */
package com.welranex.nques.common.datamodel.http.dto.ques.topic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 话题. Parcelable because topic lists travel in Intents and inside QuesDto.
 */
public class TopicDto implements Parcelable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TopicDto() {
    }

    /**
     * Reads in the same order writeToParcel writes; swapping either pair would put the name into
     * id.
     */
    protected TopicDto(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        // 0 because only two strings are written and no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<TopicDto> CREATOR = new Parcelable.Creator<TopicDto>() {
        @Override
        public TopicDto createFromParcel(Parcel source) {
            return new TopicDto(source);
        }

        @Override
        public TopicDto[] newArray(int size) {
            return new TopicDto[size];
        }
    };
}
