/*
 * Binds rows for event-style notification lists: title, message, a relative time built from the
 * creation time, and a tag.
 */
package com.welranex.nques.main.notify;

import android.view.View;
import android.widget.TextView;

import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyDto;
import com.welranex.nques.main.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

abstract public class AbsNoticeStyle03Activity extends AbsNoticeActivity {

    @Override
    public int getItemLayoutId() {
        return R.layout.main_item_notify_event;
    }

    @Override
    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
        NotifyDto notify = mData.get(position);
        TextView titleView = holder.findView(R.id.tv_title);
        TextView contentView = holder.findView(R.id.tv_content);
        TextView timeView = holder.findView(R.id.tv_time);
        TextView flagView = holder.findView(R.id.tv_flag);

        titleView.setText(notify.getTitle());

        contentView.setText(notify.getMessage());

        // printNquesTimeInterval turns the server's creation time string into the interval text.
        timeView.setText(StringUtils.printNquesTimeInterval(notify.getCreationTime()));

        flagView.setText(StringUtils.standardPrint(notify.getTag()));
        // The tag text is set, but the flag view is always hidden.
        flagView.setVisibility(View.GONE);

        if (contentView.length() == 0) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
