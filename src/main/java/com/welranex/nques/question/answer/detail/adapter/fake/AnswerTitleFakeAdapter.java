/*
 * Renders the single header row of an answer detail screen: question title, author avatar, name
 * and certification, follow and view counts, relative creation time and IP location. Title, owner,
 * answer and anonymous flag are pushed in through setters and read again on every bind, so callers
 * set them before the list refreshes. Tapping the title opens the question when the context is an
 * Activity and the answer has a question id. Tapping the follow button starts its loading
 * indicator and passes the owner's id to OnItemClickListener, and stopPostFollowUser lets a later
 * bind stop that indicator.
 */
package com.welranex.nques.question.answer.detail.adapter.fake;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.widget.button.WelranexButton;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;

public class AnswerTitleFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {

    private static final int TOP_ITEM_COUNT = 1;

    private OwnerDto mOwner;
    private Context mContext;
    private String mTitle;
    private boolean mAnonymous;
    /**
     * While true, a bind leaves the follow button's loading indicator alone; once false, the next
     * bind stops it.
     */
    private boolean mIsPostFollowUser = false;
    private AnswerDto mAnswer;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void followUser(String userId);
    }

    public AnswerTitleFakeAdapter(Context context, String title) {
        mContext = context;
        mTitle = title;
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        return new RecyclerViewHelper.WelranexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nq_item_answer_title, parent, false));
    }

    @Override
    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int realPosition) {
        final TextView tv_title = holder.findView(R.id.tv_title);
        final CircleImageView civ_head_portrait = holder.findView(R.id.civ_head_portrait);
        TextView tv_create_name = holder.findView(R.id.tv_create_name);
        TextView tv_cert_info = holder.findView(R.id.tv_cert_info);
        ImageView iv_cert_flag = holder.findView(R.id.iv_cert_flag);
        TextView tv_follow_and_view_count = holder.findView(R.id.tv_follow_and_view_count);
        final WelranexButton btn_follow_user = holder.findView(R.id.btn_follow_user);
        final TextView tv_time = holder.findView(R.id.tv_time);
        final TextView tv_ip_location = holder.findView(R.id.tv_ip_location);

        // With no answer, time and location are hidden and their text cleared, so a recycled row
        // does not show values left from a previous bind.
        if (mAnswer == null) {
            tv_time.setVisibility(View.GONE);
            tv_ip_location.setVisibility(View.GONE);
            tv_time.setText("");
            tv_ip_location.setText("");
        } else {
            // The location appears only when it is non-null and non-empty, inserted into the
            // ip_loc string resource.
            if (mAnswer.getCreationLocation() != null && mAnswer.getCreationLocation().length() != 0) {
                tv_ip_location.setVisibility(View.VISIBLE);
                tv_ip_location.setText(mContext.getString(R.string.ip_loc, mAnswer.getCreationLocation()));
            } else {
                tv_ip_location.setVisibility(View.GONE);
                tv_ip_location.setText("");
            }
            // The creation time is shown as relative text and hidden when it is missing or empty.
            if (mAnswer.getCreationTime() != null && mAnswer.getCreationTime().length() != 0) {
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(FormatUtils.formatRelativeTime(mAnswer.getCreationTime()));
            } else {
                tv_time.setVisibility(View.GONE);
                tv_time.setText("");
            }
        }

        tv_title.setText(mTitle);

        // Avatar, name and certification views are filled from the owner together with the
        // anonymous flag.
        Utils.setOtherHeadPortrait_Name_Certification(mContext, civ_head_portrait, tv_create_name, tv_cert_info,
                iv_cert_flag, mOwner, mAnonymous);

        // The profile tap is attached to the avatar's parent view, and only when the owner has an
        // id.
        if (mOwner != null && mOwner.getId() != null) {
            Utils.seeUserProfile((View) civ_head_portrait.getParent(), mOwner, mOwner.isCertified(), Utils.getUserHeadPic(mOwner.getId()));
        }

        // The follow button is hidden on every bind, whatever its loading state.
        btn_follow_user.setVisibility(View.GONE);

        if (!mIsPostFollowUser) {
            btn_follow_user.stopLoading();
        }

        // follow/unfollow user
        btn_follow_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap does nothing, so the button never enters a loading
                // state that nobody would end.
                if (mOnItemClickListener == null) return;
                btn_follow_user.startLoading();
                // The owner is read when the tap happens, not when the row was bound, so a later
                // setOwner changes which id is sent.
                mOnItemClickListener.followUser(mOwner.getId());
            }
        });

        // Counts are written only when an answer is present; otherwise the view keeps its earlier
        // text.
        if (mAnswer != null) {
            setFollowAnswerCountTextStyle(tv_follow_and_view_count, mAnswer.getFollowCount(), mAnswer.getViewCount());
        }

        // go question
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tap is ignored until the answer and its question id are known.
                if (mAnswer == null || StringUtils.isEmpty(mAnswer.getQuestionId())) return;

                // The router needs an Activity, so with any other Context the tap does nothing.
                if (mContext instanceof Activity) {
                    Router.QuestionRouter.goQuestion((Activity) mContext, mAnswer.getQuestionId());
                }
            }
        });

    }

    /**
     * Builds four text segments: the follow count, the follower label followed by a " · "
     * separator, the view count, then the view label. Each label is chosen by its count. The style
     * arrays line up by index, so the counts get the count style and the labels get the suffix
     * style, giving text shaped like "12 <followers> · 340 <views>".
     */
    private void setFollowAnswerCountTextStyle(TextView textView, int followCount, int viewCount) {
        Utils.setCountText(textView, new String[]{
                Utils.getCountFormatText(followCount), String.format(" %s \u00B7 ", FormatUtils.getStringFormatByCount(mContext, followCount, R.string.num_of_follower)),
                Utils.getCountFormatText(viewCount), String.format(" %s", FormatUtils.getStringFormatByCount(mContext, viewCount, R.string.num_of_view))}, new Object[][]{
                Utils.getCountSpanStyle(), Utils.getCountSuffixSpanStyle(), Utils.getCountSpanStyle(), Utils.getCountSuffixSpanStyle(),
        });
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setOwner(OwnerDto owner) {
        mOwner = owner;
    }

    public void setData(AnswerDto answer) {
        mAnswer = answer;
    }

    public void setIsAnonymous(boolean anonymous) {
        mAnonymous = anonymous;
    }

    /**
     * Called after the follow request ends, so the next bind stops the button's loading indicator.
     */
    public void stopPostFollowUser() {
        mIsPostFollowUser = false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return TOP_ITEM_COUNT;
    }

}
