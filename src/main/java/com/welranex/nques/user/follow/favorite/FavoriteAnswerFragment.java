/*
 * Lists the answers returned by loadFollowFavoriteAnswerList with isFavorite false, paging by
 * passing the current list size as the skip count. Each row shows the author, the text, media, the
 * view count, a relative time, an optional quote of the related question and a follow button.
 * Tapping a row opens the answer, and tapping the quote opens the question. Following an author is
 * optimistic: every loaded answer by that creator is flagged as followed and the visible buttons
 * change before the request returns. A failure clears the flags and rebinds the whole list.
 */
package com.welranex.nques.user.follow.favorite;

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

public class FavoriteAnswerFragment extends BaseFollowListFragment<AnswerDto> {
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
        // A refresh starts at skip 0. Otherwise the number of answers already held is the offset,
        // so 40 loaded answers request the third page of 20.
        mViewModel.loadFollowFavoriteAnswerList(false, isRefresh ? 0 : DataUtils.getSize(mDataList));
    }

    @Override
    public void absInitDataObserve() {
        mViewModel.followFavoriteAnswerList.observe(this, new Observer<List<AnswerDto>>() {
            @Override
            public void onChanged(List<AnswerDto> data) {
                updateData(data);
            }
        });
    }

    @Override
    public void absOnBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
        onBind(holder, position);
    }

    private void onBind(RecyclerViewHelper.WelranexViewHolder holder, int position){
        AnswerDto answerDto = mDataList.get(position);
        //回答者头像
        CircleImageView civ_head_portrait = holder.findView(R.id.civ_head_portrait);
        //回答者姓名
        TextView tv_create_name = holder.findView(R.id.tv_create_name);
        //回答者认证情况
        TextView tv_cert_info = holder.findView(R.id.tv_cert_info);
        //回答者认证标志
        ImageView iv_cert_flag = holder.findView(R.id.iv_cert_flag);
        //回答内容
        TextView tv_answer_content = holder.findView(R.id.tv_answer_content);
        //回答附加图片
        MediaLoaderView2 rv_img_load = holder.findView(R.id.rv_img_load);
        //溯源消息内容
        TextView tv_trace_name = holder.findView(R.id.tv_trace_name);
        //溯源消息图标
        ImageView iv_trace = holder.findView(R.id.iv_trace);
        //溯源消息
        View ll_trace = holder.findView(R.id.group_trace);
        //回答的浏览数
        TextView tv_upvote_answer_count = holder.findView(R.id.tv_upvote_answer_count);
        //关注按钮
        TextView tv_follow = holder.findView(R.id.tv_follow);
        //创建于
        TextView tv_time = holder.findView(R.id.tv_time);

        tv_answer_content.setText(answerDto.getPart());
        // Checks the length after setText, so a null or empty part hides the text view.
        if(tv_answer_content.length() == 0){
            tv_answer_content.setVisibility(View.GONE);
        }else{
            tv_answer_content.setVisibility(View.VISIBLE);
        }

        OwnerDto owner = answerDto.getOwner();
        Utils.setOtherHeadPortrait_Name_Certification(getContext(), civ_head_portrait, tv_create_name, tv_cert_info, iv_cert_flag,
                owner, answerDto.isAnonymous());
        // Only an author with an id gets a profile link. The click target is the avatar's parent
        // view, not the avatar itself.
        if(owner != null && owner.getId() != null){
            Utils.seeUserProfile((View) civ_head_portrait.getParent(), owner, owner.isCertified(), Utils.getUserHeadPic(owner.getId()));
        } else {
            Utils.seeNoUserProfile((View) civ_head_portrait.getParent());
        }

        List<WatchMediaActivity.MediaRes> mediaItems = getMediaResFromData(answerDto);
        Utils.setImageLoadRecyclerView(rv_img_load, mediaItems);
        if(mediaItems.size() == 0){
            rv_img_load.setVisibility(View.GONE);
        }else{
            rv_img_load.setVisibility(View.VISIBLE);
        }

        // Hidden on every bind, because this list never fills the trace row.
        ll_trace.setVisibility(View.GONE);

        String viewCount = FormatUtils.formatCount(getContext(), answerDto.getViewCount());
        // The count is passed both as the raw number and as the text from formatCount.
        tv_upvote_answer_count.setText(FormatUtils.getStringFormatByCount(getContext(), answerDto.getViewCount(), R.string.num_with_view, viewCount));
        String timeStr = FormatUtils.formatRelativeTime(answerDto.getCreationTime());
        tv_time.setText(timeStr);

        //关联到的问题
        View group_quote = holder.findView(R.id.group_quote);
        // The quote and its cover are reset to hidden before each bind, so a recycled holder does
        // not keep the previous row's question.
        group_quote.setVisibility(View.GONE);
        ImageView iv_quote_cover = holder.findView(R.id.iv_quote_cover);
        View group_quote_cover = holder.findView(R.id.group_quote_cover);
        group_quote_cover.setVisibility(View.GONE);
        // Prefers the embedded question, which also supplies a cover from its first attachment.
        // With only a questionId, the answer's own title is shown and there is no cover.
        if(answerDto.getQues() != null || !StringUtils.isEmpty(answerDto.getQuestionId())){
            QuesDto quesDto = answerDto.getQues();
            String qid = null;
            String title = "";
            RemoteFile cover = null;
            if(quesDto != null){
                quesDto = answerDto.getQues();
                qid = quesDto.getId();
                title = quesDto.getTitle();
                if(quesDto.getAttachments() != null && quesDto.getAttachments().size() > 0){
                    cover = quesDto.getAttachments().get(0);
                }
            }else if(!StringUtils.isEmpty(answerDto.getQuestionId())){
                qid = answerDto.getQuestionId();
                title = answerDto.getTitle();
            }
            group_quote.setVisibility(View.VISIBLE);
            TextView tv_quote_message = holder.findView(R.id.tv_quote_message);
            tv_quote_message.setText(title);
            if(cover != null){
                group_quote_cover.setVisibility(View.VISIBLE);
                GlideSDK.showCornerByUrl(getContext(), iv_quote_cover, cover.getUrl(), 8);
            }
            // Copied into an effectively final local so the anonymous listener can capture it,
            // because qid is assigned in more than one branch.
            String qid2 = qid;
            group_quote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.QuestionRouter.goQuestion(getActivity(),qid2);
                }
            });

        }

        setFollowView(getContext(), holder, tv_follow, answerDto);

    }

    private void setFollowView(Context context, RecyclerView.ViewHolder holder, TextView tv_follow, AnswerDto answerDto){
        //匿名、未登录或本人的回答不显示关注按钮，已关注时也隐藏
        if(answerDto.isAnonymous()
                || UserL3Cache.getInstance().getUserId() == null
                || StringUtils.isEmpty(answerDto.getCreatorId())
                || answerDto.getCreatorId().equals(UserL3Cache.getInstance().getUserId())){
            tv_follow.setVisibility(View.GONE);
            tv_follow.setText("");
        }else{
            // An already-followed creator also hides the button. Its text and colours are still
            // set to the following style.
            if(answerDto.isCreatorIsFollowing()){
                tv_follow.setVisibility(View.GONE);
                tv_follow.setText(context.getString(R.string.action_following));
                tv_follow.setTextColor(context.getColor(R.color.common_text_support_color));
                tv_follow.setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.common_default_window_bg_color)));
            }else{
                tv_follow.setVisibility(View.VISIBLE);
                tv_follow.setEnabled(true);
                tv_follow.setText(context.getString(R.string.action_follow));
                tv_follow.setTextColor(context.getColor(R.color.common_theme_color));
                tv_follow.setBackgroundTintList(ColorStateList.valueOf(439453695));
                tv_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A negative adapter position means the holder is no longer bound to an
                        // item, so the tap is ignored.
                        if(holder.getAdapterPosition() < 0){
                            return;
                        }
                        // Flags are set before the request, so rows rebound while it is running
                        // already show the author as followed.
                        setCreatorIsFollowing(answerDto.getCreatorId(), true);
                        followUser(answerDto);
                    }
                });
            }
        }
    }

    /**
     * Sets the flag on every answer by that creator.
     */
    private void setCreatorIsFollowing(String creatorId, boolean following){
        // Null creator ids never match, so answers without a creator are left unchanged.
        for (AnswerDto answer : mDataList) {
            if(answer.getCreatorId() != null && answer.getCreatorId().equals(creatorId)){
                answer.setCreatorIsFollowing(following);
            }
        }
    }

    /**
     * The UI is updated without waiting for the response. On failure a toast appears, and the
     * following flags set by the caller are cleared again.
     */
    private void followUser(AnswerDto answerDto){
        // Builds a fresh map rather than using the ViewModel's shared loadDataParams, and sends
        // the request through this fragment's mModel.
        Map<String,Object> param = new HashMap<>();
        param.put("associateId", answerDto.getCreatorId());
        param.put("associateType", Constants.ASSOCIATE_USER_TYPE);
        param.put("type", Constants.ACTION_FOLLOW_TYPE);
        mModel.post_action(param, new ModelProxy.Response<Map<String, Object>>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.show(e.getMessage());
                setCreatorIsFollowing(answerDto.getCreatorId(), false);
                // Rebinds every row, because any number of answers by that creator may have been
                // flagged.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccessful(Map<String, Object> data) {
            }
        });
        //刷新所有相关回答item
        for (int i=0; i<recyclerView.getChildCount(); i++){
            // Only views currently attached to the RecyclerView are changed here. Rows off screen
            // pick up the flag when they are bound later.
            View childAt = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(childAt);
            // Skips holders without a bound position, which would otherwise make mDataList.get
            // fail.
            if(childViewHolder instanceof RecyclerViewHelper.WelranexViewHolder && childViewHolder.getAdapterPosition() >= 0){
                RecyclerViewHelper.WelranexViewHolder welranexViewHolder = (RecyclerViewHelper.WelranexViewHolder) childViewHolder;
                AnswerDto answer = mDataList.get(childViewHolder.getAdapterPosition());
                if(answer.getCreatorId() != null && answer.getCreatorId().equals(answerDto.getCreatorId())){
                    TextView tv_follow = welranexViewHolder.findView(R.id.tv_follow);
                    // Shows following and disables the button at once, so a second tap cannot send
                    // another request.
                    tv_follow.setText(getString(R.string.action_following));
                    tv_follow.setEnabled(false);
                    // Posted to the view's queue, so it runs after the current click handling. The
                    // rebind then keeps the button hidden, because setFollowView now finds the
                    // creator flagged as followed.
                    tv_follow.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.hideView(tv_follow);
                            adapter.notifyItemChanged(welranexViewHolder.getAdapterPosition());
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        // The position must lie inside mDataList, and a null entry opens nothing.
        AnswerDto dto = mDataList.get(position);
        if(dto != null){
            Router.QuestionRouter.goAnswer(requireActivity(),dto.getId());
        }
    }

    @Override
    public boolean isNeedRefresh(int refreshType) {
        // Reloads only on the favorite-answer refresh type.
        return EventRefreshList.TYPE_FAVORITE_ANSWER == refreshType;
    }
}
