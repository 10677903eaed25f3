/*
 * Binds rows for notification lists that show the sender's header, the message, a day label and an
 * answer button. Rows read mData from the parent class, and each row decides from its own creation
 * time and the previous row's whether to show the day label. A divider line shows only when that
 * label is hidden. Tapping the answer button opens answer creation for the event data's key and
 * message.
 */
package com.welranex.nques.main.notify;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.core.utils.DateUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.R;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.Date;

abstract public class AbsNoticeStyle01Activity extends AbsNoticeActivity {

    @Override
    public int getItemLayoutId() {
        return R.layout.main_item_notify_invite;
    }

    @Override
    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
        NotifyDto notify = mData.get(position);
        OwnerDto triggerUser = notify.getTriggerUser();
        CircleImageView headPortrait = holder.findView(R.id.civ_head_portrait);
        TextView createName = holder.findView(R.id.tv_create_name);
        TextView certInfo = holder.findView(R.id.tv_cert_info);
        ImageView certFlag = holder.findView(R.id.iv_cert_flag);
        TextView contentView = holder.findView(R.id.tv_content);
        TextView dateView = holder.findView(R.id.tv_date);
        View answerView = holder.findView(R.id.view_answer);
        View line = holder.findView(R.id.line);

        // Rows without a trigger user hide the whole header block, so a reused holder does not
        // keep another row's values.
        if (triggerUser != null) {
            Utils.setOtherHeadPortrait_Name_Certification(this, headPortrait, createName, certInfo, certFlag, triggerUser, false);
            holder.findView(R.id.inc_user_header).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.inc_user_header).setVisibility(View.GONE);
        }

        contentView.setText(notify.getMessage());
        // An empty message collapses the text view so no blank gap is left.
        if (contentView.length() == 0) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }


        String creationTime = notify.getCreationTime();
        // today is taken on each bind, so labels match the moment the row is bound.
        Date today = new Date(System.currentTimeMillis());
        Date creationTimeDate = DateUtils.PARSE_SERVER_FORMAT_TIME(creationTime);

        // The first row always shows its label. Later rows hide it when they fall on the same day
        // as the previous row, or when the previous row is more than one day before today. For
        // example, a previous row from today and a current row from yesterday give a visible
        // label, while a previous row from three days ago hides it.
        if (position==0) {
            dateView.setVisibility(View.VISIBLE);
        } else {
            String previousCreationTime = mData.get(position - 1).getCreationTime();
            Date previousCreationTimeDate = DateUtils.PARSE_SERVER_FORMAT_TIME(previousCreationTime);
            if (DateUtils.isSameDay(creationTimeDate, previousCreationTimeDate)
                    || DateUtils.subtractionDays(today, previousCreationTimeDate)> 1) {
                dateView.setVisibility(View.GONE);
            } else {
                dateView.setVisibility(View.VISIBLE);
            }
        }
        // Label text is today on the same day, yesterday at a difference of 1, the before string
        // above 1, and the formatted date only when the difference is under 1 yet not the same
        // day.
        if (DateUtils.isSameDay(today, creationTimeDate)) {
            dateView.setText(getString(R.string.today));
        } else if (DateUtils.subtractionDays(today, creationTimeDate) == 1) {
            dateView.setText(getString(R.string.yesterday));
        } else if (DateUtils.subtractionDays(today, creationTimeDate) > 1
                ) {
            dateView.setText(getString(R.string.before));
        } else {
            dateView.setText(DateUtils.FORMAT_MMM_DD_YYYY(creationTimeDate));
        }

        // The listener is set again on each bind, so a reused holder opens the current row's
        // question.
        answerView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.QuestionRouter.goCreateAnswer(
                                AbsNoticeStyle01Activity.this,
                                0,
                                notify.getEventData().getDataKey(),
                                notify.getEventData().getMessage()
                        );
                    }
                }
        );
        // The divider and the day label are never shown together.
        if(dateView.getVisibility() == View.VISIBLE){
            line.setVisibility(View.GONE);
        }else {
            line.setVisibility(View.VISIBLE);
        }

    }
}
