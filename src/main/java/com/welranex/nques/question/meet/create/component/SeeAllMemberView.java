/*
 * Shows a titled row with an icon and an avatar strip of meeting members that uses at most three
 * cells, built on InterceptLayout. setMembers copies MemberActivity.Member items into a list that
 * the counter and binder share, then refreshes the strip. When there are more than three members,
 * the third cell becomes a "+N" badge. It mirrors MemberView but works on MemberActivity.Member
 * instead of CreateAttendeeDto.
 */
package com.welranex.nques.question.meet.create.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.question.R;
import com.welranex.nques.question.forum.detail.MemberActivity;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.widget.InterceptLayout;

import java.util.ArrayList;
import java.util.List;

public class SeeAllMemberView extends InterceptLayout {
    private RecyclerView mRvMember;
    private TextView mTvName;
    private ImageView mIvIcon;
    private RecyclerViewHelper.WelranexAdapter mAdapter;
    /**
     * Shared list that setMembers refills in place and that the adapter's counter and binder read.
     */
    private ArrayList<MemberActivity.Member> mMembers;

    public SeeAllMemberView(@NonNull Context context) {
        super(context);
        init();
    }

    public SeeAllMemberView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeeAllMemberView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nq_item_see_meet_member_view, this);
        mMembers = new ArrayList<>();
        mRvMember = view.findViewById(R.id.rv_member);
        mAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvMember, RecyclerView.HORIZONTAL, R.layout.nq_item_create_meet_member, new RecyclerViewHelper.Counter() {
            @Override
            public int size() {
                // Never more than three cells: 1 member gives 1 cell and 10 members gives 3.
                int size = mMembers.size();
                if(size > 3){
                    return 3;
                }
                return size;
            }
        }, -6, 0, new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                ImageView imageView = holder.findView(R.id.iv_avatar);
                TextView tvCount = holder.findView(R.id.tv_count);

                // The badge counts every member beyond the two avatars drawn: 4 members shows two
                // avatars and "+2".
                if(position == 2 && mMembers.size() > 3){
                    ViewUtils.showParent(tvCount);
                    imageView.setVisibility(GONE);
                    tvCount.setText("+" + (mMembers.size() - 2));
                }else{
                    // A recycled cell may still show the badge, so the badge is hidden and the
                    // avatar shown before this member's image is loaded by URL and name.
                    ViewUtils.hideParent(tvCount);
                    imageView.setVisibility(VISIBLE);
                    MemberActivity.Member member = mMembers.get(position);
                    GlideSDK.showUserHeadPortrait(getContext(), imageView, member.getAvatarUrl(), member.getName());
                }
            }
        });
        mRvMember.setNestedScrollingEnabled(false);

        mTvName = view.findViewById(R.id.tv_name);
        mIvIcon = view.findViewById(R.id.iv_icon);
    }

    public void setText(String text){
        mTvName.setText(text);
    }

    public void setIcon(int picResId){
        mIvIcon.setImageResource(picResId);
    }

    /**
     * Null input is ignored and keeps the previous members; otherwise the list is replaced and the
     * strip rebound.
     */
    public void setMembers(List<MemberActivity.Member> members) {
        if(members == null){
            return;
        }
        mMembers.clear();
        mMembers.addAll(members);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<MemberActivity.Member> getValue(){
        return mMembers;
    }
}
