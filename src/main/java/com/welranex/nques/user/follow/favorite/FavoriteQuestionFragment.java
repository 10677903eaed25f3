/*
 * Shows a paged list of the user's favorited questions. loadData asks the view model for a page,
 * and the observer passes each emitted list to updateData. onBind then fills one row per
 * QuesBoxDto with the title, excerpt, owner, media, trace, view count, time, an optional quote of
 * the parent link and a follow button for the question's creator. Follow state lives on the
 * QuesDto objects in mDataList. setFollowView reads that state at bind time, while
 * setCreatorIsFollowing and followUser change it for every row by the same creator. Tapping a row
 * opens the question, and a reload happens only for the favorite-question refresh type.
 */
package com.welranex.nques.user.follow.favorite;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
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
import com.welranex.nques.common.datamodel.http.dto.ques.question.ParentLinkDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxDto;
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

public class FavoriteQuestionFragment extends BaseFollowListFragment<QuesBoxDto> {
    @Override
    public int getLayoutId() {
        return R.layout.user_common_list_fragment_layout;
    }

    @Override
    public int absGetListItemLayout() {
        return R.layout.user_item_home_nques;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // The offset is 0 on refresh and otherwise the number of rows already held, so with 20
        // rows loaded the next request starts at offset 20.
        mViewModel.loadFollowFavoriteQuestionList(false, isRefresh ? 0 : DataUtils.getSize(mDataList));
    }

    @Override
    public void absInitDataObserve() {
        // The fragment is the lifecycle owner, so updates stop after it is destroyed, and each
        // emitted list goes straight to updateData.
        mViewModel.followFavoriteQuestionList.observe(this, new Observer<List<QuesBoxDto>>() {
            @Override
            public void onChanged(List<QuesBoxDto> quesBoxDtos) {
                updateData(quesBoxDtos);
            }
        });
    }

    @Override
    public void absOnBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
        onBind(holder, position);
    }

    /**
     * All view references are looked up before the null check, but a row with no question only
     * gets its follow button hidden before returning.
     */
    private void onBind(RecyclerViewHelper.WelranexViewHolder holder, int position) {
        final QuesBoxDto questionBox = mDataList.get(position);
        QuesDto ques = questionBox.getQuestion();
        ImageView ivScore = holder.findView(R.id.iv_score);
        TextView tv_title = holder.findView(R.id.tv_title);
        CircleImageView civHeadPortrait = holder.findView(R.id.civ_head_portrait);
        TextView tvCreatName = holder.findView(R.id.tv_create_name);
        TextView tvCertInfo = holder.findView(R.id.tv_cert_info);
        ImageView imgCertDrawable = holder.findView(R.id.iv_cert_flag);
        MediaLoaderView2 rvImgLoad = holder.findView(R.id.rv_img_load);
        TextView tv_nques_content = holder.findView(R.id.iv_nques_content);
        TextView tvTraceName = holder.findView(R.id.tv_trace_name);
        ImageView ivTrace = holder.findView(R.id.iv_trace);
        TextView tvUpvoteAnswerCount = holder.findView(R.id.tv_upvote_answer_count);
        TextView tv_follow = holder.findView(R.id.tv_follow);
        TextView tv_publish_time = holder.findView(R.id.tv_time);


        if (ques == null) {
            tv_follow.setVisibility(View.GONE);
            return;
        }
        final String title = ques.getTitle();
        final String desc = ques.getPart();

        tv_title.setText(title);
        tv_nques_content.setText(desc);
        // The check uses the text the view actually holds, so a null part and an empty part both
        // collapse the excerpt.
        if(tv_nques_content.getText().length() == 0){
            tv_nques_content.setVisibility(View.GONE);
        }else {
            tv_nques_content.setVisibility(View.VISIBLE);
        }
        ivScore.setVisibility(View.GONE);


        OwnerDto owner = ques.getOwner();
        Utils.setOtherHeadPortrait_Name_Certification(requireContext(), civHeadPortrait, tvCreatName, tvCertInfo, imgCertDrawable, owner, ques.isAnonymous());
        // A profile click target is attached only when the owner has an id; otherwise
        // seeNoUserProfile is applied to the same parent view.
        if (owner != null && owner.getId() != null) {
            Utils.seeUserProfile((View) civHeadPortrait.getParent(), owner, owner.isCertified(), Utils.getUserHeadPic(owner.getId()));
        } else {
            Utils.seeNoUserProfile((View) civHeadPortrait.getParent());
        }

        // With no owner or no organization, any drawable left beside the certification text is
        // cleared.
        if (owner == null || TextUtils.isEmpty(owner.getOrganization())) {
            tvCertInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        List<WatchMediaActivity.MediaRes> mediaReses = getMediaResFromData(ques);
        Utils.setImageLoadRecyclerView(rvImgLoad, mediaReses);
        // The grid is hidden when the question yields no media, so an empty grid takes no space.
        if (mediaReses.size() == 0) {
            rvImgLoad.setVisibility(View.GONE);
        } else {
            rvImgLoad.setVisibility(View.VISIBLE);
        }
        Utils.showTrace2(requireContext(), tvTraceName, ivTrace, questionBox.getEventLink());

        tvUpvoteAnswerCount.setText(FormatUtils.getStringFormatByCount(getContext(), ques.getViewCount(), R.string.num_with_view, FormatUtils.formatCount(getContext(),ques.getViewCount())));
        tv_publish_time.setText(FormatUtils.formatRelativeTime(ques.getCreationTime()));

        // Recycled holders may still show a quote from an earlier row, so both quote groups are
        // reset here and only the parent-link branch below shows them again.
        final View groupQuote = holder.findView(R.id.group_quote);
        groupQuote.setVisibility(View.GONE);
        final ImageView ivQuoteCover = holder.findView(R.id.iv_quote_cover);
        final View groupQuoteCover = holder.findView(R.id.group_quote_cover);
        groupQuoteCover.setVisibility(View.GONE);


        if(questionBox.getParentLink() != null){
            //排除掉加油站链接跟加油站相同的
            if (questionBox.getParentLink() != null && questionBox.getEventLink() != null) {
                // For example, when the parent link and the event link share the id "x", or the
                // parent link has no id, the quote stays hidden; the follow button is set here
                // because the return skips the later call.
                if(questionBox.getParentLink().getId() == null
                        || questionBox.getParentLink().getId().equals(questionBox.getEventLink().getId()) ){
                    setFollowView(getContext(), holder, tv_follow, ques);
                    return ;
                }
            }
            final ParentLinkDto link = questionBox.getParentLink();
            // The quote appears only when the link has a non-empty title, and its cover uses the
            // URL of the first attachment with a corner value of 8.
            if (link.getTitle() != null && link.getTitle().length() > 0) {
                groupQuote.setVisibility(View.VISIBLE);
                TextView tvQuoteContent = holder.findView(R.id.tv_quote_message);
                tvQuoteContent.setText(link.getTitle());
                if(link.getAttachments() != null && link.getAttachments().size() > 0){
                    groupQuoteCover.setVisibility(View.VISIBLE);
                    GlideSDK.showCornerByUrl(getContext(), ivQuoteCover, link.getAttachments().get(0).getUrl(), 8);
                }
                groupQuote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.clickParentLink(getActivity(), link.getType(), link.getId());
                    }
                });
            }
        }


        // Every path that reaches the end of onBind sets the follow button here.
        setFollowView(getContext(), holder, tv_follow, ques);

    }

    /**
     * When the creator is already followed, the button is hidden but still restyled as
     * "following". Otherwise it is shown, enabled and given a click handler that captures this
     * holder and question.
     */
    private void setFollowView(Context context, RecyclerView.ViewHolder holder, TextView tv_follow, QuesDto ques) {
        // 未登录、匿名或本人创建的问题不显示关注按钮
        if (!ques.isAnonymous() && UserL3Cache.getInstance().getUserId() != null && !StringUtils.isEmpty(ques.getCreatorId())
                && !ques.getCreatorId().equals(UserL3Cache.getInstance().getUserId())) {
            if (ques.isCreatorIsFollowing()) {
                tv_follow.setVisibility(View.GONE);
                tv_follow.setText(context.getString(R.string.action_following));
                tv_follow.setTextColor(context.getColor(R.color.common_text_support_color));
                tv_follow.setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.common_default_window_bg_color)));
            } else {
                tv_follow.setVisibility(View.VISIBLE);
                tv_follow.setEnabled(true);
                tv_follow.setText(context.getString(R.string.action_follow));
                tv_follow.setTextColor(context.getColor(R.color.common_theme_color));
                tv_follow.setBackgroundTintList(ColorStateList.valueOf(0x1A3187FF));
                tv_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A negative adapter position means the holder is no longer bound to a
                        // row, so a late click is ignored.
                        if(holder.getAdapterPosition() < 0){
                            return;
                        }
                        // Every question by the same creator is marked as followed before the
                        // request is sent, so later binds hide the button on all of that creator's
                        // rows. onError clears the flag again.
                        setCreatorIsFollowing(ques.getCreatorId(), true);
                        followUser(ques);
                    }
                });
            }
        } else {
            tv_follow.setVisibility(View.GONE);
            tv_follow.setText("");
        }
    }

    /**
     * Sets the flag on every question by that creator.
     */
    private void setCreatorIsFollowing(String creatorId, boolean following) {
        // This scans the whole loaded list and skips rows whose question or creator id is null.
        for (QuesBoxDto box : mDataList) {
            if (box.getQuestion() != null && box.getQuestion().getCreatorId() != null && box.getQuestion().getCreatorId().equals(creatorId)) {
                box.getQuestion().setCreatorIsFollowing(following);
            }
        }
    }

    /**
     * Sends the follow action and updates the visible rows at once, without waiting for the
     * response. The success callback does nothing; a failure clears the flags again.
     */
    private void followUser(QuesDto question) {

        // The request names the creator as the associated user, with the user associate type and
        // the follow action type from Constants.
        Map<String, Object> param = new HashMap<>();
        param.put("associateId", question.getCreatorId());
        param.put("associateType", Constants.ASSOCIATE_USER_TYPE);//关注用户
        param.put("type", Constants.ACTION_FOLLOW_TYPE);//关注用户
        mModel.post_action(param, new ModelProxy.Response<Map<String, Object>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the message is shown and the flags are cleared. A full rebind
                        // then lets setFollowView show the follow button again on every affected
                        // row.
                        ToastUtils.show(throwable.getMessage());
                        setCreatorIsFollowing(question.getCreatorId(), false);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccessful(Map<String, Object> stringObjectMap) {

                    }
                });

        // Only rows currently attached to the RecyclerView are updated here. Rows off screen pick
        // up the flag when setFollowView runs on their next bind.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childView = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childView);
            if(holder instanceof RecyclerViewHelper.WelranexViewHolder && holder.getAdapterPosition() >= 0){
                QuesDto quesDto = mDataList.get(holder.getAdapterPosition()).getQuestion();
                if (quesDto != null && quesDto.getCreatorId() != null && quesDto.getCreatorId().equals(question.getCreatorId())) {
                    TextView tv_follow = ((RecyclerViewHelper.WelranexViewHolder)holder).findView(R.id.tv_follow);
                    // The row first shows "following" with the button disabled. The posted
                    // runnable then hides it and asks the adapter to rebind the row, and
                    // setFollowView keeps it hidden because the flag is already set.
                    tv_follow.setText(getString(R.string.action_following));
                    tv_follow.setEnabled(false);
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
        // After the base handling, the question page opens by id, and a row without a question
        // does nothing more.
        QuesDto questionDto = mDataList.get(position).getQuestion();
        if (questionDto != null) {
            Router.QuestionRouter.goQuestion(requireActivity(), questionDto.getId());
        }
    }

    @Override
    public boolean isNeedRefresh(int refreshType) {
        // Only refresh events of the favorite-question type reload this list.
        return EventRefreshList.TYPE_FAVORITE_QUESTION == refreshType;
    }

}
