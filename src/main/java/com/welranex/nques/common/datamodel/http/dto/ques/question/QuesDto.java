/*
 * Carries one question between the network layer and Android components. Plain getters and setters
 * hold the server values, and the Parcelable methods flatten and rebuild every field. The question
 * embeds an OwnerDto, a TopicDto list, a single RemoteFile and a RemoteFile list, each parcelled
 * through its own Parcelable code. writeToParcel, readFromParcel and the Parcel constructor must
 * keep one identical field order, because the Parcel stores values without names.
 * getFirstAttachmentByAttachments derives the first attachment from the list, independently of the
 * stored firstAttachment field.
 */
package com.welranex.nques.common.datamodel.http.dto.ques.question;

import android.os.Parcel;
import android.os.Parcelable;

import com.welranex.core.upload.RemoteFile;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.topic.TopicDto;

import java.util.List;

/**
 * 问题
 */
public class QuesDto implements Parcelable {
    private String                 title;
    private String                 content;
    private boolean                isAnonymous;           // 是否匿名
    private String                 creationTime;         // 创建时间
    private String                 lastModificationTime;  // 最后修改时间
    private String                 id;
    /**
     * Parcelled as a typed list and rebuilt with TopicDto.CREATOR.
     */
    private List<TopicDto>         topics;                // 话题
    private String                 lastModifierId;        // 最后修改人id
    private String                 creatorId;             // 创建人id
    private OwnerDto               owner;
    private String                 part;
    /**
     * Held and parcelled separately from attachments; nothing in this class keeps the two in step.
     */
    private RemoteFile             firstAttachment;       // 第一张图片
    private List<RemoteFile>       attachments;           // 附件
    private int                    viewCount;             // 问题浏览次数
    private int                    answerCount;           // 回答总数
    private int                    upvoteCount;           // 点赞总数
    private int                    favoriteCount;         // 收藏总数
    private int                    followCount;           // 关注总数
    private int                    shareCount;            // 分享总数
    private boolean                isShared;              // 是否已分享
    private boolean                isFollowed;            // 是否已关注
    private boolean                isUpvoted;             // 是否已点赞
    private boolean                isFavorited;           // 是否已收藏
    /**
     * The only float field; it is parcelled with writeFloat and readFloat, between shareCount and
     * isShared.
     */
    private float                  totalScore;            // 总分
    private boolean                isMy;                  // 是否是自己的问题
    private boolean                creatorIsFollowing;    // 创建者是否已关注
    private String                 creationLocation;      // 添加地点

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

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

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(final int answerCount) {
        this.answerCount = answerCount;
    }

    /**
     * Reads the same isAnonymous field as isAnonymous() below, and setIsAnonymous writes the same
     * field as setAnonymous, so either pair changes one value.
     */
    public boolean isIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(final boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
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

    public List<TopicDto> getTopics() {
        return topics;
    }

    public void setTopics(final List<TopicDto> topics) {
        this.topics = topics;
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

    public RemoteFile getFirstAttachment() {
        return firstAttachment;
    }

    public void setFirstAttachment(final RemoteFile firstAttachment) {
        this.firstAttachment = firstAttachment;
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

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(final int shareCount) {
        this.shareCount = shareCount;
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

    /**
     * Second getter for the isAnonymous field; it returns the same value as isIsAnonymous.
     */
    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(final boolean anonymous) {
        isAnonymous = anonymous;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(final float totalScore) {
        this.totalScore = totalScore;
    }

    public List<RemoteFile> getAttachments() {
        return attachments;
    }

    public void setAttachments(final List<RemoteFile> attachments) {
        this.attachments = attachments;
    }

    public boolean isCreatorIsFollowing() {
        return creatorIsFollowing;
    }

    public void setCreatorIsFollowing(final boolean creatorIsFollowing) {
        this.creatorIsFollowing = creatorIsFollowing;
    }

    /**
     * Derives the first attachment from the list instead of reading firstAttachment. A null list
     * or an empty list gives null, and a list [a, b] gives a. The firstAttachment field is never
     * consulted, so the two values can differ.
     */
    public RemoteFile getFirstAttachmentByAttachments() {
        if (attachments == null) return null;
        if (attachments.size() == 0) return null;
        return attachments.get(0);
    }

    public boolean isMy() {
        return isMy;
    }

    public void setMy(final boolean my) {
        isMy = my;
    }

    public String getCreationLocation() {
        return creationLocation;
    }

    public void setCreationLocation(final String creationLocation) {
        this.creationLocation = creationLocation;
    }

    /**
     * Leaves strings, lists and nested objects null, counters and totalScore 0, and flags false.
     */
    public QuesDto() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        // true is written as 1 and false as 0; the readers treat any nonzero byte as true.
        dest.writeByte(this.isAnonymous ? (byte) 1 : (byte) 0);
        dest.writeString(this.creationTime);
        dest.writeString(this.lastModificationTime);
        dest.writeString(this.id);
        // The topics list is written here, after id and before lastModifierId, and is read back at
        // the same place with TopicDto.CREATOR.
        dest.writeTypedList(this.topics);
        dest.writeString(this.lastModifierId);
        dest.writeString(this.creatorId);
        dest.writeParcelable(this.owner, flags);
        dest.writeString(this.part);
        // writeParcelable stores the class name before the data; on read, RemoteFile's class
        // loader is used to resolve it.
        dest.writeParcelable(this.firstAttachment, flags);
        dest.writeTypedList(this.attachments);
        dest.writeInt(this.viewCount);
        dest.writeInt(this.answerCount);
        dest.writeInt(this.upvoteCount);
        dest.writeInt(this.favoriteCount);
        dest.writeInt(this.followCount);
        dest.writeInt(this.shareCount);
        // totalScore sits between the six counters and the five flags; the readers call readFloat
        // at exactly this point.
        dest.writeFloat(this.totalScore);
        dest.writeByte(this.isShared ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUpvoted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFavorited ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMy ? (byte) 1 : (byte) 0);
        // Goes through the getter, which returns the creatorIsFollowing field unchanged, so the
        // byte matches what the readers store back into that field.
        dest.writeByte(this.isCreatorIsFollowing() ? (byte) 1 : (byte) 0);
        dest.writeString(this.creationLocation);
    }

    /**
     * Overwrites an existing instance from source in writeToParcel's order. Every field is
     * reassigned, so the result equals what the Parcel constructor builds from the same bytes.
     */
    public void readFromParcel(final Parcel source) {
        this.title = source.readString();
        this.content = source.readString();
        this.isAnonymous = source.readByte() != 0;
        this.creationTime = source.readString();
        this.lastModificationTime = source.readString();
        this.id = source.readString();
        this.topics = source.createTypedArrayList(TopicDto.CREATOR);
        this.lastModifierId = source.readString();
        this.creatorId = source.readString();
        this.owner = source.readParcelable(OwnerDto.class.getClassLoader());
        this.part = source.readString();
        // The class loader lets readParcelable resolve the class name stored by writeParcelable.
        this.firstAttachment = source.readParcelable(RemoteFile.class.getClassLoader());
        this.attachments = source.createTypedArrayList(RemoteFile.CREATOR);
        this.viewCount = source.readInt();
        this.answerCount = source.readInt();
        this.upvoteCount = source.readInt();
        this.favoriteCount = source.readInt();
        this.followCount = source.readInt();
        this.shareCount = source.readInt();
        // Must stay a float read at this position; reading an int here would take the same four
        // bytes as a different value and leave the flags that follow in the right place but wrong.
        this.totalScore = source.readFloat();
        this.isShared = source.readByte() != 0;
        this.isFollowed = source.readByte() != 0;
        this.isUpvoted = source.readByte() != 0;
        this.isFavorited = source.readByte() != 0;
        this.isMy = source.readByte() != 0;
        this.creatorIsFollowing = source.readByte() != 0;
        this.creationLocation = source.readString();
    }

    /**
     * Called by CREATOR; it repeats readFromParcel step for step, so both must change together
     * with writeToParcel.
     */
    protected QuesDto(final Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.isAnonymous = in.readByte() != 0;
        this.creationTime = in.readString();
        this.lastModificationTime = in.readString();
        this.id = in.readString();
        this.topics = in.createTypedArrayList(TopicDto.CREATOR);
        this.lastModifierId = in.readString();
        this.creatorId = in.readString();
        this.owner = in.readParcelable(OwnerDto.class.getClassLoader());
        this.part = in.readString();


        // Read before attachments, matching the write order, so the single file and the list are
        // restored independently.
        this.firstAttachment = in.readParcelable(RemoteFile.class.getClassLoader());
        this.attachments = in.createTypedArrayList(RemoteFile.CREATOR);

        this.viewCount = in.readInt();
        this.answerCount = in.readInt();
        this.upvoteCount = in.readInt();
        this.favoriteCount = in.readInt();
        this.followCount = in.readInt();
        this.shareCount = in.readInt();
        this.totalScore = in.readFloat();
        this.isShared = in.readByte() != 0;
        this.isFollowed = in.readByte() != 0;
        this.isUpvoted = in.readByte() != 0;
        this.isFavorited = in.readByte() != 0;
        this.isMy = in.readByte() != 0;
        this.creatorIsFollowing = in.readByte() != 0;
        this.creationLocation = in.readString();
    }

    /**
     * Static creator that Parcel uses to rebuild QuesDto instances, including the one nested
     * inside AnswerDto; newArray only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<QuesDto> CREATOR = new Parcelable.Creator<QuesDto>() {
        @Override
        public QuesDto createFromParcel(final Parcel source) {
            return new QuesDto(source);
        }

        @Override
        public QuesDto[] newArray(final int size) {
            return new QuesDto[size];
        }
    };
}
