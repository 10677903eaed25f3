/*
 * Shows the questions the current user follows as a paged list, and lets the user follow a
 * question's creator from its row. loadData asks the view model for a page, and the observer
 * passes each page to updateData in the base class. onBind fills a row from its QuesBoxDto,
 * including an optional quoted parent link, and then calls setFollowView to decide whether the
 * follow button shows. A follow tap marks every row by that creator as followed in mDataList,
 * sends the follow action and hides the button in the visible rows. A failed request clears the
 * flag again and rebinds the whole list.
 */
package com.welranex.nques.user.follow.following;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class FollowingQuestionFragment extends BaseFollowListFragment<QuesBoxDto> {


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
        // The offset is 0 on refresh, so the new page replaces the list. Otherwise it is the
        // current row count, so with 20 rows loaded the next request starts at 20.
        mViewModel.loadFollowFavoriteQuestionList(true, isRefresh ? 0 : DataUtils.getSize(mDataList));
    }

    @Override
    public void absInitDataObserve() {

        mViewModel.followFavoriteQuestionList.observe(this, followingQuestionList -> updateData(followingQuestionList));
    }


    @Override
    public void absOnBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
        onBind(holder, position);
    }


    /**
     * Row views are recycled, so each optional view has its visibility set both ways here rather
     * than only when shown.
     */
    private void onBind(@NonNull RecyclerViewHelper.WelranexViewHolder holder, int position) {
        QuesBoxDto nQuesBoxDto = mDataList.get(position);
        QuesDto question = nQuesBoxDto.getQuestion();
        ImageView iv_score = holder.findView(R.id.iv_score);
        TextView tv_title = holder.findView(R.id.tv_title);
        CircleImageView ownerImg = holder.findView(R.id.civ_head_portrait);
        TextView tv_name = holder.findView(R.id.tv_create_name);
        TextView userDesc = holder.findView(R.id.tv_cert_info);
        ImageView ivPost = holder.findView(R.id.iv_cert_flag);
        MediaLoaderView2 rv_img_load = holder.findView(R.id.rv_img_load);
        TextView ivQuesContent = holder.findView(R.id.iv_nques_content);
        TextView tvTraceName = holder.findView(R.id.tv_trace_name);
        ImageView ivTrace = holder.findView(R.id.iv_trace);
        TextView tvAnswerNum = holder.findView(R.id.tv_upvote_answer_count);
        TextView tvTime = holder.findView(R.id.tv_time);
        TextView tv_follow = holder.findView(R.id.tv_follow);

        // A row without a question only hides the follow button and returns, leaving the other
        // views as they were.
        if (question == null) {
            tv_follow.setVisibility(View.GONE);
            return;
        }
        String title = question.getTitle();
        String content = question.getPart();
        tv_title.setText(title);
        ivQuesContent.setText(content);
        // 如果没有摘要内容，则隐藏摘要内容标签
        if (ivQuesContent.getText().length() == 0) {
            ivQuesContent.setVisibility(View.GONE);
        } else {
            ivQuesContent.setVisibility(View.VISIBLE);
        }
        // The score icon is never shown in this list.
        iv_score.setVisibility(View.GONE);
        OwnerDto owner = question.getOwner();
        Utils.setOtherHeadPortrait_Name_Certification(requireContext(), ownerImg, tv_name, userDesc, ivPost, owner, question.isAnonymous());
        // The profile click is wired only when the owner has an id; otherwise the same parent view
        // goes to seeNoUserProfile.
        if (owner != null && owner.getId() != null) {
            Utils.seeUserProfile((View) ownerImg.getParent(), owner, owner.isCertified(), Utils.getUserHeadPic(owner.getId()));
        } else {
            Utils.seeNoUserProfile((View) ownerImg.getParent());
        }
        //没有机构无需显示小三角
        if (owner == null || TextUtils.isEmpty(owner.getOrganization())) {
            userDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        List<WatchMediaActivity.MediaRes> images = getMediaResFromData(question);
        Utils.setImageLoadRecyclerView(rv_img_load, images);
        // 如果没有配图则隐藏配图列表
        if (images.size() == 0) {
            rv_img_load.setVisibility(View.GONE);
        } else {
            rv_img_load.setVisibility(View.VISIBLE);
        }
        Utils.showTrace2(requireContext(), tvTraceName, ivTrace, nQuesBoxDto.getEventLink());
        // 显示浏览次数
        tvAnswerNum.setText(FormatUtils.getStringFormatByCount(getContext(), question.getViewCount(), R.string.num_with_view, FormatUtils.formatCount(getContext(), question.getViewCount())));
        tvTime.setText(FormatUtils.formatRelativeTime(question.getCreationTime()));
        //回答引用链接
        View groupQuote = holder.findView(R.id.group_quote);
        // Both quote groups are reset to hidden on every bind, so a recycled row never keeps an
        // earlier row's quote. They are shown again only below.
        groupQuote.setVisibility(View.GONE);
        TextView tvQuoteTitle = holder.findView(R.id.tv_quote_message);
        ImageView ivQuoteCover = holder.findView(R.id.iv_quote_cover);
        View groupQuoteCover = holder.findView(R.id.group_quote_cover);
        groupQuoteCover.setVisibility(View.GONE);
        // The quote is skipped, and only the follow button is set, when both links exist and the
        // parent id is null or equals the event id. For example, parent "q1" with event "q1" shows
        // no quote, while parent "q2" shows one if its title is non-empty. A missing event link
        // falls through to the quote.
        if (nQuesBoxDto.getParentLink() != null) {
            if (nQuesBoxDto.getParentLink() == null || nQuesBoxDto.getEventLink() == null) {
                //继续往下
            } else {
                if (nQuesBoxDto.getParentLink().getId() == null || nQuesBoxDto.getParentLink().getId().equals(nQuesBoxDto.getEventLink().getId())) {
                    setFollowView(getContext(), holder, tv_follow, question);
                    return;
                }
            }
            ParentLinkDto parentLink = nQuesBoxDto.getParentLink();
            if (parentLink.getTitle() != null && parentLink.getTitle().length() > 0) {
                groupQuote.setVisibility(View.VISIBLE);
                tvQuoteTitle.setText(parentLink.getTitle());
                //是否有配图
                if (parentLink.getAttachments() != null && parentLink.getAttachments().size() > 0) {
                    groupQuoteCover.setVisibility(View.VISIBLE);
                    String coverUrl = parentLink.getAttachments().get(0).getUrl();
                    GlideSDK.showCornerByUrl(getContext(), ivQuoteCover, coverUrl, 8);
                }
                //设置点击
                groupQuote.setOnClickListener(v -> Utils.clickParentLink(getActivity(), parentLink.getType(), parentLink.getId()));
            }
        }
        setFollowView(getContext(), holder, tv_follow, question);

    }

    /**
     * 动态控制关注控件和关注状态文本显示
     *
     * @param context   上下文
     * @param tvFollow  关注控件
     * @param questions 问题对象
     */
    private void setFollowView(Context context, RecyclerView.ViewHolder holder, TextView tvFollow, QuesDto questions) {
        // 如果是匿名的话就不显示关注了
        if (questions.isAnonymous() || (UserL3Cache.getInstance().getUserId() == null || StringUtils.isEmpty(questions.getCreatorId()) ||
                //关注自己没有关注选项
                questions.getCreatorId().equals(UserL3Cache.getInstance().getUserId()))) {
            // The button is hidden and its text cleared when the question is anonymous, no user is
            // logged in, the creator id is empty, or the creator is the current user.
            tvFollow.setVisibility(View.GONE);
            tvFollow.setText("");
        } else if (questions.isCreatorIsFollowing()) {
            // A creator who is already followed also gets a hidden button. The following label and
            // colours are still applied to it.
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
            tvFollow.setOnClickListener(v -> {
                // A negative adapter position means the holder is no longer bound to a row, so the
                // tap is ignored.
                if (holder.getAdapterPosition() < 0) {
                    return;
                }
                // The flag is set before the request, so any later bind of this creator's rows
                // takes the hidden branch above.
                setCreatorIsFollowing(questions.getCreatorId(), true);
                followUser(questions);
            });
        }
    }

    /**
     * Matches on creator id across all loaded rows, so a single follow changes every question by
     * that creator. Rows with a null question or creator id are skipped.
     */
    private void setCreatorIsFollowing(String creatorId, boolean following) {
        for (QuesBoxDto nQuesBoxDto : mDataList) {
            if (nQuesBoxDto.getQuestion() != null && nQuesBoxDto.getQuestion().getCreatorId() != null && nQuesBoxDto.getQuestion().getCreatorId().equals(creatorId)) {
                nQuesBoxDto.getQuestion().setCreatorIsFollowing(following);
            }
        }
    }

    /**
     * 关注用户
     *
     * @param questions 问题对象
     */
    private void followUser(QuesDto questions) {
        // The request names the creator as the associated user and uses the follow action type.
        Map<String, Object> request = new HashMap<>();
        request.put("associateId", questions.getCreatorId());
        request.put("associateType", Constants.ASSOCIATE_USER_TYPE);
        request.put("type", Constants.ACTION_FOLLOW_TYPE);

        // onSuccessful does nothing, so the flag already set stays. onError shows the message,
        // clears the flag for that creator and rebinds every row, which brings back the follow
        // button.
        mModel.post_action(request, new ModelProxy.Response<Map<String, Object>>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.show(e.getMessage());
                setCreatorIsFollowing(questions.getCreatorId(), false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccessful(Map<String, Object> json) {
            }
        });
        //遍历并刷新可视控件
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            // The position check keeps mDataList.get from receiving NO_POSITION for a holder that
            // is being removed.
            if (viewHolder instanceof RecyclerViewHelper.WelranexViewHolder && viewHolder.getAdapterPosition() >= 0) {
                RecyclerViewHelper.WelranexViewHolder itemHolder = (RecyclerViewHelper.WelranexViewHolder) viewHolder;
                QuesDto question = mDataList.get(viewHolder.getAdapterPosition()).getQuestion();
                if (question != null && question.getCreatorId() != null && question.getCreatorId().equals(questions.getCreatorId())) {
                    TextView tv_follow = itemHolder.findView(R.id.tv_follow);
                    tv_follow.setText(getString(R.string.action_following));
                    tv_follow.setEnabled(false);
                    // The hide and the item rebind are posted to run after the loop. The rebind
                    // then sees the flag set to true and keeps the button hidden through
                    // setFollowView.
                    tv_follow.post(() -> {
                        ViewUtils.hideView(tv_follow);
                        adapter.notifyItemChanged(itemHolder.getAdapterPosition());
                    });
                }
            }
        }

    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        // Tapping a row without a question does nothing beyond the base handling.
        QuesDto questions = mDataList.get(position).getQuestion();
        if (questions != null) {
            Router.QuestionRouter.goQuestion(requireActivity(), questions.getId());
        }
    }

    @Override
    public boolean isNeedRefresh(int refreshType) {
        // Only TYPE_FOLLOWING_QUESTION refresh events reload this list.
        if (EventRefreshList.TYPE_FOLLOWING_QUESTION == refreshType) {
            return true;
        }
        return false;
    }


}
