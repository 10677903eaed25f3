/*
 * Holds one meeting agenda entry as a Parcelable, and defines the nested Member type used for its
 * speakers. Some setters write several fields at once: setTopic writes both title and topic, and
 * setStartTime copies one string into startDT, agendaDate and agendaTime. autoSetAddAttrIds
 * rebuilds the attachment id strings and lists from files and delFileInfos. Call it after those
 * lists are final and before writeToParcel, or the parcel carries stale ids. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.welranex.nques.question.meet.create.childeditor.agenda;

import android.os.Parcel;
import android.os.Parcelable;

import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SingleAgendaValue implements Parcelable {
    /**
     * Final, and null when built with the no-argument constructor.
     */
    private final String id;
    /**
     * Written only by setTopic together with title; getTopic returns title, and the parcel format
     * does not include this field.
     */
    private String topic;
    private String title;
    private String agendaDate;
    private String agendaTime;
    /**
     * Agenda start and end times as plain strings; the class never parses them.
     */
    private String startDT;
    private String endDT;
    private List<Member> speakers;
    /**
     * Comma-joined ids rebuilt by autoSetAddAttrIds; null until that method or a parcel sets them.
     */
    private String addAttrIds;
    private String delAttrIds;
    private List<String> attachments;
    private List<String> delAttachments;
    /**
     * transient keeps files out of field-based serialization such as Java serialization, but
     * writeToParcel still writes it.
     */
    private transient List<RemoteFile> files;
    /**
     * Holds the subset of files that have a non-empty id, filled only by autoSetAddAttrIds.
     */
    private List<RemoteFile> fileInfos;
    private List<RemoteFile> delFileInfos;

    private String introduction;

    // 用于记录是否为展开结构。
    // 该字段不储存
    private transient boolean expand = false;


    public SingleAgendaValue() {
        this.id = null;
        this.title = "";
        this.startDT = "";
        this.endDT = "";
        this.agendaDate = "";
        this.agendaTime = "";
        this.introduction = "";
        files = new ArrayList<>();
        fileInfos = new ArrayList<>();
        speakers = new ArrayList<>();
        attachments = new ArrayList<>();
        delAttachments = new ArrayList<>();
        delFileInfos = new ArrayList<>();
    }

    /**
     * The read order must match writeToParcel field for field; any reordering shifts every later
     * value. A list that was written as null comes back as null, not as an empty list.
     */
    protected SingleAgendaValue(Parcel in) {
        id = in.readString();
        title = in.readString();
        startDT = in.readString();
        endDT = in.readString();
        agendaDate = in.readString();
        agendaTime = in.readString();
        speakers = in.createTypedArrayList(Member.CREATOR);
        addAttrIds = in.readString();
        delAttrIds = in.readString();
        attachments = in.createStringArrayList();
        delAttachments = in.createStringArrayList();
        files = in.createTypedArrayList(RemoteFile.CREATOR);
        fileInfos = in.createTypedArrayList(RemoteFile.CREATOR);
        delFileInfos = in.createTypedArrayList(RemoteFile.CREATOR);
        introduction = in.readString();
    }

    public SingleAgendaValue(String id) {
        this.id = id;
        this.title = "";
        this.startDT = "";
        this.endDT = "";
        this.agendaDate = "";
        this.agendaTime = "";
        this.introduction = "";
        files = new ArrayList<>();
        fileInfos = new ArrayList<>();
        speakers = new ArrayList<>();
        attachments = new ArrayList<>();
        delAttachments = new ArrayList<>();
        delFileInfos = new ArrayList<>();
    }

    public String getTopic() {
        return this.title;
    }

    public void setTopic(String topic) {
        this.title = topic;
        this.topic = topic;
    }

    public String getStartTime() {
        return this.startDT;
    }

    /**
     * The whole string goes into agendaDate and agendaTime as well; nothing is split into a date
     * part and a time part.
     */
    public void setStartTime(String startTime) {
        this.startDT = startTime;
        this.agendaDate = startTime;
        this.agendaTime = startTime;
    }

    public String getEndTime() {
        return this.endDT;
    }

    public void setEndTime(String endTime) {
        this.endDT = endTime;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public List<RemoteFile> getFiles() {
        return files;
    }

    public void setFiles(List<RemoteFile> files) {
        this.files = files;
    }

    /**
     * Returns the live speakers list, so edits made by callers change this agenda entry.
     */
    public List<Member> getMember() {
        return speakers;
    }

    public void setMember(List<Member> member) {
        speakers = member;
    }


    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }


    /**
     * Derives the add and delete id sets. For example, files with ids "a", "" and "b" give
     * addAttrIds "a,b", attachments [a, b] and fileInfos holding the two matching files. The
     * delete side is built the same way from delFileInfos. It relies on attachments, fileInfos and
     * delAttachments being non-null, which both public constructors ensure.
     */
    public void autoSetAddAttrIds() {
        // Clearing first makes repeated calls rebuild the lists rather than append duplicates.
        this.attachments.clear();
        this.fileInfos.clear();
        if (files != null) {
            StringBuilder attrIds = new StringBuilder();
            for (RemoteFile file : files) {
                final String id = file.getId();
                // Files without an id are skipped entirely, so they appear in neither the id
                // string nor the lists.
                if (StringUtils.isEmpty(id)) continue;
                // A comma goes in only between ids, so the string never starts or ends with one.
                if (attrIds.length() != 0) {
                    attrIds.append(",");
                }
                attrIds.append(id);
                attachments.add(id);
                fileInfos.add(file);
            }
            addAttrIds = attrIds.toString();
        } else {
            // A null files list gives an empty id string, not null.
            addAttrIds = "";
        }

        this.delAttachments.clear();
        if (delFileInfos != null) {
            StringBuilder attrIds = new StringBuilder();
            for (RemoteFile file : delFileInfos) {
                final String id = file.getId();
                if (StringUtils.isEmpty(id)) continue;
                if (attrIds.length() != 0) {
                    attrIds.append(",");
                }
                attrIds.append(id);
                delAttachments.add(id);
            }
            delAttrIds = attrIds.toString();
        } else {
            delAttrIds = "";
        }

    }

    /**
     * The list is stored by reference; autoSetAddAttrIds reads it when building delAttrIds.
     */
    public void setDelFileInfos(List<RemoteFile> delFileInfos) {
        this.delFileInfos = delFileInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(startDT);
        dest.writeString(endDT);
        dest.writeString(agendaDate);
        dest.writeString(agendaTime);
        dest.writeTypedList(speakers);
        dest.writeString(addAttrIds);
        dest.writeString(delAttrIds);
        dest.writeStringList(attachments);
        dest.writeStringList(delAttachments);
        dest.writeTypedList(files);
        dest.writeTypedList(fileInfos);
        dest.writeTypedList(delFileInfos);
        dest.writeString(introduction);
    }

    /**
     * Describes one speaker or poster. The kind is stored as an int code and exposed as the string
     * "Speaker" or "Poster".
     */
    public static class Member implements Parcelable {
        private final String id;
        private final String attendeeId;
        private String userId;
        private String title;
        private String startDT;
        private String endDT;
        private String name;
        private String email;
        private String introduction;
        private String topic;
        private int type;

        private String avatarUrl;

        /**
         * Delegates so that both ids are null and every other default matches the two-argument
         * constructor.
         */
        public Member() {
            this(null, null);
        }

        public Member(String id, String attendeeId) {
            this.id = id;
            this.attendeeId = attendeeId;
            this.title = "";
            this.startDT = "";
            this.endDT = "";
            this.name = "";
            this.introduction = "";
            this.topic = "";
            // New members default to the speaker kind; userId and email stay null.
            this.type = Speaker_Type;
            this.avatarUrl = "";
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String id) {
            userId = id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Keeps topic equal to title, since both are parceled separately.
         */
        public void setTitle(String title) {
            this.title = title;
            this.topic = title;
        }

        /**
         * Any code other than Speaker_Type reads as Poster. For example, a type of 0 set through
         * setType(int) returns "Poster".
         */
        public String getType() {
            if (type == Speaker_Type) {
                return Speaker;
            }
            return Poster;
        }

        public void setType(String type) {
            // The match is exact and case-sensitive, so "speaker", null or any other text selects
            // the poster code.
            if (Speaker.equals(type)) {
                this.type = Speaker_Type;
            } else {
                this.type = Poster_TYpe;
            }
        }

        /**
         * Stores the code unchecked; getType maps every value except Speaker_Type to "Poster".
         */
        public void setType(int typeInt) {
            this.type = typeInt;
        }

        public String getStartTime() {
            return startDT;
        }

        public void setStartTime(String startTime) {
            startDT = startTime;
        }

        public String getEndTime() {
            return endDT;
        }

        public void setEndTime(String endTime) {
            this.endDT = endTime;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return this.email;
        }

        public void setEmail(String email) {
            // An empty address is stored as null, so getEmail returns null rather than "".
            if (StringUtils.isEmpty(email)) {
                this.email = null;
            } else {
                this.email = email;
            }
        }

        public String getDescription() {
            return introduction;
        }

        public void setDescription(String description) {
            this.introduction = description;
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

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(attendeeId);
            dest.writeString(userId);
            dest.writeString(title);
            // The type is written as an int between title and startDT; the Parcel constructor must
            // read it at the same position.
            dest.writeInt(type);
            dest.writeString(startDT);
            dest.writeString(endDT);
            dest.writeString(name);
            dest.writeString(email);
            dest.writeString(introduction);
            dest.writeString(topic);
            dest.writeString(avatarUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected Member(Parcel in) {
            id = in.readString();
            attendeeId = in.readString();
            userId = in.readString();
            title = in.readString();
            type = in.readInt();
            startDT = in.readString();
            endDT = in.readString();
            name = in.readString();
            email = in.readString();
            introduction = in.readString();
            topic = in.readString();
            avatarUrl = in.readString();
        }

        /**
         * Lets SingleAgendaValue rebuild its speakers list with createTypedArrayList.
         */
        public static final Creator<Member> CREATOR = new Creator<Member>() {
            @Override
            public Member createFromParcel(Parcel in) {
                return new Member(in);
            }

            @Override
            public Member[] newArray(int size) {
                return new Member[size];
            }
        };

        public static final String Speaker = "Speaker";
        public static final int Speaker_Type = 2;
        public static final String Poster = "Poster";
        public static final int Poster_TYpe = 3;
    }

    /**
     * Used by Parcel and Intent extras to recreate agenda entries and arrays of them.
     */
    public static final Creator<SingleAgendaValue> CREATOR = new Creator<SingleAgendaValue>() {
        @Override
        public SingleAgendaValue createFromParcel(Parcel in) {
            return new SingleAgendaValue(in);
        }

        @Override
        public SingleAgendaValue[] newArray(int size) {
            return new SingleAgendaValue[size];
        }
    };


}
