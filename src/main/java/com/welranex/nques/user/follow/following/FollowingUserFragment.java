/*
 * Lists the users the current user follows, each row with a follow/unfollow toggle. Every loaded
 * page is marked as followed before it reaches updateData. A tap stores the row's user in
 * mFollowItemUser, shows a progress indicator and asks the view model to follow or unfollow. Each
 * result observer hides the progress, finds that user's current index by id, sets the flag and
 * rebinds all rows.
 */
package com.welranex.nques.user.follow.following;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.event.EventRefreshList;
import com.welranex.nques.user.R;
import com.welranex.nques.user.follow.BaseFollowListFragment;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

public class FollowingUserFragment extends BaseFollowListFragment<InviteUserDto> {

    /**
     * User of the last follow tap. Both result observers apply their change to this user's
     * current row, whichever request produced the result.
     */
    private InviteUserDto mFollowItemUser;

    @Override
    public int getLayoutId() {
        return R.layout.user_common_list_fragment_layout;
    }

    @Override
    public int absGetListItemLayout() {
        return R.layout.user_follow_user_item_layout;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // The offset is 0 on refresh, otherwise the number of rows already loaded.
        mViewModel.loadFollowUserList(isRefresh ? 0 : DataUtils.getSize(mDataList));
    }

    @Override
    public void absInitDataObserve() {
        mViewModel.followUserList.observe(this, inviteUserDtos -> {
            // A null or empty page skips the marking but is still passed to updateData.
            if (!DataUtils.isEmpty(inviteUserDtos)) {
                for (InviteUserDto inviteUserDto : inviteUserDtos) {
                    inviteUserDto.setFollowing(true);
                }
            }
            updateData(inviteUserDtos);
        });
        mViewModel.followUserResult.observe(this, followResult -> {
            hideProgressLoading();
            updateFollow(true, indexOfFollowItemUser());
        });
        mViewModel.unFollowUserResult.observe(this, followResult -> {
            hideProgressLoading();
            updateFollow(false, indexOfFollowItemUser());
        });
    }

    /**
     * Linear search by id, because the tapped row's index can change before the result arrives. It
     * returns -1 when no tap has happened or the user is no longer in the list. Objects.equals
     * lets a null id match a null id.
     */
    private int indexOfFollowItemUser() {
        if (mFollowItemUser == null) {
            return -1;
        }
        for (int i = 0; i < DataUtils.getSize(mDataList); i++) {
            if (Objects.equals(mDataList.get(i).getId(), mFollowItemUser.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An index of -1 makes get throw, the catch swallows it, and no row or notify changes.
     */
    private void updateFollow(boolean isFollow, int position) {
        try {
            mDataList.get(position).setFollowing(isFollow);
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }


    @Override
    public void absOnBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
        InviteUserDto user = mDataList.get(position);
        CircleImageView ownerImg = holder.findView(R.id.civ_head_portrait);
        TextView tv_name = holder.findView(R.id.tv_create_name);
        TextView userDesc = holder.findView(R.id.tv_cert_info);
        ImageView ivPost = holder.findView(R.id.iv_cert_flag);
        // The user's fields are copied into an OwnerDto so the shared header helper can draw the
        // row. The organization goes into the title, and anonymous is always false.
        OwnerDto owner = new OwnerDto();
        owner.setId(user.getId());
        owner.setDisplayName(user.getDisplayName());
        owner.setTitle(user.getOrganization());
        owner.setAvatarUrl(user.getAvatarUrl());
        owner.setMemberType(user.getMemberType());
        owner.setCertified(user.isCertified());
        Utils.setOtherHeadPortrait_Name_Certification(getContext(), ownerImg, tv_name, userDesc, ivPost, owner, false);
        if (owner.getId() != null) {
            Utils.seeUserProfile((View) ownerImg.getParent(), owner, owner.isCertified(), Utils.getUserHeadPic(owner.getId()));
        }
        TextView followText = holder.findView(R.id.tv_follow_status);
        // Followed users show the unfollow label and the grey check; others show follow with the
        // add icon.
        followText.setText(getString(user.isFollowing() ? R.string.action_unfollow : R.string.action_follow));
        followText.setTextColor(user.isFollowing() ? 0xFFB9C7D0 : 0xFF002C47);
        followText.setCompoundDrawablesWithIntrinsicBounds(user.isFollowing() ? R.drawable.ui_component_check_icon_gray : R.drawable.icon_add_deep_blue, 0, 0, 0);
        holder.findView(R.id.fl_follow_btn).setOnClickListener(v -> {
            // The user is captured at bind time and looked up again when the result arrives.
            mFollowItemUser = user;
            showProgressLoading();
            // Sends false (unfollow) when the row is followed and true when it is not, using the
            // flag as it stands at tap time.
            mViewModel.followUser(!user.isFollowing(), user.getId());
        });

    }

    @Override
    public boolean isNeedRefresh(int refreshType) {
        // Only TYPE_FOLLOWING_USER refresh events reload this list.
        if (EventRefreshList.TYPE_FOLLOWING_USER == refreshType) {
            return true;
        }
        return false;
    }


}
