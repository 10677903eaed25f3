/*
 * Binds rows for notification lists that show only the sender's header and the message text. Data
 * comes from the parent's mData by position, and each part is hidden when it is missing, so reused
 * rows keep no stale header or blank text area.
 */
package com.welranex.nques.main.notify;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyDto;
import com.welranex.nques.main.R;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

abstract public class AbsNoticeStyle02Activity extends AbsNoticeActivity {

    @Override
    public int getItemLayoutId() {
        return R.layout.main_item_notify_news;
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

        // The header container here is user_header, not the inc_user_header id used by the style
        // 01 layout.
        if (triggerUser != null) {
            Utils.setOtherHeadPortrait_Name_Certification(this, headPortrait, createName, certInfo, certFlag, triggerUser, false);
            holder.findView(R.id.user_header).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.user_header).setVisibility(View.GONE);
        }

        contentView.setText(notify.getMessage());
        if (contentView.length() == 0) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
