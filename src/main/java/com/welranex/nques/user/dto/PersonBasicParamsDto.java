/*
 * Carries a person's profile and its option lists between screens and to the server. The outer
 * class and its four item types implement Parcelable by hand. Each writeToParcel writes its fields
 * in one order, the matching Parcel constructor reads them back in that same order, and CREATOR
 * builds the instances. Option lists map shown names to stored values, while the item lists hold
 * experience, education, publication and award entries. Items made with the no-argument
 * constructors keep a null id, since no id setter exists.
 */
package com.welranex.nques.user.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.welranex.core.upload.RemoteFile;

import java.util.List;

/**
 * A personal user's editable profile, with the option lists the editors offer. It travels
 * through Intents, so writeToParcel and the Parcel constructor keep the same field order.
 */
public class PersonBasicParamsDto implements Parcelable, Cloneable {
    private String name;
    private String title;
    private String linkedIn;
    private String about;
    /**
     * A primitive, so it reads 0 when never set. It is written with writeInt, not writeString.
     */
    private int gender;
    private String job;
    private String birthday;
    /**
     * Read-only here: an editor cannot replace it on this object, and clone shares the same
     * instance.
     */
    private RemoteFile profilePicture;
    /**
     * The choices shown by the editors: each Options keeps a label for display and the value that
     * a field such as job is set to.
     */
    private List<Options> genderOptions;
    private List<Options> jobOptions;
    private List<Options> degreeOptions;
    private List<Options> employmentTypeOptions;
    /**
     * The item lists have getters only, so callers change the returned list itself, and that list
     * may be null.
     */
    private List<ExperienceItemsBean> experienceItems;
    private List<EducationItemsBean> educationItems;
    private List<PublicationItemsBean> publicationItems;
    private List<AwardItemsBean> awardItems;

    /**
     * Leaves every field at its default: strings, the picture and the lists null, and gender 0.
     */
    public PersonBasicParamsDto() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go in at the
     * same place in both methods, or every later field reads the wrong data.
     */
    protected PersonBasicParamsDto(Parcel in) {
        this.name = in.readString();
        this.title = in.readString();
        this.linkedIn = in.readString();
        this.about = in.readString();
        this.gender = in.readInt();
        this.job = in.readString();
        this.birthday = in.readString();
        // RemoteFile's class loader is passed so the nested Parcelable can be rebuilt. A picture
        // written as null reads back as null.
        this.profilePicture = in.readParcelable(RemoteFile.class.getClassLoader());
        // A list written as null reads back as null, not as an empty list, so a null list survives
        // the round trip unchanged.
        this.genderOptions = in.createTypedArrayList(Options.CREATOR);
        this.jobOptions = in.createTypedArrayList(Options.CREATOR);
        this.degreeOptions = in.createTypedArrayList(Options.CREATOR);
        this.employmentTypeOptions = in.createTypedArrayList(Options.CREATOR);
        this.experienceItems = in.createTypedArrayList(ExperienceItemsBean.CREATOR);
        this.educationItems = in.createTypedArrayList(EducationItemsBean.CREATOR);
        this.publicationItems = in.createTypedArrayList(PublicationItemsBean.CREATOR);
        this.awardItems = in.createTypedArrayList(AwardItemsBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.linkedIn);
        dest.writeString(this.about);
        // Example of the order rule: gender is the fifth value, after four strings and before job.
        // Reading it in any other place would shift every later field.
        dest.writeInt(this.gender);
        dest.writeString(this.job);
        dest.writeString(this.birthday);
        // writeParcelable stores the class name together with the data, which is what
        // readParcelable in the constructor expects.
        dest.writeParcelable(this.profilePicture, flags);
        dest.writeTypedList(this.genderOptions);
        dest.writeTypedList(this.jobOptions);
        dest.writeTypedList(this.degreeOptions);
        dest.writeTypedList(this.employmentTypeOptions);
        // Each typed list is written as its size followed by the entries, using each item's own
        // writeToParcel.
        dest.writeTypedList(this.experienceItems);
        dest.writeTypedList(this.educationItems);
        dest.writeTypedList(this.publicationItems);
        dest.writeTypedList(this.awardItems);
    }

    @Override
    public int describeContents() {
        // 0 means none of the fields holds special contents such as file descriptors.
        return 0;
    }

    /**
     * The Parcelable contract requires a public static field named CREATOR, which rebuilds the
     * object from Intent extras.
     */
    public static final Creator<PersonBasicParamsDto> CREATOR = new Creator<PersonBasicParamsDto>() {
        @Override
        public PersonBasicParamsDto createFromParcel(Parcel source) {
            return new PersonBasicParamsDto(source);
        }

        @Override
        public PersonBasicParamsDto[] newArray(int size) {
            // Used when an array of profiles is unparcelled. It only allocates the array, and the
            // entries stay null until they are filled.
            return new PersonBasicParamsDto[size];
        }
    };

    /**
     * A shallow copy: the editors change only plain fields of the copy before posting it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies references, so the copy and the original share profilePicture, every
        // option list and every item list. Only the String and int fields can change on one object
        // without changing the other.
        return super.clone();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public void setLinkedIn(String linkedIn) {
        this.linkedIn = linkedIn;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public RemoteFile getProfilePicture() {
        return profilePicture;
    }

    public List<Options> getGenderOptions() {
        return genderOptions;
    }

    public List<Options> getJobOptions() {
        return jobOptions;
    }

    public List<Options> getDegreeOptions() {
        return degreeOptions;
    }

    public List<Options> getEmploymentTypeOptions() {
        return employmentTypeOptions;
    }

    public List<ExperienceItemsBean> getExperienceItems() {
        return experienceItems;
    }

    public List<EducationItemsBean> getEducationItems() {
        return educationItems;
    }

    public List<PublicationItemsBean> getPublicationItems() {
        return publicationItems;
    }

    public List<AwardItemsBean> getAwardItems() {
        return awardItems;
    }

    /**
     * One choice of an option list: name is shown, value is stored and sent.
     */
    public static class Options implements Parcelable {
        /**
         * name is the label and value the stored key, and they are parcelled in that order.
         */
        private String name;
        private String value;

        public Options() {
        }

        /**
         * Reads name and then value, the same order that writeToParcel uses.
         */
        protected Options(Parcel in) {
            this.name = in.readString();
            this.value = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * createTypedArrayList uses this CREATOR for each of the four option lists.
         */
        public static final Creator<Options> CREATOR = new Creator<Options>() {
            @Override
            public Options createFromParcel(Parcel source) {
                return new Options(source);
            }

            @Override
            public Options[] newArray(int size) {
                return new Options[size];
            }
        };

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * One work experience row. id has no setter, so a row built with the no-argument constructor
     * keeps a null id, while a row read from a Parcel keeps whatever id was written.
     */
    public static class ExperienceItemsBean implements Parcelable {
        private String id;
        private String experienceName;
        /**
         * from and to are kept as plain strings; nothing here parses them or checks their order.
         */
        private String from;
        private String to;
        private String title;
        private String location;
        private String introduction;
        /**
         * Stored as text; nothing here checks it against employmentTypeOptions.
         */
        private String employmentType;

        public ExperienceItemsBean() {
        }

        /**
         * Reads eight strings in the same order that writeToParcel writes them, so the count and
         * the order must match exactly.
         */
        protected ExperienceItemsBean(Parcel in) {
            this.id = in.readString();
            this.experienceName = in.readString();
            this.from = in.readString();
            this.to = in.readString();
            this.title = in.readString();
            this.location = in.readString();
            this.introduction = in.readString();
            this.employmentType = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here defines this item's layout in the Parcel and must stay the same as in
            // the constructor above.
            dest.writeString(this.id);
            dest.writeString(this.experienceName);
            dest.writeString(this.from);
            dest.writeString(this.to);
            dest.writeString(this.title);
            dest.writeString(this.location);
            dest.writeString(this.introduction);
            dest.writeString(this.employmentType);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Passed to createTypedArrayList in the outer Parcel constructor to rebuild each
         * experience entry.
         */
        public static final Creator<ExperienceItemsBean> CREATOR = new Creator<ExperienceItemsBean>() {
            @Override
            public ExperienceItemsBean createFromParcel(Parcel source) {
                return new ExperienceItemsBean(source);
            }

            @Override
            public ExperienceItemsBean[] newArray(int size) {
                return new ExperienceItemsBean[size];
            }
        };

        public String getId() {
            return id;
        }

        public String getExperienceName() {
            return experienceName;
        }

        public void setExperienceName(String experienceName) {
            this.experienceName = experienceName;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getEmploymentType() {
            return employmentType;
        }

        public void setEmploymentType(String employmentType) {
            this.employmentType = employmentType;
        }
    }

    /**
     * One education row, parcelled as six strings in field order. As with the other items, id has
     * no setter.
     */
    public static class EducationItemsBean implements Parcelable {
        private String id;
        private String schoolName;
        private String from;
        private String to;
        private String major;
        /**
         * Stored as text; nothing here checks it against degreeOptions.
         */
        private String degree;

        public EducationItemsBean() {
        }

        /**
         * Reads the same six strings in the same order as writeToParcel.
         */
        protected EducationItemsBean(Parcel in) {
            this.id = in.readString();
            this.schoolName = in.readString();
            this.from = in.readString();
            this.to = in.readString();
            this.major = in.readString();
            this.degree = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // id is written first even when it is null: writeString accepts null, and the reader
            // gets null back.
            dest.writeString(this.id);
            dest.writeString(this.schoolName);
            dest.writeString(this.from);
            dest.writeString(this.to);
            dest.writeString(this.major);
            dest.writeString(this.degree);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Passed to createTypedArrayList to rebuild each education entry.
         */
        public static final Creator<EducationItemsBean> CREATOR = new Creator<EducationItemsBean>() {
            @Override
            public EducationItemsBean createFromParcel(Parcel source) {
                return new EducationItemsBean(source);
            }

            @Override
            public EducationItemsBean[] newArray(int size) {
                return new EducationItemsBean[size];
            }
        };

        public String getId() {
            return id;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String getMajor() {
            return major;
        }

        public void setMajor(String major) {
            this.major = major;
        }

        public String getDegree() {
            return degree;
        }

        public void setDegree(String degree) {
            this.degree = degree;
        }
    }

    /**
     * One publication entry, parcelled as id and then the publication text.
     */
    public static class PublicationItemsBean implements Parcelable {
        private String id;
        private String publication;

        public PublicationItemsBean() {
        }

        protected PublicationItemsBean(Parcel in) {
            this.id = in.readString();
            this.publication = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.publication);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Passed to createTypedArrayList to rebuild each publication entry.
         */
        public static final Creator<PublicationItemsBean> CREATOR = new Creator<PublicationItemsBean>() {
            @Override
            public PublicationItemsBean createFromParcel(Parcel source) {
                return new PublicationItemsBean(source);
            }

            @Override
            public PublicationItemsBean[] newArray(int size) {
                return new PublicationItemsBean[size];
            }
        };

        public String getId() {
            return id;
        }

        public String getPublication() {
            return publication;
        }

        public void setPublication(String publication) {
            this.publication = publication;
        }
    }

    /**
     * One award entry, parcelled as id and then the award name.
     */
    public static class AwardItemsBean implements Parcelable {
        private String id;
        private String awardName;

        public AwardItemsBean() {
        }

        protected AwardItemsBean(Parcel in) {
            this.id = in.readString();
            this.awardName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.awardName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Passed to createTypedArrayList to rebuild each award entry.
         */
        public static final Creator<AwardItemsBean> CREATOR = new Creator<AwardItemsBean>() {
            @Override
            public AwardItemsBean createFromParcel(Parcel source) {
                return new AwardItemsBean(source);
            }

            @Override
            public AwardItemsBean[] newArray(int size) {
                return new AwardItemsBean[size];
            }
        };

        public String getId() {
            return id;
        }

        public String getAwardName() {
            return awardName;
        }

        public void setAwardName(String awardName) {
            this.awardName = awardName;
        }
    }

    /**
     * Ids of newly uploaded profile pictures, sent as profilePictureUpload.
     */
    public static class ProfilePictureUploadBean {
        /**
         * Set once with the new ids. This class is not Parcelable and is not written into the
         * outer profile's Parcel, so it does not travel with Intents.
         */
        private List<String> addAttrIds;

        public void setAddAttrIds(List<String> addAttrIds) {
            this.addAttrIds = addAttrIds;
        }
    }
}
