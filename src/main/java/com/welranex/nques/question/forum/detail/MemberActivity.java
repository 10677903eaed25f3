/*
 * Shows the participant list of a forum event. The static factories turn owner, speaker and
 * attendee DTOs into parcelable Member objects, and AllMember groups them by role. go() packs
 * either a plain Member list or an AllMember into the launching Intent; onCreate reads the
 * "all_members" extra first and falls back to "members". Each row shows an avatar, certification
 * info and a host or guest tag, and a tap opens that member's profile. AllMember merges creator,
 * hosts, guests and attendees in that order without duplicates, either capped for a preview or
 * uncapped for the full list. The current user id from UserL3Cache decides whether that user is
 * dropped from the attendees or appended to the preview.
 */
package com.welranex.nques.question.forum.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AttendDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.SpeakerAndOrganizerDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.UserInfoBean;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MemberActivity extends BaseSSActivity {
    /**
     * Holds one event's participants by role. The lists are kept by reference, not copied, and the
     * constructor changes the role of each Member passed in.
     */
    public static class AllMember implements Parcelable {

        /**
         * Caps the total preview size, with the creator counted, not the size of each role; the
         * owner entry appended afterwards can add one more.
         */
        private static final int PREVIEW_MAX_COUNT = 3;

        private Member creator;
        private List<Member> hosts;
        private List<Member> guests;
        private List<Member> attendees;
        private boolean isOwnerAttended;

        /**
         * The creator and all three lists are dereferenced here, so none may be null. The creator
         * and hosts are both marked HOST, guests GUEST and attendees NONE, so the row tag follows
         * the list a Member arrived in.
         */
        public AllMember(Member creator, List<Member> hosts, List<Member> guests, List<Member> attendees, boolean isOwnerAttended) {
            this.creator = creator;
            this.hosts = hosts;
            this.guests = guests;
            this.attendees = attendees;
            this.isOwnerAttended = isOwnerAttended;
            creator.setRole(Member.HOST);
            for (Member host : hosts) {
                host.setRole(Member.HOST);
            }
            for (Member guest : guests) {
                guest.setRole(Member.GUEST);
            }
            for (Member attendee : attendees) {
                attendee.setRole(Member.NONE);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order must match readFromParcel and the Parcel constructor exactly:
            // creator, hosts, guests, attendees, then the attended flag as one byte.
            dest.writeParcelable(this.creator, flags);
            dest.writeTypedList(this.hosts);
            dest.writeTypedList(this.guests);
            dest.writeTypedList(this.attendees);
            dest.writeByte(this.isOwnerAttended ? (byte) 1 : (byte) 0);
        }

        /**
         * Refills this instance in place from a parcel written by writeToParcel, reading in the
         * same order as the Parcel constructor.
         */
        public void readFromParcel(Parcel source) {
            this.creator = source.readParcelable(Member.class.getClassLoader());
            this.hosts = source.createTypedArrayList(Member.CREATOR);
            this.guests = source.createTypedArrayList(Member.CREATOR);
            this.attendees = source.createTypedArrayList(Member.CREATOR);
            this.isOwnerAttended = source.readByte() != 0;
        }

        protected AllMember(Parcel in) {
            this.creator = in.readParcelable(Member.class.getClassLoader());
            this.hosts = in.createTypedArrayList(Member.CREATOR);
            this.guests = in.createTypedArrayList(Member.CREATOR);
            this.attendees = in.createTypedArrayList(Member.CREATOR);
            this.isOwnerAttended = in.readByte() != 0;
        }

        public static final Creator<AllMember> CREATOR = new Creator<AllMember>() {
            @Override
            public AllMember createFromParcel(Parcel source) {
                return new AllMember(source);
            }

            @Override
            public AllMember[] newArray(int size) {
                return new AllMember[size];
            }
        };

        public boolean isOwnerAttended() {
            return isOwnerAttended;
        }

        public void setOwnerAttended(boolean ownerAttended) {
            isOwnerAttended = ownerAttended;
        }

        /**
         * Builds the short list for the event page. The creator comes first, then hosts, guests
         * and attendees fill slots until three entries exist, skipping anyone isSameUser matches
         * to an entry already present. For example, a creator plus two hosts already makes three,
         * so no guests or attendees appear. If the current user has joined but is not among them,
         * an entry built from UserL3Cache is appended, giving up to four.
         */
        public List<Member> getPreview() {
            List<Member> preview = new ArrayList<>();
            preview.add(creator);
            filterPreviewMembers(preview, hosts, PREVIEW_MAX_COUNT);
            filterPreviewMembers(preview, guests, PREVIEW_MAX_COUNT);
            // This runs before the attendee fill so the current user can be left out. It removes
            // that user from the attendees field itself, so the removal also shows in any later
            // getPreview or getMembers call.
            filterAttendeeMembers(attendees, isOwnerAttended);
            filterPreviewMembers(preview, attendees, PREVIEW_MAX_COUNT);
            if (isOwnerAttended) {
                boolean containsOwner = false;
                for (Member member : preview) {
                    // A member with a null id never counts as the owner here.
                    if (member.getId() != null && member.getId().equals(UserL3Cache.getInstance().getUserId())) {
                        containsOwner = true;
                        break;
                    }
                }
                if (!containsOwner) {
                    // With no cached user, nothing is appended even though the attended flag is
                    // set.
                    UserL3Cache.User user = UserL3Cache.getInstance().getCache();
                    if (user != null) {
                        Member owner = new Member();
                        owner.setId(user.getUserId());
                        owner.setName(user.getDisplayName());
                        owner.setAvatarUrl(user.getPicture());
                        owner.setCert(user.isCertified());
                        owner.setTitle(user.getTitle());
                        owner.setPerson(user.getUserType() == UserL3Cache.User.PER_TYPE);
                        owner.setRole(Member.NONE);
                        preview.add(owner);
                    }
                }
            }
            return preview;
        }

        /**
         * Appends the members of from to the end of to, in order, and stops once to holds maxCount
         * entries. A member that isSameUser matches to any existing entry is skipped and takes no
         * slot. Each candidate is checked against the whole target list, so the work grows with
         * the square of the list size when there is no cap.
         */
        private void filterPreviewMembers(List<Member> to, List<Member> from, int maxCount) {
            for (Member member : from) {
                if (to.size() >= maxCount) {
                    break;
                }
                boolean canRecommended = true;
                for (int i = 0; i < to.size(); i++) {
                    if (Member.isSameUser(member, to.get(i))) {
                        canRecommended = false;
                        break;
                    }
                }
                if (canRecommended) {
                    to.add(member);
                }
            }
        }

        /**
         * Removes only the first attendee whose id equals the cached user id, and only when the
         * user is not marked as attended. The break right after remove stops the for-each iterator
         * from advancing over the list it just changed, which would otherwise throw
         * ConcurrentModificationException.
         */
        private void filterAttendeeMembers(List<Member> members, boolean isOwnerAttended) {
            if (!isOwnerAttended) { // 自己在参与者中要排除
                for (Member member : members) {
                    if (member.getId() != null && member.getId().equals(UserL3Cache.getInstance().getUserId())) {
                        members.remove(member);
                        break;
                    }
                }
            }
        }

        /**
         * Uses the same merge order and duplicate rule as getPreview, but with no cap and without
         * appending the current user. MemberActivity shows this list.
         */
        public List<Member> getMembers() {
            List<Member> all = new ArrayList<>();
            all.add(creator);
            filterPreviewMembers(all, hosts, Integer.MAX_VALUE);
            filterPreviewMembers(all, guests, Integer.MAX_VALUE);
            filterAttendeeMembers(attendees, isOwnerAttended);
            filterPreviewMembers(all, attendees, Integer.MAX_VALUE);
            return all;
        }
    }

    /**
     * Parcelable row model for one participant. role holds NONE, HOST or GUEST and stays at the
     * default 0 (NONE) until an AllMember sets it.
     */
    public static class Member implements Parcelable {

        public static final int NONE = 0;
        public static final int HOST = 1;
        public static final int GUEST = 2;

        private String id;
        private String name;
        private String avatarUrl;
        private String title;
        private boolean isCert;
        private boolean isPerson;

        /**
         * Set only by generateMembers, from the speaker's attendee id. isSameUser falls back to it
         * when both user ids are empty.
         */
        private String attendId;

        // 角色，主持人、嘉宾、普通参会者
        private int role;

        public Member() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.avatarUrl);
            dest.writeString(this.title);
            dest.writeByte(this.isCert ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isPerson ? (byte) 1 : (byte) 0);
            dest.writeInt(this.role);
            dest.writeString(attendId);
        }

        public void readFromParcel(Parcel source) {
            this.id = source.readString();
            this.name = source.readString();
            this.avatarUrl = source.readString();
            this.title = source.readString();
            this.isCert = source.readByte() != 0;
            this.isPerson = source.readByte() != 0;
            this.role = source.readInt();
            this.attendId = source.readString();
        }

        protected Member(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.avatarUrl = in.readString();
            this.title = in.readString();
            this.isCert = in.readByte() != 0;
            this.isPerson = in.readByte() != 0;
            this.role = in.readInt();
            this.attendId = in.readString();
        }

        public static final Creator<Member> CREATOR = new Creator<Member>() {
            @Override
            public Member createFromParcel(Parcel source) {
                return new Member(source);
            }

            @Override
            public Member[] newArray(int size) {
                return new Member[size];
            }
        };

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isCert() {
            return isCert;
        }

        public void setCert(boolean cert) {
            isCert = cert;
        }

        public boolean isPerson() {
            return isPerson;
        }

        public void setPerson(boolean person) {
            isPerson = person;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        /**
         * Matches in tiers. If both ids are non-empty, they must be equal. If both are empty, the
         * attendIds are compared the same way, and if those are both empty too, the names are
         * compared. Any mixed case, where only one side has the value, returns false. For example,
         * ids "u1" and null give false even when the names match, while two null ids with
         * attendIds "a1" and "a1" give true.
         */
        public static boolean isSameUser(Member left, Member right) {
            if (!StringUtils.isEmpty(left.id) && !StringUtils.isEmpty(right.id)) {
                return left.id.equals(right.id);
            } else if (StringUtils.isEmpty(left.id) && StringUtils.isEmpty(right.id)) {
                if (!StringUtils.isEmpty(left.attendId) && !StringUtils.isEmpty(right.attendId)) {
                    return left.attendId.equals(right.attendId);
                } else if (StringUtils.isEmpty(left.attendId) && StringUtils.isEmpty(right.attendId)) {
                    return left.name.equals(right.name);
                }
            }
            return false;
        }

        public void setAttendId(String attendId) {
            this.attendId = attendId;
        }

        public String getAttendId() {
            return attendId;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_meet_member;
    }

    @Override
    public void bindView() {

    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar is set up here, after super.onCreate, and the list below is built here
        // too, so the empty bindView and setListener hooks do no work.
        super.onCreate(savedInstanceState);
        TitleBar.init(this, R.id.title_bar, getString(R.string.attendees));
        Intent intent = getIntent();
        AllMember allMembers = intent.getParcelableExtra("all_members");
        // On the AllMember path, getMembers is copied into a new ArrayList that the adapter and
        // click handler share. Otherwise the parcelled list from go(Context, List) is used as it
        // is.
        ArrayList<Member> members = allMembers != null
                ? new ArrayList<Member>(allMembers.getMembers())
                : intent.<Member>getParcelableArrayListExtra("members");
        RecyclerView rvMember = findView(R.id.rv_member);
        RecyclerViewHelper.quickInitRecyclerView(rvMember,
                RecyclerView.VERTICAL,
                R.layout.nq_item_meet_member,
                new RecyclerViewHelper.ListCounter(members), 0, 0,
                new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        Member member = members.get(position);
                        ImageView civAvatar = holder.findView(R.id.civ_avatar);
                        ImageView ivCert = holder.findView(R.id.iv_cert_flag);
                        TextView tvName = holder.findView(R.id.tv_name);
                        TextView tvIntro = holder.findView(R.id.tv_intro);
                        TextView tvHost = holder.findView(R.id.tv_host);
                        tvName.setText(member.getName());
                        Utils.showCertificationInfo(tvName, tvIntro, ivCert, member.getTitle(), member.isCert(), member.isPerson());
                        GlideSDK.showUserHeadPortrait(MemberActivity.this, civAvatar, member.getAvatarUrl(), member.getName());
                        // Rows are reused, so the divider visibility is set in both branches. Only
                        // the last row hides it.
                        if (position == members.size() - 1) {
                            holder.findView(R.id.bottom_line).setVisibility(View.INVISIBLE);
                        } else {
                            holder.findView(R.id.bottom_line).setVisibility(View.VISIBLE);
                        }
                        // Hidden first for the same reuse reason, so a NONE member never keeps a
                        // tag left by an earlier row.
                        tvHost.setVisibility(View.GONE);
                        // The creator is stamped HOST, so it shows the host label as well.
                        if (member.role == Member.HOST) {
                            tvHost.setVisibility(View.VISIBLE);
                            tvHost.setText(getString(R.string.host));
                        } else if (member.role == Member.GUEST) {
                            tvHost.setVisibility(View.VISIBLE);
                            tvHost.setText(getString(R.string.guest));
                        }
                    }
                }
        ).setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the same members list the binder uses.
                Member member = members.get(position);
                Router.UserRouter.goSeeOtherProfile(MemberActivity.this, member.id, member.name);
            }
        });
    }

    /**
     * The cast needs the caller to pass an ArrayList; any other List type throws
     * ClassCastException here.
     */
    public static void go(Context context, List<Member> members) {
        Intent intent = new Intent(context, MemberActivity.class);
        intent.putParcelableArrayListExtra("members", (ArrayList<? extends Parcelable>) members);
        context.startActivity(intent);
    }

    /**
     * The receiving activity computes the full member list itself, through getMembers.
     */
    public static void go(Context context, AllMember allMember) {
        Intent intent = new Intent(context, MemberActivity.class);
        intent.putExtra("all_members", allMember);
        context.startActivity(intent);
    }

    /**
     * Returns null for a null owner. The returned Member has no role set until an AllMember
     * constructor stamps it.
     */
    public static Member generateMemberByOwner(OwnerDto owner) {
        if (owner == null) {
            return null;
        }
        Member creator = new Member();
        creator.setId(owner.getId());
        creator.setName(owner.getDisplayName());
        creator.setAvatarUrl(owner.getAvatarUrl());
        creator.setCert(owner.isCertified());
        creator.setTitle(owner.getTitle());
        creator.setPerson(owner.getMemberType() == UserL3Cache.User.PER_TYPE);
        return creator;
    }

    /**
     * Speakers keep their attendee id so isSameUser can still tell them apart when the user id is
     * missing. Without nested user info, a speaker defaults to uncertified, an empty title and
     * person. Input that DataUtils.isEmpty reports as empty gives a new empty list.
     */
    public static List<Member> generateMembers(List<? extends SpeakerAndOrganizerDto> speakers) {
        List<Member> members = new ArrayList<>();
        if (DataUtils.isEmpty(speakers)) {
            return members;
        }
        for (SpeakerAndOrganizerDto speaker : speakers) {
            Member member = new Member();
            member.setId(speaker.getUserId());
            member.setName(speaker.getName());
            member.setAvatarUrl(speaker.getAvatarUrl());
            member.setAttendId(speaker.getAttendeeId());
            if (speaker.getUserInfo() == null) {
                member.setCert(false);
                member.setTitle("");
                member.setPerson(true);
            } else {
                member.setCert(speaker.getUserInfo().isIsCertified());
                member.setTitle(speaker.getUserInfo().getTitle());
                member.setPerson(speaker.getUserInfo().getMemberType() == UserL3Cache.User.PER_TYPE);
            }
            members.add(member);
        }
        return members;
    }

    /**
     * The top-level attendee fields are filled first, then all six are overwritten by the nested
     * user info when it is present, so that info wins. attendId is never set here, so attendees
     * without an id fall through to the name comparison in isSameUser.
     */
    public static List<Member> generateMembersByAttenders(List<? extends AttendDto> attendees) {
        List<Member> members = new ArrayList<>();
        if (DataUtils.isEmpty(attendees)) {
            return members;
        }
        for (AttendDto attendee : attendees) {
            Member member = new Member();
            member.setId(attendee.getUserId());
            member.setName(attendee.getName());
            member.setAvatarUrl(attendee.getAvatarUrl());
            member.setCert(attendee.isIsCertified());
            member.setTitle(attendee.getTitle());
            member.setPerson(attendee.getMemberType() == UserL3Cache.User.PER_TYPE);
            if (attendee.getUserInfo() != null) {
                UserInfoBean userInfo = attendee.getUserInfo();
                member.setId(userInfo.getId());
                member.setName(userInfo.getDisplayName());
                member.setAvatarUrl(userInfo.getAvatarUrl());
                member.setTitle(userInfo.getTitle());
                member.setCert(userInfo.isIsCertified());
                member.setPerson(userInfo.getMemberType() == UserL3Cache.User.PER_TYPE);
            }
            members.add(member);
        }
        return members;
    }
}
