/*
 * Holds the user-search results for the invite screen and binds each user to a row showing the
 * avatar, name, certification text and an invite button. The fragment passes in each page through
 * setDataList, which replaces the list on refresh or appends on load-more, and records whether the
 * page was shorter than the page size. The adapter also keeps the current search keyword for the
 * fragment to reuse. Invite-button taps go to the registered InviteCallback, and each button's
 * enabled state comes from the user's isEnable flag.
 */
package com.welranex.nques.question.invite.adapter;

import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.question.R;
import com.welranex.widget.imageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class InviteUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    //<editor-fold desc="数据相关">
    private List<InviteUserDto> dataList;
    /**
     * True when the last page held fewer items than requested, including an empty or null page;
     * the fragment maps this onto the refresh layout's no-more-data state.
     */
    private boolean enableNoMore;
    private String searchKeyword;

    /**
     * With maxResultCount 20, a page of 20 users sets enableNoMore to false so more can load,
     * while a page of 7 sets it to true. A refresh replaces the whole list; otherwise non-empty
     * pages are appended and a list is created if none exists yet.
     */
    public void setDataList(List<InviteUserDto> dataList, boolean refresh, int maxResultCount) {

        if (refresh){
            /*
            * 是否启用上拉加载更多
            * */
            this.dataList = dataList;
            enableNoMore = DataUtils.getSize(dataList) >= maxResultCount ? false : true;
        }else {
            enableNoMore = DataUtils.getSize(dataList) >= maxResultCount ? false : true;

            // The list can be null here if a load-more arrives before any refresh, or after a
            // refresh that returned null.
            if (this.dataList == null){
                this.dataList = new ArrayList<>();
            }

            if (!DataUtils.isEmpty(dataList)){
                this.dataList.addAll(dataList);
            }

        }

        notifyDataSetChanged();
    }

    public void setSearchKeyword(String keyword){
        this.searchKeyword = keyword;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public boolean isEnableNoMore() {
        return enableNoMore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new UserItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nq_item_invite_user, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof UserItemHolder){

            final InviteUserDto user = dataList.get(position);

            UserItemHolder userItemHolder = (UserItemHolder)holder;

            // The shared Utils helpers take an OwnerDto, so one is built from the row's user, with
            // the organization passed in as the title.
            OwnerDto owner = new OwnerDto();
            owner.setId(user.getId());
            owner.setDisplayName(user.getDisplayName());
            owner.setCertified(user.isCertified());
            owner.setAvatarUrl(user.getAvatarUrl());
            owner.setTitle(user.getOrganization());
            owner.setMemberType(user.getMemberType());

            Utils.setOtherHeadPortrait_Name_Certification(holder.itemView.getContext(), userItemHolder.civ_head_portrait, userItemHolder.tv_create_name,
                    userItemHolder.tv_cert_info, userItemHolder.iv_cert_flag, owner, false);

            // The avatar's parent only opens a profile when the user has an id.
            if (owner.getId() != null) {
                Utils.seeUserProfile((View)userItemHolder.civ_head_portrait.getParent(), owner, owner.isCertified(), Utils.getUserHeadPic(owner.getId()));
            }

            // The listener is set on every bind because holders are recycled, and it must capture
            // the user now at this position.
            userItemHolder.tv_invite_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (inviteCallback != null){
                        inviteCallback.onUserInvite(user);
                    }
                }
            });

            // Both branches set the enabled state and both colours, because a recycled holder
            // would otherwise keep the previous row's look.
            if (user.isEnable()){
                userItemHolder.tv_invite_btn.setEnabled(true);
                userItemHolder.tv_invite_btn.setBackgroundTintList(ColorStateList.valueOf(0xFF3187FF));
                userItemHolder.tv_invite_btn.setTextColor(ColorStateList.valueOf(0xFF3187FF));
            }else {
                userItemHolder.tv_invite_btn.setEnabled(false);
                userItemHolder.tv_invite_btn.setBackgroundTintList(ColorStateList.valueOf(0xFFB2BFC7));
                userItemHolder.tv_invite_btn.setTextColor(ColorStateList.valueOf(0xFFB2BFC7));
            }

            // This runs after the Utils call and overrides the text it set: certified users show
            // their organization and the rest show the unverified string. The view is made visible
            // in both cases.
            if (user.isCertified()) {
                userItemHolder.tv_cert_info.setText(user.getOrganization());
                userItemHolder.tv_cert_info.setVisibility(View.VISIBLE);
            } else {
                userItemHolder.tv_cert_info.setText(userItemHolder.itemView.getContext().getString(R.string.unverified));
                userItemHolder.tv_cert_info.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Returns null for an empty name. Otherwise it colours the first case-insensitive match of
     * highlightText; for example "Alice" with "LI" colours characters 1 to 3. The highlight text
     * must not be null, since its toLowerCase is called.
     */
    private SpannableString getSearchHighlightName(String originName, String highlightText) {

        if (TextUtils.isEmpty(originName)){
            return null;
        }

        SpannableString textSpan = new SpannableString(originName);
        int highlightIndex = originName.toLowerCase().indexOf(highlightText.toLowerCase());
        if (-1 != highlightIndex){
            textSpan.setSpan(new ForegroundColorSpan(0xFFF05022), highlightIndex, highlightIndex + highlightText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return textSpan;
    }

    @Override
    public int getItemCount() {
        return DataUtils.getSize(dataList);
    }

    //</editor-fold>


    static class UserItemHolder extends RecyclerView.ViewHolder{

        public CircleImageView civ_head_portrait;
        public TextView tv_create_name;
        public TextView tv_cert_info;

        public TextView tv_invite_btn;
        public ImageView iv_cert_flag;

        /**
         * The child views are looked up once per holder and reused on every bind.
         */
        public UserItemHolder(View itemView) {
            super(itemView);

            civ_head_portrait = itemView.findViewById(R.id.civ_head_portrait);
            tv_create_name = itemView.findViewById(R.id.tv_create_name);
            tv_cert_info = itemView.findViewById(R.id.tv_cert_info);
            tv_invite_btn = itemView.findViewById(R.id.tv_invite_btn);
            iv_cert_flag = itemView.findViewById(R.id.iv_cert_flag);
        }
    }

    //<editor-fold desc="事件分发">

    private InviteCallback inviteCallback;
    public void setInviteCallback(InviteCallback inviteCallback){
        this.inviteCallback = inviteCallback;
    }

    /**
     * onUserInvite receives the row's own DTO, so the listener can change its enabled flag
     * directly.
     */
    public interface InviteCallback{
        void onUserInvite(InviteUserDto inviteUser);
        void onUserClick(String oid);
    }

    //</editor-fold>
}
