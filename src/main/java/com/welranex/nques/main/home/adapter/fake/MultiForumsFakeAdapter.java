/*
 * Binds one row per event from a list of EventsDto, with getCount giving the row count and zero
 * when no list is set. Each row shows the title, the parsed start time, a cover image with a
 * default when there is no attachment, a live badge for service status 1, and a bottom line hidden
 * only on the last row. Tapping a row routes by event type. setForums replaces the list that
 * getCount and bindView read, and getForums returns that same list.
 */
package com.welranex.nques.main.home.adapter.fake;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;

import java.util.List;

public class MultiForumsFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {
    private Context mContext;
    private List<EventsDto> mMultiForums;

    public MultiForumsFakeAdapter(Context context) {
        this.mContext = context;
    }

    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(this.mContext).inflate(R.layout.main_item_home_multi_forums_child, parent, false);
        return new RecyclerViewHelper.WelranexViewHolder(rootView);
    }

    public int getCount() {
        // A null list counts as zero rows; bindView itself indexes the list with no null check.
        return this.mMultiForums == null ? 0 : this.mMultiForums.size();
    }

    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int position) {
        final EventsDto eventsDto = this.mMultiForums.get(position);
        TextView tvForumName = holder.findView(R.id.tv_forum_name);
        ImageView ivCover = holder.findView(R.id.iv_cover);
        TextView tvMeetLiveStatus = holder.findView(R.id.iv_meet_live_status);
        TextView tvTime = holder.findView(R.id.tv_time);
        TextView tvReadCount = holder.findView(R.id.tv_read_count);
        tvForumName.setText(eventsDto.getTitle());
        tvTime.setText(DateUtils.FORMAT_EEE_MMM_DD_HH_MM(DateUtils.PARSE_SERVER_FORMAT_TIME(eventsDto.getActivityStartTime())));
        tvReadCount.setText(FormatUtils.formatCount(this.mContext, eventsDto.getViewCount()));
        if (eventsDto.getViewCount() <= 0) {
            tvReadCount.setVisibility(View.GONE);
        } else {
            tvReadCount.setVisibility(View.VISIBLE);
        }
        // Events without an attachment get the bundled default cover; both paths load with the
        // same corner radius.
        if (eventsDto.getAttachment() == null) {
            GlideSDK.showCornerByUrl(this.mContext, ivCover, R.drawable.common_meet_default_cover_bg, 6);
        } else {
            GlideSDK.showCornerByUrl(this.mContext, ivCover, eventsDto.getAttachment().getUrl(), 6);
        }
        // Only status 1 shows the live badge; any other value hides it.
        if (eventsDto.getRtServiceStatus() == 1) {
            tvMeetLiveStatus.setVisibility(View.VISIBLE);
        } else {
            tvMeetLiveStatus.setVisibility(View.GONE);
        }
        // A webinar opens the online meeting and any other type opens the forum page. The context
        // must be an Activity for this cast.
        ViewUtils.setCustomClickListener(holder.itemView, new View.OnClickListener() {
            public void onClick(View v) {
                if (eventsDto.getType() == EventsDto.TYPE_WEBINAR) {
                    Router.OnlineMeetingRouter.goOnlineMeeting((Activity) MultiForumsFakeAdapter.this.mContext, eventsDto.getId());
                } else {
                    Router.MeetRouter.goForum((Activity) MultiForumsFakeAdapter.this.mContext, eventsDto.getId());
                }
            }
        });
        // The last row keeps its bottom line's space but hides it, e.g. with 5 events only
        // position 4 hides it.
        if (position == this.mMultiForums.size() - 1) {
            holder.findView(R.id.bottom_line).setVisibility(View.INVISIBLE);
        } else {
            holder.findView(R.id.bottom_line).setVisibility(View.VISIBLE);
        }
        tvReadCount.setVisibility(View.GONE);
    }

    /**
     * Keeps the caller's list without copying, so getForums returns the same object and later
     * edits to it reach the next bind.
     */
    public void setForums(List<EventsDto> list) {
        this.mMultiForums = list;
    }

    public List<EventsDto> getForums() {
        return this.mMultiForums;
    }
}
