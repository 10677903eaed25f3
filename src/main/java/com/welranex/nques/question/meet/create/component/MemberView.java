/*
 * Shows a titled row with an icon and a horizontal strip of attendee avatars that never uses more
 * than three cells. setMembers copies the given attendees into a list that the adapter's counter
 * and binder both read, then refreshes the strip. When there are more than three attendees, the
 * third cell shows a "+N" badge instead of an avatar. getValue returns that same list.
 */
package com.welranex.nques.question.meet.create.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MemberView extends FrameLayout {
    private RecyclerView mRvMember;
    private TextView mTvName;
    private ImageView mIvIcon;
    private RecyclerViewHelper.WelranexAdapter mAdapter;
    /**
     * Backing list shared by the counter and the binder below; setMembers refills it in place, so
     * the adapter keeps reading the same object.
     */
    private ArrayList<CreateAttendeeDto> mMembers;

    public MemberView(@NonNull Context context) {
        super(context);
        init();
    }

    public MemberView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MemberView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nq_item_create_meet_member_view, this);
        mMembers = new ArrayList<>();
        mRvMember = view.findViewById(R.id.rv_member);
        mAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvMember, RecyclerView.HORIZONTAL, R.layout.nq_item_create_meet_member, new RecyclerViewHelper.Counter() {
            @Override
            public int size() {
                // Caps the strip at three cells: 2 members gives 2 cells and 7 members gives 3.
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

                // With more than three members, the third cell counts everyone not drawn as an
                // avatar, including the member at index 2: 5 members shows two avatars and "+3".
                if(position == 2 && mMembers.size() > 3){
                    ViewUtils.showParent(tvCount);
                    imageView.setVisibility(GONE);
                    tvCount.setText("+" + (mMembers.size() - 2));
                }else{
                    // Otherwise the badge is hidden and the avatar shown, because a recycled cell
                    // may still carry the badge from an earlier bind.
                    ViewUtils.hideParent(tvCount);
                    imageView.setVisibility(VISIBLE);
                    CreateAttendeeDto member = mMembers.get(position);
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
     * A null list is ignored and leaves the current members on screen; an empty list clears the
     * strip.
     */
    public void setMembers(List<CreateAttendeeDto> mMembers) {
        if(mMembers == null){
            return;
        }
        this.mMembers.clear();
        this.mMembers.addAll(mMembers);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, not a copy, so changes made through it are not shown until
     * the adapter is next refreshed.
     */
    public List<CreateAttendeeDto> getValue(){
        return mMembers;
    }
}
