/*
 * Renders the single header row of a question detail list: follower, answer and view counts, an
 * upvote toggle, answer/ask/invite buttons, an optional linked event row and a rotating list of
 * reference questions. Callers push state in through setData, setEvent and
 * setReferenceQuestionList and then rebind the list. bindView reads those fields and draws nothing
 * until setData has supplied a question. Button taps come back through this class's onClick, which
 * forwards them to the registered OnEventListener. The upvote tap also edits the question's upvote
 * flag and count in place and redraws the button before it notifies the listener.
 */
package com.welranex.nques.question.detail.adapter.fake;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.core.utils.ColorUtils;
import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;
import com.welranex.widget.text.TextSwitcherView;

import java.util.List;

/**
 * The adapter acts as the click listener for all four action buttons, so a single onClick tells
 * them apart by view id.
 */
public class QuesMainFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> implements View.OnClickListener {
    /**
     * 固定item的数量
     */
    private static final int TOP_ITEM_COUNT = 1;
    /**
     * Question shown by the row. bindView returns early while it is null, and both the switcher
     * tap and the upvote tap read it, so setData must run before those paths are used.
     */
    private QuesDto mQues;

    private Context mContext;

    /**
     * Receives answer, ask, invite and upvote taps. While it is null, onClick ignores every tap,
     * including upvote, so no local state changes either.
     */
    private OnEventListener mOnEventListener;

    /**
     * Optional linked event; when it is null, bindView hides the row that holds the forum name.
     */
    private EventsDto mEvent;
    /**
     * Created once per adapter and moved into whichever holder binds, so its data and click
     * handling survive rebinding.
     */
    private TextSwitcherView mTextSwitcherView;

    public QuesMainFakeAdapter(Context context) {
        mContext = context;
        mTextSwitcherView = new TextSwitcherView(mContext);
        mTextSwitcherView.setSwitcherLayout(R.layout.nq_item_switcher_text);
        // Each switcher page is inflated from nq_item_switcher_text and gets one string from the
        // list passed to setReferenceQuestionList.
        mTextSwitcherView.setOnSwitcherListener(new TextSwitcherView.OnSwitcherListener() {
            @Override
            public void setView(View view, String data) {
                TextView textView = view.findViewById(R.id.tv_content);
                textView.setText(data);
            }
        });

        mTextSwitcherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mQues when tapped, so it follows the latest setData rather than the
                // question present when the adapter was built.
                Router.QuestionRouter.goTrace(mContext, mQues.getId(), 0, mQues.getTitle());

            }
        });
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        return new RecyclerViewHelper.WelranexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nq_item_question_main, parent, false));
    }

    @Override
    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int pos) {
        if (mQues == null) {
            return;
        }

        TextView answerTextView = holder.findView(R.id.tv_answer);
        TextView askTextView = holder.findView(R.id.tv_ask);
        TextView inviteTextView = holder.findView(R.id.tv_invite);
        TextView upvoteTextView = holder.findView(R.id.tv_upvote);
        TextView followerAnswerViewCountView = holder.findView(R.id.tv_follower_answer_view_count);

        ImageView ivCover = holder.findView(R.id.iv_cover);
        TextView tvForumName = holder.findView(R.id.tv_forum_name);
        ImageView ivForumIcon = holder.findView(R.id.iv_forum_icon);
        TextView tvTime = holder.findView(R.id.tv_time);
        View bottomLine = holder.findView(R.id.text_switcher_container_bottom_line);

        int followCount = mQues.getFollowCount();
        int answerCount = mQues.getAnswerCount();
        int viewCount = mQues.getViewCount();
        boolean isUpvoted = mQues.isUpvoted();

        // Draws the combined follower/answer/view line from the counts read just above.
        setFollowAnswerViewCountTextStyle(followerAnswerViewCountView, followCount, answerCount, viewCount);

        answerTextView.setOnClickListener(this);
        askTextView.setOnClickListener(this);
        inviteTextView.setOnClickListener(this);
        upvoteTextView.setOnClickListener(this);
        // Picks the active or plain thumbs-up icon; setUpvoteTextStyle then colours that icon, the
        // background and the count text to match the same state.
        setButtonTextStyle(upvoteTextView, isUpvoted);

        setUpvoteTextStyle(upvoteTextView, mQues.isUpvoted(), mQues.getUpvoteCount());

        // With no event, the whole row holding the forum name is hidden. Otherwise it shows the
        // title, the formatted start time and a type icon.
        if (mEvent == null) {
            View parentView = (View) tvForumName.getParent();
            parentView.setVisibility(View.GONE);
        } else {
            View parentView = (View) tvForumName.getParent();
            parentView.setVisibility(View.VISIBLE);
            tvForumName.setText(mEvent.getTitle());
            // The start time is parsed from the server format and then reformatted for display.
            tvTime.setText(DateUtils.FORMAT_EEE_MMM_DD_HH_MM(DateUtils.PARSE_SERVER_FORMAT_TIME(mEvent.getActivityStartTime())));

            // Forum events get the meet icon and every other type gets the webinar icon, with the
            // same tint and background in both cases.
            if (mEvent.getType() == EventsDto.TYPE_FORUM) {
                ivForumIcon.setImageResource(R.drawable.nq_meet_icon);
                int welranexThemeColor = -11768962;
                ivForumIcon.setImageTintList(ColorStateList.valueOf(welranexThemeColor));

                ivForumIcon.setBackgroundTintList(ColorStateList.valueOf(mContext.getColor(R.color.common_default_window_bg_color)));

            } else {
                ivForumIcon.setImageResource(R.drawable.nq_webniar_icon);
                int welranexThemeColor = -11768962;
                ivForumIcon.setImageTintList(ColorStateList.valueOf(welranexThemeColor));
                ivForumIcon.setBackgroundTintList(ColorStateList.valueOf(mContext.getColor(R.color.common_default_window_bg_color)));

            }
        }
        View parentView = (View) tvForumName.getParent();
        // The listener reads mEvent when tapped, so a setEvent made after binding changes where
        // the tap goes, and with no event the tap does nothing. A webinar opens the online
        // meeting, and any other type opens the forum screen. mContext must be an Activity because
        // it is cast.
        ViewUtils.setCustomClickListener(parentView, new View.OnClickListener() {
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


        ViewGroup textSwitcherContainer = holder.findView(R.id.text_switcher_container);


        // The shared switcher is added only when the container is empty, so rebinding the same
        // holder doesn't add it twice.
        if (textSwitcherContainer.getChildCount() == 0) {
            // A view can have only one parent, so the switcher is first detached from any holder
            // it was bound into earlier; addView would throw otherwise.
            if (mTextSwitcherView.getParent() != null && mTextSwitcherView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mTextSwitcherView.getParent()).removeView(mTextSwitcherView);
            }
            textSwitcherContainer.addView(mTextSwitcherView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }


        // With no reference questions, the switcher's parent container and its bottom divider are
        // hidden.
        if (mTextSwitcherView.getItemCount() == 0) {
            ViewUtils.hideParent(textSwitcherContainer);
            bottomLine.setVisibility(View.GONE);

        } else {
            ViewUtils.showParent(textSwitcherContainer);
            bottomLine.setVisibility(View.VISIBLE);

        }

        // The spacer is shown only when the question has non-empty content.
        if (mQues.getContent() == null || mQues.getContent().length() == 0) {
            View space = holder.findView(R.id.space);
            space.setVisibility(View.GONE);
        } else {
            View space = holder.findView(R.id.space);
            space.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Builds six segments that alternate a formatted count and its label: follow count, " label ·
     * ", answer count, " label · ", view count, " label". The last label has no trailing
     * separator. Each segment is paired with the style at the same index of the second array,
     * counts with getCountSpanStyle and labels with getCountSuffixSpanStyle, so both arrays must
     * stay the same length and order.
     */
    private void setFollowAnswerViewCountTextStyle(TextView textView, int followCount, int answerCount, int viewCount) {
        String followerAnswerViewCountText1 = Utils.getCountFormatText(followCount);
        String followerAnswerViewCountText2 = String.format(" %s · ", FormatUtils.getStringFormatByCount(mContext, followCount, R.string.num_of_follower));
        String followerAnswerViewCountText3 = Utils.getCountFormatText(answerCount);
        String followerAnswerViewCountText4 = String.format(" %s · ", FormatUtils.getStringFormatByCount(mContext, answerCount, R.string.num_of_answer));

        String followerAnswerViewCountText5 = Utils.getCountFormatText(viewCount);
        String followerAnswerViewCountText6 = String.format(" %s", FormatUtils.getStringFormatByCount(mContext, viewCount, R.string.num_of_view));

        String[] contents = new String[]{followerAnswerViewCountText1, followerAnswerViewCountText2, followerAnswerViewCountText3, followerAnswerViewCountText4, followerAnswerViewCountText5, followerAnswerViewCountText6};

        Object[][] object = new Object[][]{Utils.getCountSpanStyle(), Utils.getCountSuffixSpanStyle(), Utils.getCountSpanStyle(), Utils.getCountSuffixSpanStyle(), Utils.getCountSpanStyle(), Utils.getCountSuffixSpanStyle()};

        Utils.setCountText(textView, contents, object);

    }

    private void setButtonTextStyle(TextView textView, boolean isActive) {
        if (isActive) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ui_component_action_thumbsup_active_icon, 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ui_component_action_thumbsup_icon, 0, 0, 0);
        }
    }

    @Override
    public int getCount() {
        // Always one row, because this adapter supplies a fixed header item.
        return TOP_ITEM_COUNT;
    }

    public void setData(QuesDto ques) {
        // Only stores the reference; the caller must trigger a rebind for it to show.
        mQues = ques;
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * 设置Focus按钮状态
     */
    public void setFollowButtonState(boolean status) {
        // Updates only the model. It sets the followed flag and moves the count by one, never
        // below zero: 4 becomes 5 on follow, and 0 stays 0 on unfollow. Nothing is redrawn until
        // the row binds again, and the call does nothing when no question is set.
        if (mQues != null) {
            mQues.setFollowed(status);
            int followCount = mQues.getFollowCount();
            if (status) {
                followCount++;
            } else {
                if (followCount > 0) {
                    followCount--;
                }
            }
            mQues.setFollowCount(followCount);
        }
    }

    /**
     * The checked state colours the text and icon with the theme colour over a theme-derived
     * background tint; the unchecked state uses a fixed colour value and the window background
     * colour. The count is shown as a plain integer in both states.
     */
    public void setUpvoteTextStyle(TextView textView, boolean isChecked, int upvoteCount) {
        if (isChecked) {
            textView.setTextColor(mContext.getColor(R.color.ui_component_welranex_theme_color));
            textView.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
            textView.setCompoundDrawableTintList(ColorStateList.valueOf(mContext.getColor(R.color.ui_component_welranex_theme_color)));

            textView.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
            textView.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.getColor(R.color.ui_component_welranex_theme_color, 10)));
            textView.setText(String.format("%d", upvoteCount));
        } else {
            textView.setTextColor(-8415837);
            textView.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
            textView.setCompoundDrawableTintList(ColorStateList.valueOf(-8415837));

            textView.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
            textView.setBackgroundTintList(ColorStateList.valueOf(mContext.getColor(R.color.common_default_window_bg_color)));
            textView.setText(String.format("%d", upvoteCount));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is registered.
        if (mOnEventListener != null) {
            if (v.getId() == R.id.tv_answer) {
                mOnEventListener.answer();
            } else if (v.getId() == R.id.tv_ask) {
                mOnEventListener.ask();
            } else if (v.getId() == R.id.tv_invite) {
                mOnEventListener.invite();
            } else if (v.getId() == R.id.tv_upvote) {
                // Upvote toggles locally before telling the listener. With 5 upvotes and not
                // upvoted, a tap stores upvoted true and count 6, redraws the icon and colours,
                // then calls upvote(true). A second tap returns to 5 and calls upvote(false).
                TextView textView = (TextView) v;
                boolean isSelected = !mQues.isUpvoted();
                int upvoteCount = mQues.getUpvoteCount();

                if (isSelected) {
                    upvoteCount++;
                } else {
                    upvoteCount--;
                }

                mQues.setUpvoted(isSelected);
                mQues.setUpvoteCount(upvoteCount);
                setButtonTextStyle(textView, isSelected);
                setUpvoteTextStyle(textView, isSelected, upvoteCount);
                mOnEventListener.upvote(isSelected);
            }
        }
    }

    /**
     * Replaces the switcher's strings; an empty list makes the next bind hide the switcher area.
     */
    public void setReferenceQuestionList(List<String> referenceQuestionList) {
        mTextSwitcherView.setData(referenceQuestionList);
    }

    /**
     * Callbacks for the row's four buttons. upvote receives the new state after the local toggle
     * has been applied.
     */
    public interface OnEventListener {
        void answer();

        void ask();

        void invite();

        void upvote(boolean isUpvoted);

    }

    public EventsDto getEvent() {
        return mEvent;
    }

    public void setEvent(EventsDto event) {
        this.mEvent = event;
    }
}
