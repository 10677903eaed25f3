/*
 * Shows a label, an icon and a horizontal strip of member avatars capped at three cells.
 * setMembers replaces the backing list and notifies the adapter. When there are more than three
 * members, the third cell shows a "+N" count instead of an avatar.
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

public class SeeMemberView extends FrameLayout {
    private ImageView                        mIvIcon;
    private TextView                         mTvName;
    private RecyclerView                     mRvMember;
    private RecyclerViewHelper.WelranexAdapter mAdapter;
    /**
     * Holds every member passed in, even though the adapter shows at most three cells.
     */
    private ArrayList<CreateAttendeeDto> mMembers;
    
    public SeeMemberView(@NonNull Context context) {
        super(context);
        init();
    }
    
    public SeeMemberView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SeeMemberView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
                int size = mMembers.size();
                // Caps the cell count at three; with fewer members the count equals the list size,
                // and zero members show no cells.
                return size > 3 ? 3 : size;
                
            }
        }, -6, 0, new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                ImageView ivAvatar = holder.findView(R.id.iv_avatar);
                TextView tvCount = holder.findView(R.id.tv_count);
                // For example, with five members, cells 0 and 1 show avatars and cell 2 shows "+3"
                // (5 - 2), which stands for members 2 through 4. With exactly three members, cell
                // 2 shows the third avatar.
                if (position == 2 && mMembers.size() > 3) {
                    // Each branch sets both the count and the avatar visibility, because recycled
                    // cells keep the state of their previous binding.
                    ViewUtils.showParent(tvCount);
                    ivAvatar.setVisibility(GONE);
                    tvCount.setText("+" + (mMembers.size() - 2));
                } else {
                    ViewUtils.hideParent(tvCount);
                    ivAvatar.setVisibility(VISIBLE);
                    CreateAttendeeDto member = mMembers.get(position);
                    GlideSDK.showUserHeadPortrait(getContext(), ivAvatar, member.getAvatarUrl(), member.getName());
                }
            }
        });
        mRvMember.setNestedScrollingEnabled(false);
        mTvName = view.findViewById(R.id.tv_name);
        mIvIcon = view.findViewById(R.id.iv_icon);
    }
    
    public void setText(String text) {
        mTvName.setText(text);
    }
    
    public void setIcon(int icon) {
        mIvIcon.setImageResource(icon);
    }
    
    /**
     * A null list is ignored and keeps the current members, while an empty list clears the strip.
     */
    public void setMembers(List<CreateAttendeeDto> members) {
        if (members == null) {
            return;
        }
        mMembers.clear();
        mMembers.addAll(members);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List<CreateAttendeeDto> getValue() {
        return mMembers;
    }
}
