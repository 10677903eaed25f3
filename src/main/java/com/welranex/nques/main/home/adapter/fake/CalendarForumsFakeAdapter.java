/*
 * Renders one list row for the forums of a selected calendar day, or an empty-state group when the
 * forum list is null or empty. The header shows no labels, a today label plus the date, or only
 * the date, depending on the date given to setSelectTime. Each forum becomes a row in a nested
 * vertical list with a time, a tinted background, a type icon and a nested horizontal strip of at
 * most four speaker cells, and tapping a row routes by type. setUpcomingForumsData only decides
 * whether the last forum row keeps its bottom line, and all stored state is read only when
 * bindView runs.
 */
package com.welranex.nques.main.home.adapter.fake;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.datamodel.http.dto.event.forum.CalendarForum;
import com.welranex.nques.common.datamodel.http.dto.event.forum.SpeakerAndOrganizerDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsSingleFakeAdapter;

import java.util.Date;
import java.util.List;

/**
 * 会事日历Fake
 */
public class CalendarForumsFakeAdapter extends AbsSingleFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {
    /**
     * Whether the last forum row shows its bottom line; true only after setUpcomingForumsData got
     * a non-empty list.
     */
    private boolean mBottomLine = false;
    private List<CalendarForum> mCalendarForums;
    /**
     * Used for inflation, strings and image loading, and cast to Activity when a row is tapped, so
     * it has to be an Activity for those clicks.
     */
    private Context mContext;
    /**
     * Day chosen by the caller; while it is null both header labels are hidden.
     */
    private Date mSelectDate;

    public CalendarForumsFakeAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(this.mContext).inflate(R.layout.main_item_home_calendar_forums, parent, false);
        return new RecyclerViewHelper.WelranexViewHolder(rootView);
    }

    @Override
    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int position) {
        RecyclerView rvForum = holder.findView(R.id.rv_forum);
        // A null or empty list takes the else branch, which shows the no-meeting group and hides
        // the list controller.
        if (this.mCalendarForums != null && this.mCalendarForums.size() != 0) {
            holder.findView(R.id.group_no_meeting).setVisibility(View.GONE);
            holder.findView(R.id.view_controller).setVisibility(View.VISIBLE);
            TextView tvLeftTime = holder.findView(R.id.tv_left_time);
            TextView tvRightTime = holder.findView(R.id.tv_right_time);
            if (this.mSelectDate == null) {
                tvLeftTime.setVisibility(View.GONE);
                tvRightTime.setVisibility(View.GONE);
            } else if (DateUtils.isSameDay(this.mSelectDate, new Date(System.currentTimeMillis()))) {
                tvLeftTime.setVisibility(View.VISIBLE);
                tvRightTime.setVisibility(View.VISIBLE);
                tvLeftTime.setText(this.mContext.getString(R.string.today_meeting));
                tvRightTime.setText(DateUtils.FORMAT_EEE_MMM_DD(this.mSelectDate));
            } else {
                tvLeftTime.setVisibility(View.VISIBLE);
                tvLeftTime.setText(DateUtils.FORMAT_EEE_MMM_DD(this.mSelectDate));
                tvRightTime.setVisibility(View.GONE);
            }

            // Counts the same list as the counter passed to the helper below; the row binder uses
            // it to tell which row is the last one.
            RecyclerViewHelper.Counter counter = new RecyclerViewHelper.Counter() {
                @Override
                public int size() {
                    return CalendarForumsFakeAdapter.this.mCalendarForums == null ? 0 : CalendarForumsFakeAdapter.this.mCalendarForums.size();
                }
            };

            // The counters read mCalendarForums whenever they are asked, so the size follows the
            // field rather than a value taken at this point.
            RecyclerViewHelper.quickInitRecyclerView(rvForum, LinearLayout.VERTICAL,
                    R.layout.main_item_home_calendar_or_upcoming_forums_child, new RecyclerViewHelper.Counter() {
                        @Override
                        public int size() {
                            return CalendarForumsFakeAdapter.this.mCalendarForums == null ? 0 : CalendarForumsFakeAdapter.this.mCalendarForums.size();
                        }
                    }, 0.0f, -3353126, this.mBottomLine, new RecyclerViewHelper.BindViewHolderProxy() {
                        @Override
                        public void onBindView(int pos, RecyclerViewHelper.WelranexViewHolder holder) {
                            // pos indexes mCalendarForums directly, so it stays within the count
                            // reported by the counter above.
                            CalendarForum calendarForum = CalendarForumsFakeAdapter.this.mCalendarForums.get(pos);
                            TextView tvForumName = holder.findView(R.id.tv_forum_name);
                            RecyclerView rvAttener = holder.findView(R.id.rv_attender);
                            View groupForum = holder.findView(R.id.group_forum);
                            TextView tvForumDuration = holder.findView(R.id.tv_forum_duration);
                            ImageView ivMeetType = holder.findView(R.id.iv_meet_type);
                            // All-day forums show a fixed label instead of the parsed start time.
                            if (calendarForum.isAllday()) {
                                tvForumDuration.setText(CalendarForumsFakeAdapter.this.mContext.getString(R.string.all_day));
                            } else {
                                tvForumDuration.setText(DateUtils.FORMAT_EEE_MMM_DD_HH_MM(DateUtils.PARSE_SERVER_FORMAT_TIME(calendarForum.getActivityStartTime())));
                            }
                            // Forums flagged as attendee get one background tint and all others a
                            // second one.
                            if (calendarForum.isIsAttendee()) {
                                groupForum.setBackgroundTintList(ColorStateList.valueOf(-1509379));
                            } else {
                                groupForum.setBackgroundTintList(ColorStateList.valueOf(-1709588));
                            }
                            tvForumName.setText(calendarForum.getTitle());
                            // Type 0 shows the meet icon and every other type the webinar icon;
                            // the click handler below checks for type 1 instead, so a type other
                            // than 0 or 1 shows the webinar icon but opens the forum page.
                            if (calendarForum.getType() == 0) {
                                ivMeetType.setImageResource(R.drawable.main_meet_icon);
                            } else {
                                ivMeetType.setImageResource(R.drawable.main_webinar_icon);
                            }
                            RecyclerViewHelper.quickInitRecyclerView(rvAttener, LinearLayout.HORIZONTAL,
                                    R.layout.main_item_home_event_attender, new RecyclerViewHelper.Counter() {
                                        @Override
                                        public int size() {
                                            // Caps the strip at four cells: for 6 speakers size()
                                            // returns 4, for 3 speakers it returns 3, and a null
                                            // speaker list gives 0.
                                            int length = calendarForum.getSpeakers() == null ? 0 : calendarForum.getSpeakers().size();
                                            if (length > 4) {
                                                return 4;
                                            }
                                            return length;
                                        }
                                    }, -4.0f, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                                        @Override
                                        public void onBindView(int pos, RecyclerViewHelper.WelranexViewHolder holder) {
                                            ImageView imageView = holder.findView(R.id.iv_avatar);
                                            TextView textView = holder.findView(R.id.tv_count);
                                            // Only the fourth cell of a list longer than four
                                            // becomes a count; every other cell shows the avatar
                                            // of the speaker at that position.
                                            if (pos != 3 || calendarForum.getSpeakers().size() <= 4) {
                                                ViewUtils.hideParent(textView);
                                                imageView.setVisibility(View.VISIBLE);
                                                SpeakerAndOrganizerDto speakerAndOrganizerDto = calendarForum.getSpeakers().get(pos);
                                                GlideSDK.showUserHeadPortrait(CalendarForumsFakeAdapter.this.mContext, imageView, speakerAndOrganizerDto.getAvatarUrl(), speakerAndOrganizerDto.getName());
                                                return;
                                            }
                                            // 第4个位置显示剩余人数
                                            ViewUtils.showParent(textView);
                                            imageView.setVisibility(View.GONE);
                                            // The count covers speakers without an avatar cell:
                                            // with 7 speakers, cells 0 to 2 show avatars and cell
                                            // 3 reads +4.
                                            textView.setText("+" + (calendarForum.getSpeakers().size() - 3));
                                        }
                                    });
                            ViewUtils.setCustomClickListener(holder.itemView, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Type 1 opens the online meeting and any other type opens the
                                    // forum page, both with the forum id.
                                    if (calendarForum.getType() == 1) {
                                        Router.OnlineMeetingRouter.goOnlineMeeting((Activity) CalendarForumsFakeAdapter.this.mContext, calendarForum.getId());
                                    } else {
                                        Router.MeetRouter.goForum((Activity) CalendarForumsFakeAdapter.this.mContext, calendarForum.getId());
                                    }
                                }
                            });
                            // The last row hides its bottom line, keeping its space, unless
                            // mBottomLine is set; every other row always shows it. With 3 forums
                            // only pos 2 checks the flag.
                            if (pos == counter.size() - 1) {
                                if (CalendarForumsFakeAdapter.this.mBottomLine) {
                                    holder.findView(R.id.bottom_line).setVisibility(View.VISIBLE);
                                } else {
                                    holder.findView(R.id.bottom_line).setVisibility(View.INVISIBLE);
                                }
                            } else {
                                holder.findView(R.id.bottom_line).setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else {
            holder.findView(R.id.group_no_meeting).setVisibility(View.VISIBLE);
            holder.findView(R.id.view_controller).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so edits to it show at the next bind.
     */
    public void setData(List<CalendarForum> list) {
        this.mCalendarForums = list;
    }

    public void setSelectTime(Date date) {
        this.mSelectDate = date;
    }

    /**
     * Only the emptiness of the list is used: null or empty clears the bottom-line flag, anything
     * else sets it, and the list itself is not kept.
     */
    public void setUpcomingForumsData(List<CalendarForum> list) {
        if (list == null || list.size() <= 0) {
            this.mBottomLine = false;
        } else {
            this.mBottomLine = true;
        }
    }
}
