/*
 * Carries one answer between the network layer and Android components. Server values are kept in
 * plain fields with getters and setters, and the Parcelable methods flatten and rebuild every
 * field so an instance can cross component boundaries. The answer embeds an OwnerDto, a list of
 * RemoteFile attachments and its QuesDto, and each of these is written through its own Parcelable
 * code. writeToParcel, readFromParcel and the Parcel constructor must visit the fields in exactly
 * the same order, because a Parcel stores values back to back with no field names. The no-argument
 * constructor leaves every field at its Java default until setters or readFromParcel fill it.
 */
package com.welranex.nques.common.datamodel.http.dto.ques.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.welranex.core.upload.RemoteFile;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;

import java.util.List;

public class AnswerDto implements Parcelable {
    private String               id;
    private String               creatorId;
    /**
     * Parcelled with writeParcelable, which stores the concrete class name ahead of its data; on
     * read, OwnerDto's class loader is used to resolve that name.
     */
    private OwnerDto             owner;
    private String               part;
    private String               content;
    private String               creationTime;             // 创建时间
    private String               lastModificationTime;
    private String               lastModifierId;           // 最后修改人id

    private boolean        isAnonymous;              // 是否匿名

    /**
     * Parcelled as a typed list and rebuilt with RemoteFile.CREATOR, so every element comes back
     * as a plain RemoteFile built by that creator.
     */
    private List<RemoteFile> attachments;           // 附件
    /**
     * The seven counters from here to questionCount are written and read as consecutive ints
     * between isAnonymous and isShared. Their order in this declaration does not matter, but their
     * order in the three parcel methods must match.
     */
    private int                  viewCount;                // 浏览次数
    private int                  answerCount;
    private int                  upvoteCount;
    private int                  favoriteCount;
    private int                  followCount;
    private int                  shareCount;
    private int                  questionCount;
    /**
     * The four flags from here to isFavorited are parcelled as single bytes, 1 for true and 0 for
     * false, in this same order.
     */
    private boolean              isShared;
    private boolean              isFollowed;
    private boolean              isUpvoted;
    private boolean              isFavorited;
    private String               title;
    private String               questionId;
    private boolean              isMy;                     // 是否是自己的答案
    private boolean              creatorIsFollowing;       // 当前用户是否关注答案创建者
    /**
     * Written last in writeToParcel and read last by both readers, so its nested Parcelable data
     * sits after creationLocation in the stream.
     */
    private QuesDto question;                 // 问题
    private String               creationLocation;         // 添加地点

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(final int viewCount) {
        this.viewCount = viewCount;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(final String creationTime) {
        this.creationTime = creationTime;
    }

    public String getLastModificationTime() {
        return lastModificationTime;
    }

    public void setLastModificationTime(final String lastModificationTime) {
        this.lastModificationTime = lastModificationTime;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getLastModifierId() {
        return lastModifierId;
    }

    public void setLastModifierId(final String lastModifierId) {
        this.lastModifierId = lastModifierId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(final String creatorId) {
        this.creatorId = creatorId;
    }

    public OwnerDto getOwner() {
        return owner;
    }

    public void setOwner(final OwnerDto owner) {
        this.owner = owner;
    }

    public String getPart() {
        return part;
    }

    public void setPart(final String part) {
        this.part = part;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    /**
     * Writes the isAnonymous field; the getter and setter drop the is prefix from the field name.
     */
    public void setAnonymous(final boolean anonymous) {
        isAnonymous = anonymous;
    }

    public List<RemoteFile> getAttachments() {
        return attachments;
    }

    public void setAttachments(final List<RemoteFile> attachments) {
        this.attachments = attachments;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(final int answerCount) {
        this.answerCount = answerCount;
    }

    public int getUpvoteCount() {
        return upvoteCount;
    }

    public void setUpvoteCount(final int upvoteCount) {
        this.upvoteCount = upvoteCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(final int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(final int followCount) {
        this.followCount = followCount;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(final boolean shared) {
        isShared = shared;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(final boolean followed) {
        isFollowed = followed;
    }

    public boolean isUpvoted() {
        return isUpvoted;
    }

    public void setUpvoted(final boolean upvoted) {
        isUpvoted = upvoted;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(final boolean favorited) {
        isFavorited = favorited;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(final int shareCount) {
        this.shareCount = shareCount;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(final int questionCount) {
        this.questionCount = questionCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(final String questionId) {
        this.questionId = questionId;
    }

    public boolean isMy() {
        return isMy;
    }

    public void setMy(final boolean my) {
        isMy = my;
    }

    public boolean isCreatorIsFollowing() {
        return creatorIsFollowing;
    }

    public void setCreatorIsFollowing(final boolean creatorIsFollowing) {
        this.creatorIsFollowing = creatorIsFollowing;
    }

    /**
     * Exposes the question field under the name Ques; setQues below writes the same field.
     */
    public QuesDto getQues() {
        return question;
    }

    public void setQues(final QuesDto question) {
        this.question = question;
    }

    public String getCreationLocation() {
        return creationLocation;
    }

    public void setCreationLocation(final String creationLocation) {
        this.creationLocation = creationLocation;
    }

    /**
     * Leaves strings, lists and nested objects null, counters 0 and flags false.
     */
    public AnswerDto() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.id);
        dest.writeString(this.creatorId);
        dest.writeString(this.content);
        dest.writeString(this.creationTime);
        dest.writeString(this.lastModificationTime);
        dest.writeString(this.lastModifierId);
        // flags is passed on so the nested OwnerDto is written with the same flags as this answer.
        dest.writeParcelable(this.owner, flags);
        dest.writeString(this.part);
        dest.writeTypedList(this.attachments);
        // true is written as 1 and false as 0; the readers turn any nonzero byte back into true.
        dest.writeByte(this.isAnonymous ? (byte) 1 : (byte) 0);
        dest.writeInt(this.viewCount);
        dest.writeInt(this.answerCount);
        dest.writeInt(this.upvoteCount);
        dest.writeInt(this.favoriteCount);
        dest.writeInt(this.followCount);
        dest.writeInt(this.shareCount);
        dest.writeInt(this.questionCount);
        dest.writeByte(this.isShared ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUpvoted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFavorited ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.questionId);
        dest.writeByte(this.isMy ? (byte) 1 : (byte) 0);
        dest.writeByte(this.creatorIsFollowing ? (byte) 1 : (byte) 0);
        dest.writeString(this.creationLocation);
        // The nested question goes last, after creationLocation, matching its position in both
        // readers.
        dest.writeParcelable(this.question, flags);
    }

    /**
     * Overwrites an existing instance from source, in the same order as writeToParcel. Every field
     * is reassigned, so no earlier state survives, and the result equals what the Parcel
     * constructor builds from the same bytes.
     */
    public void readFromParcel(final Parcel source) {
        this.id = source.readString();
        this.creatorId = source.readString();
        this.content = source.readString();
        this.creationTime = source.readString();
        this.lastModificationTime = source.readString();
        this.lastModifierId = source.readString();
        // The class loader lets readParcelable resolve the class name that writeParcelable stored
        // before the owner's data.
        this.owner = source.readParcelable(OwnerDto.class.getClassLoader());
        this.part = source.readString();
        this.attachments = source.createTypedArrayList(RemoteFile.CREATOR);
        // Any nonzero byte reads as true; with the writer's encoding, true goes out as 1 and comes
        // back as 1 != 0.
        this.isAnonymous = source.readByte() != 0;
        this.viewCount = source.readInt();
        this.answerCount = source.readInt();
        this.upvoteCount = source.readInt();
        this.favoriteCount = source.readInt();
        this.followCount = source.readInt();
        this.shareCount = source.readInt();
        this.questionCount = source.readInt();
        this.isShared = source.readByte() != 0;
        this.isFollowed = source.readByte() != 0;
        this.isUpvoted = source.readByte() != 0;
        this.isFavorited = source.readByte() != 0;
        this.title = source.readString();
        this.questionId = source.readString();
        this.isMy = source.readByte() != 0;
        this.creatorIsFollowing = source.readByte() != 0;
        this.creationLocation = source.readString();
        this.question = source.readParcelable(QuesDto.class.getClassLoader());
    }

    /**
     * Called by CREATOR; it repeats readFromParcel step for step, so the two must be changed
     * together with writeToParcel.
     */
    protected AnswerDto(final Parcel in) {
        this.id = in.readString();
        this.creatorId = in.readString();
        this.content = in.readString();
        this.creationTime = in.readString();
        this.lastModificationTime = in.readString();
        this.lastModifierId = in.readString();
        this.owner = in.readParcelable(OwnerDto.class.getClassLoader());
        this.part = in.readString();
        this.attachments = in.createTypedArrayList(RemoteFile.CREATOR);
        this.isAnonymous = in.readByte() != 0;
        this.viewCount = in.readInt();
        this.answerCount = in.readInt();
        this.upvoteCount = in.readInt();
        this.favoriteCount = in.readInt();
        this.followCount = in.readInt();
        this.shareCount = in.readInt();
        this.questionCount = in.readInt();
        this.isShared = in.readByte() != 0;
        this.isFollowed = in.readByte() != 0;
        this.isUpvoted = in.readByte() != 0;
        this.isFavorited = in.readByte() != 0;
        this.title = in.readString();
        this.questionId = in.readString();
        this.isMy = in.readByte() != 0;
        this.creatorIsFollowing = in.readByte() != 0;
        this.creationLocation = in.readString();
        this.question = in.readParcelable(QuesDto.class.getClassLoader());
    }

    /**
     * Static creator that Parcel uses to rebuild AnswerDto instances through the Parcel
     * constructor; newArray only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<AnswerDto> CREATOR = new Parcelable.Creator<AnswerDto>() {
        @Override
        public AnswerDto createFromParcel(final Parcel source) {
            return new AnswerDto(source);
        }

        @Override
        public AnswerDto[] newArray(final int size) {
            return new AnswerDto[size];
        }
    };
}
