/*
 * Shows the people who follow a user as a list, with a button on each row to follow or unfollow
 * that person. Pages load through the view model with an offset, and the follower list it returns
 * is passed to updateData. Tapping a button first stores the row's user in mFollowItemUser, shows
 * a loading indicator and sends the request. Both result observers hide the indicator and set the
 * stored user's flag to match the outcome, so the stored user must be set before a request goes
 * out.
 */
package com.welranex.nques.user.follow.follower;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.event.EventRefreshList;
import com.welranex.nques.user.R;
import com.welranex.nques.user.follow.BaseFollowListFragment;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.List;
import java.util.Map;

/**
 * List fragment whose rows are InviteUserDto entries, each drawn with an avatar, a name,
 * certification info and a follow toggle.
 */
public class FollowerUserFragment extends BaseFollowListFragment<InviteUserDto> {
    /**
     * User last tapped on the follow button; the result observers flip that user's current row.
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
        // The offset is 0 on refresh, otherwise the size DataUtils reports for the list; with 20
        // rows loaded, the next page starts at 20.
        mViewModel.loadOtherFollowUserList(isRefresh ? 0 : DataUtils.getSize(mDataList));
    }

    @Override
    public void absInitDataObserve() {
        mViewModel.followUserList.observe(this, new Observer<List<InviteUserDto>>() {
            @Override
            public void onChanged(List<InviteUserDto> inviteUserDtos) {
                updateData(inviteUserDtos);
            }
        });
        // Both results look up the stored user's row rather than anything in the result map.
        mViewModel.followUserResult.observe(this, new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(Map<String, Object> stringObjectMap) {
                hideProgressLoading();
                // If the stored user is no longer in mDataList, for example after a refresh,
                // indexOf returns -1 and updateFollow changes nothing.
                updateFollow(true, mDataList.indexOf(mFollowItemUser));
            }
        });

        mViewModel.unFollowUserResult.observe(this, new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(Map<String, Object> stringObjectMap) {
                hideProgressLoading();
                updateFollow(false, mDataList.indexOf(mFollowItemUser));
            }
        });
    }

    /**
     * 更新关注数据项
     */
    private void updateFollow(boolean isFollowing, int position) {
        // Any exception, such as the IndexOutOfBoundsException from a -1 position, is caught and
        // ignored, so the row and the adapter are left as they were.
        try {
            mDataList.get(position).setFollowing(isFollowing);
            // The whole list is redrawn, so absOnBindView picks up the new flag and sets the
            // button text, color and icon.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }
    @Override
    public void absOnBindView(final int position, RecyclerViewHelper.WelranexViewHolder welranexViewHolder) {
        final InviteUserDto inviteUserDto = mDataList.get(position);
        CircleImageView civ_head_portrait = welranexViewHolder.findView(R.id.civ_head_portrait);
        TextView tv_create_name = welranexViewHolder.findView(R.id.tv_create_name);
        TextView tv_cert_info = welranexViewHolder.findView(R.id.tv_cert_info);
        ImageView iv_cert_flag = welranexViewHolder.findView(R.id.iv_cert_flag);
        //set item view
        OwnerDto ownerDto = new OwnerDto();
        ownerDto.setId(inviteUserDto.getId());
        ownerDto.setDisplayName(inviteUserDto.getDisplayName());
        ownerDto.setTitle(inviteUserDto.fetchDesc());
        ownerDto.setAvatarUrl(inviteUserDto.getAvatarUrl());
        ownerDto.setMemberType(inviteUserDto.getMemberType());
        ownerDto.setCertified(inviteUserDto.isCertified());
        Utils.setOtherHeadPortrait_Name_Certification(getContext(),civ_head_portrait,tv_create_name,tv_cert_info,iv_cert_flag, ownerDto,false);
        if (ownerDto.getId() != null) {
            // Profile opening is attached to the avatar's parent view, and only when the user has
            // an id.
            Utils.seeUserProfile((View)civ_head_portrait.getParent(), ownerDto, ownerDto.isCertified(), Utils.getUserHeadPic(ownerDto.getId()));
        }
        TextView tv_follow_status = welranexViewHolder.findView(R.id.tv_follow_status);
        // The button shows the action that a tap would take: a followed user gets the unfollow
        // label with the check icon, anyone else gets the follow label with the add icon.
        tv_follow_status.setText(getString(inviteUserDto.isFollowing()?R.string.action_unfollow:R.string.action_follow));
        tv_follow_status.setTextColor(inviteUserDto.isFollowing()?0xFFB9C7D0:0xFF002C47);
        tv_follow_status.setCompoundDrawablesWithIntrinsicBounds(inviteUserDto.isFollowing()?R.drawable.ui_component_check_icon_gray:R.drawable.icon_add_deep_blue, 0,0,0);

        FrameLayout fl_follow_btn = welranexViewHolder.findView(R.id.fl_follow_btn);
        fl_follow_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Set before the request so the result observer updates this user's row.
                mFollowItemUser = inviteUserDto;
                showProgressLoading();
                // The negated flag is sent, so a user already followed gets an unfollow request
                // and anyone else gets a follow request.
                mViewModel.followUser(!inviteUserDto.isFollowing(),inviteUserDto.getId());
            }
        });
    }
    @Override
    public boolean isNeedRefresh(int refreshType) {
        // Only the follower-user refresh type makes this list reload.
        return EventRefreshList.TYPE_FOLLOWER_USER == refreshType;
    }
}
