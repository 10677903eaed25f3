/*
 * Renders the single title row of a question detail list: title, author avatar, name and
 * certification, a score image, creation time, IP location and an optional linked event. The
 * constructor supplies an initial title. setQues later overwrites title, score and author from the
 * question and keeps the question for the time and location fields, while setEvent supplies the
 * event row. bindView draws whatever these fields hold at that moment and hides each optional part
 * whose data is missing.
 */
package com.welranex.nques.question.detail.adapter.fake;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;

public class QuesTitleFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {

    /**
     * 固定item的数量
     */
    private static final int TOP_ITEM_COUNT = 1;

    /**
     * Starts as the constructor argument and is replaced only when setQues receives a non-null
     * question.
     */
    private String mTitle;
    /**
     * Fed to setScoreLevelBitmap; it stays 0 until a question is set.
     */
    private float mScore;
    private OwnerDto mOwner;
    private boolean mAnonymous;

    private Context mContext;

    private EventsDto mEvent;
    /**
     * When it is null, time and location are hidden and cleared, while title, owner and score keep
     * their earlier values.
     */
    private QuesDto mQues;

    public QuesTitleFakeAdapter(Context context, String title) {
        mContext = context;
        mTitle = title;
        mScore = 0;
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        return new RecyclerViewHelper.WelranexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nq_item_question_title, parent, false));
    }

    @Override
    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int pos) {
        TextView titleTextView = holder.findView(R.id.tv_title);
        CircleImageView headPortraitView = holder.findView(R.id.civ_head_portrait);
        TextView createNameView = holder.findView(R.id.tv_create_name);
        TextView certInfoView = holder.findView(R.id.tv_cert_info);
        ImageView certFlagView = holder.findView(R.id.iv_cert_flag);
        TextView linkView = holder.findView(R.id.tv_link);

        TextView tvTime = holder.findView(R.id.tv_time);
        TextView tvIPLocation = holder.findView(R.id.tv_ip_location);
        View parentView = (View) headPortraitView.getParent();

        titleTextView.setText(mTitle);
        // One helper fills the avatar, name and certification views together from the owner and
        // the anonymous flag.
        Utils.setOtherHeadPortrait_Name_Certification(mContext, headPortraitView, createNameView, certInfoView, certFlagView, mOwner, mAnonymous);
        if (mQues == null) {
            // Text is cleared as well as hidden so that a recycled view shows no stale value.
            tvTime.setVisibility(View.GONE);
            tvIPLocation.setVisibility(View.GONE);

            tvTime.setText("");
            tvIPLocation.setText("");
        } else {
            // Location and time are each shown only when their string is non-null and non-empty.
            // Location is wrapped in the ip_loc format, and time is shown as relative time.
            if (mQues.getCreationLocation() == null || mQues.getCreationLocation().length() == 0) {
                tvIPLocation.setVisibility(View.GONE);

                tvIPLocation.setText("");
            } else {
                tvIPLocation.setVisibility(View.VISIBLE);

                tvIPLocation.setText(mContext.getString(R.string.ip_loc, mQues.getCreationLocation()));

            }
            if (mQues.getCreationTime() == null || mQues.getCreationTime().length() == 0) {
                tvTime.setVisibility(View.GONE);

                tvTime.setText("");
            } else {
                tvTime.setVisibility(View.VISIBLE);

                tvTime.setText(FormatUtils.formatRelativeTime(mQues.getCreationTime()));
            }
        }

        // The profile tap is wired only when an owner exists.
        if (mOwner != null) {
            Utils.seeUserProfile(parentView, mOwner, mOwner.isCertified(), Utils.getUserHeadPic(mOwner.getId()));
        }
        // Removes the certification info's icon when there is no owner or the owner has no
        // organization.
        if (mOwner == null || TextUtils.isEmpty(mOwner.getOrganization())) {
            certInfoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        ImageView scoreView = holder.findView(R.id.iv_score);
        Utils.setScoreLevelBitmap(mContext, scoreView, mScore);


        if (mEvent == null) {
            View parentView2 = (View) linkView.getParent();
            parentView2.setVisibility(View.GONE);
        } else {
            View parentView2 = (View) linkView.getParent();
            parentView2.setVisibility(View.VISIBLE);
            linkView.setText(mEvent.getTitle());

            // Type 1 (webinar) and type 0 (forum) show their own icon, and any other type shows none.
            if (mEvent.getType() == EventsDto.TYPE_WEBINAR) {
                linkView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ui_component_trace_webinar_icon, 0, 0, 0);
            } else if (mEvent.getType() == EventsDto.TYPE_FORUM) {
                linkView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ui_component_trace_forum_icon, 0, 0, 0);

            } else {
                linkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

            }
        }
        View parentView2 = (View) linkView.getParent();
        // The listener checks mEvent when tapped. A webinar opens the online meeting, and any
        // other type opens the forum screen, including types shown without an icon. mContext must
        // be an Activity because it is cast.
        ViewUtils.setCustomClickListener(parentView2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEvent == null) {
                    return;
                }

                if (mEvent.getType() == EventsDto.TYPE_WEBINAR) {
                    Router.OnlineMeetingRouter.goOnlineMeeting((Activity) mContext, mEvent.getId());

                } else {
                    Router.MeetRouter.goForum((Activity) mContext, mEvent.getId());
                }
            }
        });

    }

    @Override
    public int getCount() {
        return TOP_ITEM_COUNT;
    }

    public void setQues(QuesDto ques) {
        // A null question skips the field copies, so the earlier title, score and owner remain.
        // mQues still becomes null, which hides time and location on the next bind.
        if (ques != null) {
            setTitle(ques.getTitle());
            setScore(ques.getTotalScore());
            setUser(ques.getOwner(), ques.isAnonymous());
        }

        mQues = ques;
    }

    private void setTitle(String title) {
        mTitle = title;
    }

    private void setScore(float score) {
        mScore = score;
    }

    private void setUser(OwnerDto owner, boolean isAnonymous) {
        mOwner = owner;
        mAnonymous = isAnonymous;
    }


    public void setEvent(EventsDto event) {
        this.mEvent = event;
    }
}
