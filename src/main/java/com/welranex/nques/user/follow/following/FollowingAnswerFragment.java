/*
 * Shows a paged list of answers the user follows. Each row shows the author, the answer text, any
 * media, the question being answered, the view count, the time and a follow button for the author.
 * Tapping follow sets the flag at once on every loaded answer by that author, updates the rows on
 * screen and sends the follow action. If the request fails, the flags are cleared and the list is
 * redrawn. Tapping a row opens that answer.
 */
package com.welranex.nques.user.follow.following;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.welranex.core.Constants;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.event.EventRefreshList;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.mediagrid.MediaLoaderView2;
import com.welranex.nques.user.R;
import com.welranex.nques.user.follow.BaseFollowListFragment;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list holds AnswerDto rows laid out with the question-answer item layout.
 */
public class FollowingAnswerFragment extends BaseFollowListFragment<AnswerDto> {
    @Override
    public int getLayoutId() {
        return R.layout.user_common_list_fragment_layout;
    }

    @Override
    public int absGetListItemLayout() {
        return R.layout.user_item_question_answer;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // The offset is 0 on refresh, otherwise the number of answers already loaded, so later
        // pages continue after the current rows.
        mViewModel.loadFollowFavoriteAnswerList(true, isRefresh ? 0 : DataUtils.getSize(mDataList));
    }

    @Override
    public void absInitDataObserve() {
        mViewModel.followFavoriteAnswerList.observe(this, new Observer<List<AnswerDto>>() {
            @Override
            public void onChanged(List<AnswerDto> answerDtos) {
                updateData(answerDtos);
            }
        });
    }

    @Override
    public void absOnBindView(int position, RecyclerViewHelper.WelranexViewHolder welranexViewHolder) {
        // All binding is done in onBind.
        onBind(welranexViewHolder, position);
    }

    /**
     * Views are recycled, so every part that can be shown is set to shown or hidden again here, so
     * state from an earlier row does not stay on screen.
     */
    private void onBind(RecyclerViewHelper.WelranexViewHolder viewHolder, int position) {
        AnswerDto answerDto = mDataList.get(position);
        CircleImageView civHeadPortrait = viewHolder.findView(R.id.civ_head_portrait);
        TextView tvCreateName = viewHolder.findView(R.id.tv_create_name);
        TextView tvCertInfo = viewHolder.findView(R.id.tv_cert_info);
        ImageView ivCertFlag = viewHolder.findView(R.id.iv_cert_flag);
        TextView tvAnswerContent = viewHolder.findView(R.id.tv_answer_content);
        MediaLoaderView2 mediaLoaderView2 = viewHolder.findView(R.id.rv_img_load);
        TextView tvTraceName = viewHolder.findView(R.id.tv_trace_name);
        ImageView ivTrace = viewHolder.findView(R.id.iv_trace);
        View groupTrace = viewHolder.findView(R.id.group_trace);
        TextView tvUpvoteAnswerCount = viewHolder.findView(R.id.tv_upvote_answer_count);
        TextView tvFollow = viewHolder.findView(R.id.tv_follow);
        TextView tvTime = viewHolder.findView(R.id.tv_time);

        tvAnswerContent.setText(answerDto.getPart());
        // The length is checked after setText, so a null or empty part hides the text view.
        if (tvAnswerContent.length() == 0) {
            tvAnswerContent.setVisibility(View.GONE);
        } else {
            tvAnswerContent.setVisibility(View.VISIBLE);
        }
        //set item view
        OwnerDto ownerDto = answerDto.getOwner();

        // The anonymous flag is passed on so the helper can hide the author's identity.
        Utils.setOtherHeadPortrait_Name_Certification(getContext(), civHeadPortrait, tvCreateName, tvCertInfo, ivCertFlag, ownerDto, answerDto.isAnonymous());
        // Only an author with an id gets profile opening, while other rows get the no-profile
        // handling on the avatar's parent view.
        if (ownerDto != null && ownerDto.getId() != null) {
            Utils.seeUserProfile((View)civHeadPortrait.getParent(), ownerDto, ownerDto.isCertified(),Utils.getUserHeadPic(ownerDto.getId()));
        } else {
            Utils.seeNoUserProfile((View) civHeadPortrait.getParent());
        }

        List<WatchMediaActivity.MediaRes> mediaArrList = getMediaResFromData(answerDto);

        Utils.setImageLoadRecyclerView(mediaLoaderView2, mediaArrList);
        // An answer with no media hides the media grid, which was still filled from the empty list
        // just above.
        if (mediaArrList.size() == 0) {
            mediaLoaderView2.setVisibility(View.GONE);
        } else {
            mediaLoaderView2.setVisibility(View.VISIBLE);
        }
        // The trace group is hidden on every row in this list.
        groupTrace.setVisibility(View.GONE);


        // Both the plural form and the number shown come from the view count, so the label matches
        // the count.
        tvUpvoteAnswerCount.setText(FormatUtils.getStringFormatByCount(getContext(), answerDto.getViewCount(), R.string.num_with_view, FormatUtils.formatCount(getContext(), answerDto.getViewCount())));
        tvTime.setText(FormatUtils.formatRelativeTime(answerDto.getCreationTime()));

        //quote
        View groupQuote = viewHolder.findView(R.id.group_quote);
        View groupQuoteCover = viewHolder.findView(R.id.group_quote_cover);
        ImageView ivQuoteCover = viewHolder.findView(R.id.iv_quote_cover);
        TextView tvQuoteMessage = viewHolder.findView(R.id.tv_quote_message);
        // The quote and its cover start hidden and are shown only when a question is found below.
        groupQuote.setVisibility(View.GONE);
        groupQuoteCover.setVisibility(View.GONE);
        // A full question object is used first; if there is none, the answer's own question id and
        // title are used instead.
        if (answerDto.getQues() != null || !StringUtils.isEmpty(answerDto.getQuestionId())) {
            QuesDto quesDto = answerDto.getQues();
            String text = "";
            RemoteFile file = null;
            String qid = null;
            if (quesDto != null) {
                quesDto = answerDto.getQues();
                qid = quesDto.getId();
                text = quesDto.getTitle();
                // Only the first attachment of the question becomes the cover image.
                if (quesDto.getAttachments() != null && quesDto.getAttachments().size() > 0) {
                    file = quesDto.getAttachments().get(0);
                }
            } else if (!StringUtils.isEmpty(answerDto.getQuestionId())) {
                qid = answerDto.getQuestionId();
                text = answerDto.getTitle();
            }

            groupQuote.setVisibility(View.VISIBLE);
            tvQuoteMessage.setText(text);
            if (file != null) {
                groupQuoteCover.setVisibility(View.VISIBLE);
                // The cover is loaded with rounded corners of radius 8.
                GlideSDK.showCornerByUrl(getContext(), ivQuoteCover, file.getUrl(), 8);
            }
            // The anonymous listener needs an effectively final copy of qid.
            String finalQid = qid;
            groupQuote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.QuestionRouter.goQuestion(getActivity(), finalQid);
                }
            });
        }

        setFollowView(getContext(), viewHolder, tvFollow, answerDto);
    }

    private void setFollowView(Context context, RecyclerView.ViewHolder viewHolder, TextView tvFollow, AnswerDto answerDto) {
        // The follow button is shown only for an answer that is not anonymous, while a user is
        // signed in, when the creator id is not empty and when the creator is not the signed-in
        // user.
        if (!answerDto.isAnonymous() && UserL3Cache.getInstance().getUserId() != null && !StringUtils.isEmpty(answerDto.getCreatorId()) && !answerDto.getCreatorId().equals(UserL3Cache.getInstance().getUserId())) {
            // An author who is already followed gets no button, though its text and colors are
            // still set to the following style.
            if (answerDto.isCreatorIsFollowing()) {
                tvFollow.setVisibility(View.GONE);
                tvFollow.setText(context.getString(R.string.action_following));
                tvFollow.setTextColor(context.getColor(R.color.common_text_support_color));
                tvFollow.setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.common_default_window_bg_color)));
            } else {
                tvFollow.setVisibility(View.VISIBLE);
                tvFollow.setEnabled(true);
                tvFollow.setText(context.getString(R.string.action_follow));
                tvFollow.setTextColor(context.getColor(R.color.common_theme_color));
                tvFollow.setBackgroundTintList(ColorStateList.valueOf(0x1A3187FF));
                tvFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A holder with no adapter position, -1, is not tied to a row, so the tap
                        // is ignored.
                        if (viewHolder.getAdapterPosition() < 0) return;
                        // The flag is set before the request, so rows by the same author that are
                        // bound while it runs already hide their button.
                        setCreatorIsFollowing(answerDto.getCreatorId(), true);
                        followUser(answerDto);
                    }
                });
            }

        } else {
            tvFollow.setVisibility(View.GONE);
            tvFollow.setText("");
        }
    }

    /**
     * Every loaded answer by the given creator is updated, and answers with no creator id are
     * skipped.
     */
    private void setCreatorIsFollowing(String creatorId, boolean following) {
        for (AnswerDto dto : mDataList) {
            if (dto.getCreatorId() != null && dto.getCreatorId().equals(creatorId)) {
                dto.setCreatorIsFollowing(following);
            }
        }
    }

    /**
     * Sends the follow action for the answer's creator and then updates the visible rows by that
     * creator straight away, without waiting for the result.
     */
    private void followUser(AnswerDto answerDto) {
        Map<String, Object> map = new HashMap<>();
        map.put("associateId", answerDto.getCreatorId());
        map.put("associateType", Constants.ASSOCIATE_USER_TYPE);
        map.put("type", Constants.ACTION_FOLLOW_TYPE);
        mModel.post_action(map, new ModelProxy.Response<Map<String, Object>>() {
            @Override
            public void onSuccessful(Map<String, Object> result) {

            }

            @Override
            public void onError(Throwable e) {
                // On error a toast is shown and the flags set in the list are cleared again.
                ToastUtils.show(e.getMessage());
                setCreatorIsFollowing(answerDto.getCreatorId(), false);
                adapter.notifyDataSetChanged();
            }
        });

        //Update rv view
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder instanceof RecyclerViewHelper.WelranexViewHolder) {
                RecyclerViewHelper.WelranexViewHolder holder = (RecyclerViewHelper.WelranexViewHolder) viewHolder;
                if (viewHolder.getAdapterPosition() < 0) continue;
                AnswerDto answer = mDataList.get(viewHolder.getAdapterPosition());
                if (answer.getCreatorId() != null && answer.getCreatorId().equals(answerDto.getCreatorId())) {
                    TextView tv_follow = holder.findView(R.id.tv_follow);
                    // The tapped author's visible buttons first show the following label and are
                    // disabled, so a second tap does nothing.
                    tv_follow.setText(getString(R.string.action_following));
                    tv_follow.setEnabled(false);
                    // Hiding and rebinding are posted to run after the current frame, and the
                    // rebind then runs setFollowView with the new flag, which keeps the button
                    // hidden.
                    tv_follow.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.hideView(tv_follow);
                            adapter.notifyItemChanged(holder.getAdapterPosition());
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        AnswerDto answerDto = mDataList.get(position);
        if (answerDto != null) {
            Router.QuestionRouter.goAnswer(requireActivity(), answerDto.getId());
        }
    }

    @Override
    public boolean isNeedRefresh(int refreshType) {
        // Only the following-answer refresh type makes this list reload.
        return EventRefreshList.TYPE_FOLLOWING_ANSWER == refreshType;
    }
}
