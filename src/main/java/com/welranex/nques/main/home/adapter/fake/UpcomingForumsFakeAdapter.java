/*
 * Shows one home-feed row that holds a vertical list of upcoming forums. Each entry shows its
 * start time, title, a type icon and at most four speaker slots, and opens a screen when tapped.
 * setData replaces the stored list, and every bindView rebuilds the inner list and its nested
 * speaker lists from that list. A forum's type picks its icon, and on tap it also picks between
 * the online-meeting screen (type 1) and the forum screen (any other type).
 */
package com.welranex.nques.main.home.adapter.fake;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.ColorUtils;
import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.datamodel.http.dto.event.forum.CalendarForum;
import com.welranex.nques.common.datamodel.http.dto.event.forum.SpeakerAndOrganizerDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;

import java.util.List;

public class UpcomingForumsFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {
    /**
     * getCount returns this fixed value, so the adapter always contributes exactly one row, even
     * when the forum list is null or empty.
     */
    private static final int TOP_ITEM_COUNT = 1;
    private Context mContext;
    private List<CalendarForum> mCalendarForums;

    public UpcomingForumsFakeAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return TOP_ITEM_COUNT;
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        return new RecyclerViewHelper.WelranexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.main_item_home_upcoming_forums, parent,false));
    }

    @Override
    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int position) {
        RecyclerView recyclerView = holder.findView(R.id.rv_forum);
        // The same counter sizes the inner list and is used below to find the last row. Because it
        // reads mCalendarForums each time, both always agree with the current list, and a null
        // list gives zero.
        RecyclerViewHelper.Counter counter =  new RecyclerViewHelper.Counter() {
            @Override
            public int size() {
                return mCalendarForums == null ? 0 : mCalendarForums.size();
            }
        };
        // The inner list is set up again on every bind rather than cached. Each bind therefore
        // takes whatever list setData stored most recently.
        RecyclerViewHelper.quickInitRecyclerView(recyclerView, RecyclerView.VERTICAL, R.layout.main_item_home_calendar_or_upcoming_forums_child,
                counter,
                0, 0xFFCCD5DA, true, new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        CalendarForum calendarForum = mCalendarForums.get(position);
                        TextView tvForumName = holder.findView(R.id.tv_forum_name);
                        RecyclerView rvAttender = holder.findView(R.id.rv_attender);
                        View groupForum = holder.findView(R.id.group_forum);
                        ImageView ivMeetType = holder.findView(R.id.iv_meet_type);
                        groupForum.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.getColor(R.color.ui_component_welranex_theme_color,10)));    //10%透明

                        TextView tvForumDuration = holder.findView(R.id.tv_forum_duration);
                        // The all-day flag is passed together with the parsed start time, so the
                        // formatter can account for all-day forums.
                        tvForumDuration.setText(DateUtils.FORMAT_EEE_MMM_DD_HH_MM(DateUtils.PARSE_SERVER_FORMAT_TIME(calendarForum.getActivityStartTime()),calendarForum.isAllday()));
                        tvForumName.setText(calendarForum.getTitle());

                        RecyclerViewHelper.quickInitRecyclerView(rvAttender, RecyclerView.HORIZONTAL, R.layout.main_item_home_event_attender,
                                new RecyclerViewHelper.Counter() {
                                    @Override
                                    public int size() {
                                        // The speaker strip shows at most four slots. Two speakers
                                        // give 2 slots, and nine speakers give 4.
                                        int size = (calendarForum.getSpeakers() == null ? 0 : calendarForum.getSpeakers().size());
                                        return size > 4 ? 4 : size;
                                    }
                                }, -5, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                                    @Override
                                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                                        ImageView avatar = holder.findView(R.id.iv_avatar);
                                        TextView tvCount = holder.findView(R.id.tv_count);
                                        // If there are more than four speakers, the fourth slot
                                        // (position 3) shows a count instead of an avatar. It
                                        // covers every speaker past the first three. For example,
                                        // 7 speakers show avatars 0–2 and then "+4". With four or
                                        // fewer, every slot shows an avatar.
                                        if (position == 3 && calendarForum.getSpeakers().size() > 4) {
                                            ViewUtils.showParent(tvCount);
                                            avatar.setVisibility(View.GONE);
                                            tvCount.setText("+" + (calendarForum.getSpeakers().size() - 3));
                                        } else {
                                            ViewUtils.hideParent(tvCount);
                                            avatar.setVisibility(View.VISIBLE);
                                            SpeakerAndOrganizerDto speakerAndOrganizerDto = calendarForum.getSpeakers().get(position);
                                            GlideSDK.showUserHeadPortrait(mContext, avatar, speakerAndOrganizerDto.getAvatarUrl(), speakerAndOrganizerDto.getName());
                                        }
                                    }
                                });
                        ViewUtils.setCustomClickListener(holder.itemView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Type 1 opens the online meeting and every other type opens the
                                // forum. Both calls cast mContext to Activity, so this adapter has
                                // to be built with an Activity context.
                                if (calendarForum.getType()==1) {
                                    Router.OnlineMeetingRouter.goOnlineMeeting((Activity) mContext, calendarForum.getId());
                                } else {
                                    Router.MeetRouter.goForum((Activity) mContext, calendarForum.getId());
                                }
                            }
                        });
                        // Only type 0 gets the meet icon. Any other type, including 1, gets the
                        // webinar icon.
                        if (calendarForum.getType() == 0) {
                            ivMeetType.setImageResource(R.drawable.main_meet_icon);
                        } else {
                            ivMeetType.setImageResource(R.drawable.main_webinar_icon);
                        }
                        // The bottom line is hidden only on the last forum, and shown on the
                        // others so that recycled holders get it back.
                        if(position==counter.size()-1){
                            holder.findView(R.id.bottom_line).setVisibility(View.INVISIBLE);
                        }else {
                            holder.findView(R.id.bottom_line).setVisibility(View.VISIBLE);
                        }

                    }
                });
    }

    public void setData(List<CalendarForum> calendarForums) {
        // Unlike PickForumsFakeAdapter, this accepts null or empty lists and clears the rows on
        // the next bind. Nothing is refreshed here.
        mCalendarForums = calendarForums;
    }
}
