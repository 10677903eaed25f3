/*
 * Shows events in a sticky-header list grouped by formatted date. updateAndSortData merges a page
 * into dataList and rebuilds its order: events starting today or later come first, earliest first,
 * followed by earlier events, latest first. showHeader starts a date header at each item whose
 * date differs from the item before it, and setHeaderContent fills that header's title. onBindView
 * fills each row and passes row clicks to an EventClickListener. The attendee helpers build name
 * rows whose clicks open the attendee's profile.
 */
package com.welranex.nques.user.follow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.compoment.sticky.BaseStickyHeaderAdapter;
import com.welranex.nques.common.datamodel.http.dto.event.AttendeeDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.user.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventsAdapter extends BaseStickyHeaderAdapter<EventsDto> {

    /**
     * Computed by updateAndSortData from the size of the latest page and read by callers through
     * isEnableNoMore.
     */
    private boolean enableNoMore;

    /**
     * Created on first use and kept. Its cached midnight means the today/started split uses the
     * same day for every later call.
     */
    private EventTimeComparator mTimeComparator;

    public boolean updateAndSortData(List<EventsDto> pagerList, boolean isRefresh, int pageSize) {
        try {
            if (isRefresh) {
                // A refresh adopts the caller's list object itself, so the sort below reorders
                // that same list in place. A null page leaves dataList null and skips sorting.
                this.dataList = pagerList;
                enableNoMore = (DataUtils.getSize(this.dataList) < pageSize);
            } else {
                // On load-more, only the new page decides no-more. With pageSize 10, a page of 4
                // sets it to true.
                enableNoMore = (DataUtils.getSize(pagerList) < pageSize);

                if (this.dataList == null) {
                    this.dataList = new ArrayList<>();
                }

                if (!DataUtils.isEmpty(pagerList)) {
                    this.dataList.addAll(pagerList);
                }
            }

            if (mTimeComparator == null) {
                mTimeComparator = new EventTimeComparator(true);
            }

            // The whole list is split and re-sorted on every call, so items loaded earlier can
            // move after a load-more.
            if (!DataUtils.isEmpty(dataList)) {
                //Events starting today or later come first (earliest first), then earlier events (latest first)
                List<EventsDto> upcomingEvents = new ArrayList<>();
                List<EventsDto> startedEvents = new ArrayList<>();
                // upcomingEvents receives events starting today or later (isTimeStart false);
                // startedEvents receives those that started before today.
                for (EventsDto event : dataList) {
                    if (mTimeComparator.isTimeStart(event.getActivityStartTime())) {
                        startedEvents.add(event);
                    } else {
                        upcomingEvents.add(event);
                    }
                }
                // The comparator's direction is shared state, so it is switched before each sort:
                // ascending for upcoming events, descending for started ones. It is left in
                // descending mode afterward.
                mTimeComparator.setDownSort(false);
                Collections.sort(upcomingEvents, mTimeComparator);
                mTimeComparator.setDownSort(true);
                Collections.sort(startedEvents, mTimeComparator);
                // Rebuilds the same list object, so the base adapter's reference stays valid.
                dataList.clear();
                dataList.addAll(upcomingEvents);
                dataList.addAll(startedEvents);
            }

            // Returns false if anything in the merge or sort throws. enableNoMore may already hold
            // the new value in that case.
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isEnableNoMore() {
        return enableNoMore;
    }

    /**
     * Returns null for a position outside the list or when dataList is null.
     */
    public EventsDto getEvents(int position) {
        try {
            return dataList.get(position);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * True only when a previous item exists and both items have the same non-empty formatted date,
     * so position 0 is never treated as a continuation.
     */
    private boolean isSameDayCompareBefore(EventsDto event, int position) {
        if (getItemCount() == 0 || event == null) {
            return false;
        }
        EventsDto before = null;
        if (position == 0) {
            before = null;
        } else {
            before = dataList.get(position - 1);
        }

        if (before == null) {
            return false;
        }
        if (TextUtils.isEmpty(before.getFormatDate()) || TextUtils.isEmpty(event.getFormatDate())) {
            return false;
        }
        return TextUtils.equals(before.getFormatDate(), event.getFormatDate());
    }

    /**
     * True only when a next item exists and both items have non-empty dates that differ. The last
     * position gives false.
     */
    private boolean isDifferDayCompareNext(EventsDto event, int position) {
        if (getItemCount() == 0 || event == null) {
            return false;
        }
        EventsDto next = null;
        if (getItemCount() - 1 == position) {
            next = null;
        } else {
            next = dataList.get(position + 1);
        }

        if (next == null) {
            return false;
        }
        if (TextUtils.isEmpty(next.getFormatDate()) || TextUtils.isEmpty(event.getFormatDate())) {
            return false;
        }
        return !TextUtils.equals(next.getFormatDate(), event.getFormatDate());
    }

    @Override
    public int stickyHeaderLayoutRes() {
        return R.layout.user_events_header_item;
    }

    /**
     * A header starts wherever the date changes. For dates A, A, B, headers show at positions 0
     * and 2. Items without a formatted date get no header.
     */
    @Override
    public boolean showHeader(int position) {
        EventsDto data = getItem(position);
        if (data == null) {
            return false;
        }

        if (TextUtils.isEmpty(data.getFormatDate())) {
            return false;
        }
        if (isSameDayCompareBefore(data, position)) {
            return false;
        }

        return true;
    }

    @Override
    public void setHeaderContent(View headerView, int position) {
        if (headerView == null) {
            return;
        }

        TextView topDateTV = headerView.findViewById(R.id.tv_top_date);

        EventsDto data = getItem(position);
        if (topDateTV != null) {
            // The header text comes from getFormatUTCDateTitle, while grouping compares
            // getFormatDate values.
            topDateTV.setText(data.getFormatUTCDateTitle());
        }
    }

    @Override
    public RecyclerView.ViewHolder convertViewHolder(ViewGroup parent, int viewType) {
        return new EventsItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_events_item, parent, false));
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        final EventsItemHolder vholder = (EventsItemHolder) holder;
        final EventsDto event = getItem(position);
        TextView tv_forum_name = vholder.tv_forum_name;
        TextView tv_time = vholder.tv_time;
        ImageView iv_cover = vholder.iv_cover;
        View bottom_line = vholder.bottom_line;
        View bottom_line2 = vholder.bottom_line2;
        tv_forum_name.setText(event.getTitle());
        // The raw server start time is parsed and then reformatted for display.
        tv_time.setText(DateUtils.FORMAT_EEE_MMM_DD_HH_MM(
                DateUtils.PARSE_SERVER_FORMAT_TIME(event.getActivityStartTime())));

        if (event.getAttachment() == null) {
            // Without an attachment, the default cover drawable is loaded with the same corner
            // rounding as a remote cover.
            GlideSDK.showCornerByUrl(vholder.itemView.getContext(), iv_cover, R.drawable.common_meet_default_cover_bg, 6);
        } else {
            GlideSDK.showCornerByUrl(vholder.itemView.getContext(), iv_cover, event.getAttachment().getUrl(), 6);
        }

        // Only the last row shows bottom_line2 in place of bottom_line. The choice uses the item
        // count at bind time, so the previous last row needs rebinding after items are appended.
        if (position == getItemCount() - 1) {
            bottom_line.setVisibility(View.INVISIBLE);
            bottom_line2.setVisibility(View.VISIBLE);
        } else {
            bottom_line.setVisibility(View.VISIBLE);
            bottom_line2.setVisibility(View.INVISIBLE);
        }

        // setting listener
        vholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until a listener is set. This handler calls only onItemClick.
                if (eventClickListener != null) {
                    eventClickListener.onItemClick(event);
                }
            }
        });
    }

    /**
     * Reuses existing TextView children before adding new ones. With 5 children and 3 attendees,
     * children 3 and 4 are removed and 0 to 2 are rebound. With 1 child and 3 attendees, child 0
     * is rebound and two new views are added with a top margin. Every child is cast to TextView.
     */
    private void refreshSpeechAttendeesLayout(ViewGroup llTagContainer, List<AttendeeDto> speechAttendees) {
        if (llTagContainer == null) {
            return;
        }

        int dataSize = DataUtils.getSize(speechAttendees);
        if (dataSize == 0) {
            llTagContainer.removeAllViews();
            return;
        }

        int childViewCount = llTagContainer.getChildCount();
        int tmpCount = childViewCount - dataSize;
        if (tmpCount > 0) {
            llTagContainer.removeViews(dataSize, tmpCount);
            childViewCount = llTagContainer.getChildCount();
        }

        for (int i = 0; i < dataSize; i++) {
            if (i < childViewCount) {//在可重复利用的范围内，直接用child设置数据
                TextView textView = (TextView) llTagContainer.getChildAt(i);
                AttendeeDto tagData = speechAttendees.get(i);
                textView.setText(tagData.getName());
                textView.setTag(tagData);
                textView.invalidate();
            } else {
                llTagContainer.addView(getSpeechAttendeeTextView(llTagContainer.getContext(), speechAttendees.get(i), i != 0));
            }
        }
    }

    /**
     * The attendee is stored as the view's tag so the shared click listener can find the user.
     * Every row except the first gets a 10dp top margin.
     */
    private TextView getSpeechAttendeeTextView(Context context, AttendeeDto tagData, boolean needTopMargin) {
        TextView textView = new TextView(context);
        textView.setIncludeFontPadding(false);
        textView.setOnClickListener(speechAttendeeClickListener);
        textView.setTag(tagData);
        textView.setText(tagData.getName());
        textView.setTextSize(12);
        textView.setTextColor(0xFF50748A);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (needTopMargin) {
            lp.topMargin = ViewUtils.dp2px(context, 10f);
        }
        textView.setLayoutParams(lp);
        return textView;
    }


    ///////////////////////////////////////////////////////////////////////////
    // holder
    ///////////////////////////////////////////////////////////////////////////
    static class EventsItemHolder extends RecyclerView.ViewHolder {
        /**
         * Views looked up once per holder so onBindView does not search the item layout on each
         * bind.
         */
        public TextView tv_forum_name, tv_time;
        public ImageView iv_cover;
        public View bottom_line, bottom_line2;

        public EventsItemHolder(@NonNull View itemView) {
            super(itemView);
            tv_forum_name = itemView.findViewById(R.id.tv_forum_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            bottom_line = itemView.findViewById(R.id.bottom_line);
            bottom_line2 = itemView.findViewById(R.id.bottom_line2);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // listener
    ///////////////////////////////////////////////////////////////////////////
    private EventClickListener eventClickListener;

    /**
     * Holds a single listener, and each call replaces the previous one.
     */
    public void setEventClickListener(EventClickListener listener) {
        eventClickListener = listener;
    }

    public interface EventClickListener {
        void onItemClick(EventsDto event);

        void onLinkClick(EventsDto event);
    }

    /**
     * Reads the AttendeeDto stored in the tag and opens that user's profile. A null tag does
     * nothing, and any exception during navigation is swallowed.
     */
    private View.OnClickListener speechAttendeeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Object tag = v.getTag();
                if (tag != null) {
                    AttendeeDto attendeeDto = (AttendeeDto) tag;
                    Router.UserRouter.goSeeOtherProfile(v.getContext(), attendeeDto.getUserId());
                }
            } catch (Exception e) {

            }
        }
    };
}
