/*
 * Displays a read-only list of meeting agenda items under a titled header with an icon. Each row
 * shows its topic and time range, plus its attendees when there are any. A row also shows its
 * description and attached files, but only while that item's own expand flag is set. Tapping a row
 * flips the flag on its SingleAgendaValue and rebinds that row; tapping the header arrow flips the
 * arrow's rotation and rebinds every row. Data arrives through setAgendas or
 * addSingleAgendaValues, and the nested file and member lists get a fresh adapter on every bind.
 */
package com.welranex.nques.question.meet.create.component;

import android.app.Activity;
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

import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.childeditor.ChooseTimeHelper;
import com.welranex.nques.question.meet.create.childeditor.agenda.SingleAgendaValue;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

public class SeeAgendaContainerView extends FrameLayout {
    private RecyclerView mRvAgenda;
    private TextView mTvName;
    private ImageView mIvIcon;
    private ImageView mIvExpand;
    private RecyclerViewHelper.WelranexAdapter mAdapter;
    /**
     * Agenda items read by the counter and the binder. The expand state lives on each item, so it
     * survives rebinds and can be seen by whoever holds the list from getValue.
     */
    private List<SingleAgendaValue> mAgendaValues;

    public SeeAgendaContainerView(@NonNull Context context) {
        super(context);
        init();
    }

    public SeeAgendaContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeeAgendaContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nq_item_create_meet_agenda_view, this);
        mAgendaValues = new ArrayList<>();
        mRvAgenda = view.findViewById(R.id.rv_agenda);
        mIvExpand = findViewById(R.id.iv_expand);
        mIvExpand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the arrow between 90 and -90 degrees; the rows take their expanded look
                // from each item's flag, not from this rotation.
                if(mIvExpand.getRotation() == 90){
                    mIvExpand.setRotation(-90);
                }else{
                    mIvExpand.setRotation(90);
                }
                mAdapter.notifyDataSetChanged();
            }
        });


        mAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvAgenda, RecyclerView.VERTICAL, R.layout.nq_item_see_meet_agenda, new RecyclerViewHelper.Counter() {
            @Override
            public int size() {
                return mAgendaValues.size();
            }
        }, 0, 0, new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                TextView tvTopic = holder.findView(R.id.tv_agenda_name);
                TextView tvTime = holder.findView(R.id.tv_time_range);
                RecyclerView rvFile = holder.findView(R.id.rv_file);
                RecyclerView rvMember = holder.findView(R.id.rv_member);
                TextView tvDesc = holder.findView(R.id.tv_agenda_desc);
                ImageView ivExpand = holder.findView(R.id.iv_expand);

                SingleAgendaValue agendaValue = mAgendaValues.get(position);
                tvTopic.setText(agendaValue.getTopic());
                tvDesc.setText(agendaValue.getIntroduction());
                // A new ChooseTimeHelper wraps tvTime on each bind and fills it from the item's
                // start and end times.
                new ChooseTimeHelper(tvTime).setServerTime(agendaValue.getStartTime(), agendaValue.getEndTime());
                holder.findView(R.id.bottom_line01).setVisibility(VISIBLE);

                // Files are bound even when the row is collapsed; the expand check below only
                // hides the list.
                setFiles(rvFile, agendaValue.getFiles());

                // Arrow rotation -90 marks an open row and 90 a closed one, the same pair of
                // values the header arrow uses.
                if(agendaValue.isExpand()){
                    rvFile.setVisibility(VISIBLE);
                    tvDesc.setVisibility(VISIBLE);
                    ivExpand.setRotation(-90);
                }else{
                    rvFile.setVisibility(GONE);
                    tvDesc.setVisibility(GONE);
                    ivExpand.setRotation(90);
                }

                // Members are converted to CreateAttendeeDto for the shared avatar cell layout; a
                // null member list becomes an empty one, which hides the member row.
                List<SingleAgendaValue.Member> member = agendaValue.getMember();
                List<CreateAttendeeDto> attendeeDtos = new ArrayList<>();
                if(member != null){
                    for(SingleAgendaValue.Member temp : member){
                        attendeeDtos.add(new CreateAttendeeDto(temp));
                    }
                }
                setMembers(rvMember, attendeeDtos);

                // The listener captures this item and its bound position, flips the item's flag
                // and rebinds only that row.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agendaValue.setExpand(!agendaValue.isExpand());
                        mAdapter.notifyItemChanged(position);
                    }
                });
            }
        });

        mRvAgenda.setNestedScrollingEnabled(false);
        mTvName = view.findViewById(R.id.tv_name);
        mIvIcon = view.findViewById(R.id.iv_icon);
    }

    /**
     * Reads the header arrow's state: a rotation of -90 degrees counts as expanded.
     */
    private boolean isExpand() {
        return mIvExpand.getRotation() == -90;
    }

    /**
     * Builds a new adapter on the given nested list each time a row binds; a null file list yields
     * zero rows.
     */
    private void setFiles(RecyclerView rvFile, List<RemoteFile> files) {
        RecyclerViewHelper.quickInitRecyclerView(rvFile, RecyclerView.VERTICAL, R.layout.nq_item_see_meet_file, new RecyclerViewHelper.Counter() {
            @Override
            public int size() {
                return files == null ? 0 : files.size();
            }
        }, 0, 0, new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                ImageView ivIcon = holder.findView(R.id.iv_icon);
                TextView tvName = holder.findView(R.id.tv_file_name);
                RemoteFile remoteFile = files.get(position);
                ivIcon.setImageResource(Utils.getIconRes(remoteFile.getFileName()));
                tvName.setText(remoteFile.getFileName());

                // The divider is hidden under the last file only: with three files, rows 0 and 1
                // keep their line and row 2 loses it.
                if (position == files.size() - 1){
                    holder.findView(R.id.line).setVisibility(GONE);
                }else{
                    holder.findView(R.id.line).setVisibility(VISIBLE);
                }
            }
        }).setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The view's context is cast to Activity, so this view must be created with an
                // Activity context or this tap throws ClassCastException.
                Utils.clickAttachFileEvent((Activity) getContext(), files.get(position));
            }
        });
    }

    /**
     * Hides the nested list when there are no attendees and shows it otherwise, then rebinds it
     * with a fresh adapter. Unlike MemberView, there is no three-avatar cap or count badge.
     */
    private void setMembers(RecyclerView recyclerView, List<CreateAttendeeDto> attendees){
        if(attendees == null || attendees.size() == 0){
            recyclerView.setVisibility(GONE);
        }else{
            recyclerView.setVisibility(VISIBLE);
        }
        RecyclerViewHelper.quickInitRecyclerView(recyclerView, RecyclerView.HORIZONTAL, R.layout.nq_item_create_meet_member, new RecyclerViewHelper.Counter() {
            @Override
            public int size() {
                return attendees.size();
            }
        }, 4, 0, new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                ImageView imageView = holder.findView(R.id.iv_avatar);
                TextView tvCount = holder.findView(R.id.tv_count);

                // The shared cell layout carries a count badge, so here the badge is always hidden
                // and the avatar always shown.
                ViewUtils.hideParent(tvCount);
                imageView.setVisibility(VISIBLE);
                CreateAttendeeDto member = attendees.get(position);
                GlideSDK.showUserHeadPortrait(getContext(), imageView, member.getAvatarUrl(), member.getName());
            }
        });
    }

    public void setText(String text){
        mTvName.setText(text);
    }

    public void setIcon(int picResId){
        mIvIcon.setImageResource(picResId);
    }

    /**
     * Appends to the current items instead of replacing them; null input is ignored.
     */
    public void addSingleAgendaValues(List<SingleAgendaValue> values){
        if(values == null){
            return;
        }
        mAgendaValues.addAll(values);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces all items; null input leaves the list empty rather than unchanged.
     */
    public void setAgendas(List<SingleAgendaValue> values) {
        mAgendaValues.clear();
        if(values != null){
            mAgendaValues.addAll(values);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, including each item's current expand flag.
     */
    public List<SingleAgendaValue> getValue(){
        return mAgendaValues;
    }
}
