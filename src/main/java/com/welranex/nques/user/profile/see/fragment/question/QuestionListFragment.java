/*
 * Lists a user's questions as cards in a paged profile list. newInstance stores the user id in the
 * arguments, and onActivityCreated reads it back. loadData asks the view model for a page at an
 * offset, and the observer passes each returned page's items to updateData. onBind fills one card
 * from a QuesBoxDto: owner header, text, media grid, trace line, view count, age and an optional
 * quote of the parent link. Item clicks open the question, and visibility changes report page
 * enter and exit.
 */
package com.welranex.nques.user.profile.see.fragment.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.welranex.burypoint.BuryPoint;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.ParentLinkDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.mediagrid.MediaLoaderView2;
import com.welranex.nques.user.R;
import com.welranex.nques.user.profile.see.fragment.BaseProfileListFragment;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.List;

public class QuestionListFragment extends BaseProfileListFragment<QuesBoxDto> {

    /**
     * Filled in onActivityCreated, set to an empty string when the argument is missing, and passed
     * to every list request.
     */
    private String userId;

    /**
     * Only userId is read back in this class; loadViewHeight is not read here.
     */
    public static QuestionListFragment newInstance(String userId, int loadViewHeight) {
        QuestionListFragment fragment = new QuestionListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putInt("loadViewHeight", loadViewHeight);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_common_list_fragment_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null)
            userId = getArguments().getString("userId", "");
    }

    @Override
    public void initView() {
        super.initView();
        // Text the list's view controller shows when there are no questions.
        mViewController.setErrorText(getString(R.string.no_question));
    }

    @Override
    public void absInitDataObserve() {
        // Bound to this fragment's lifecycle; each emitted page passes its items to updateData.
        mViewModel.loadQuestionList.observe(this, new Observer<QuesBoxListDto>() {
            @Override
            public void onChanged(QuesBoxListDto listDto) {
                updateData(listDto.getItems());
            }
        });
    }

    @Override
    public int absGetListItemLayout() {
        return R.layout.user_item_home_nques;
    }

    @Override
    public void absOnBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
        onBind(holder, position);
    }

    /**
     * Every view's state is set on each bind, including the elements it hides, so a view bound
     * again for another position keeps nothing from its previous item.
     */
    private void onBind(RecyclerViewHelper.WelranexViewHolder holder, int position) {
        final QuesBoxDto quesBoxDto = mDataList.get(position);
        final QuesDto quesDto = quesBoxDto.getQuestion();
        ImageView iv_score = holder.findView(R.id.iv_score);
        TextView tv_title = holder.findView(R.id.tv_title);
        CircleImageView iv_head_portrait = holder.findView(R.id.civ_head_portrait);
        TextView tv_create_name = holder.findView(R.id.tv_create_name);
        TextView tv_cert_info = holder.findView(R.id.tv_cert_info);
        ImageView iv_cert_flag = holder.findView(R.id.iv_cert_flag);
        MediaLoaderView2 rv_img_load = holder.findView(R.id.rv_img_load);
        TextView tv_nques_content = holder.findView(R.id.iv_nques_content);
        TextView tv_trace_name = holder.findView(R.id.tv_trace_name);
        ImageView iv_trace = holder.findView(R.id.iv_trace);
        TextView tv_upvote_answer_count = holder.findView(R.id.tv_upvote_answer_count);
        TextView tv_time = holder.findView(R.id.tv_time);
        TextView tv_follow = holder.findView(R.id.tv_follow);
        String title = quesDto.getTitle();
        String content = quesDto.getPart();
        tv_title.setText(title);
        tv_nques_content.setText(content);
        // Checks the TextView's text rather than the string, so a null part also hides the body,
        // since TextView shows null as empty.
        if (tv_nques_content.getText().length() == 0)
            tv_nques_content.setVisibility(View.GONE);
        else
            tv_nques_content.setVisibility(View.VISIBLE);
        iv_score.setVisibility(View.GONE);
        //用户头像
        final OwnerDto ownerDto = quesDto.getOwner();
        Utils.setOtherHeadPortrait_Name_Certification(requireContext(), iv_head_portrait, tv_create_name,
                tv_cert_info, iv_cert_flag, ownerDto, quesDto.isAnonymous());
        // An owner with an id makes the header's parent open that profile; with no owner or no id,
        // the parent gets seeNoUserProfile instead.
        if (ownerDto != null && ownerDto.getId() != null) {
            Utils.seeUserProfile((View) iv_head_portrait.getParent(), ownerDto, ownerDto.isCertified(), Utils.getUserHeadPic(ownerDto.getId()));
        } else {
            Utils.seeNoUserProfile((View) iv_head_portrait.getParent());
        }
        // Clears the certification drawable when there is no owner or the owner has no
        // organisation.
        if (ownerDto == null || TextUtils.isEmpty(ownerDto.getOrganization())) {
            tv_cert_info.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        //图片
        final List<WatchMediaActivity.MediaRes> mediaResList = getMediaResFromData(quesDto);
        Utils.setImageLoadRecyclerView(rv_img_load, mediaResList);
        // An empty media list hides the grid instead of leaving a blank area.
        if (mediaResList.size() == 0)
            rv_img_load.setVisibility(View.GONE);
        else
            rv_img_load.setVisibility(View.VISIBLE);
        Utils.showTrace2(requireContext(), tv_trace_name, iv_trace, quesBoxDto.getEventLink());
        // The view count is passed twice: as the count that selects the string form and as the
        // formatted number shown in it.
        tv_upvote_answer_count.setText(FormatUtils.getStringFormatByCount(getContext(), quesDto.getViewCount(),
                R.string.num_with_view, FormatUtils.formatCount(getContext(), quesDto.getViewCount())));
        tv_follow.setVisibility(View.GONE);
        tv_time.setText(FormatUtils.formatRelativeTime(quesDto.getCreationTime()));

        // The quote group and its cover start hidden on every bind, and they are shown only if the
        // parent-link checks below pass.
        final View group_quote = holder.findView(R.id.group_quote);
        group_quote.setVisibility(View.GONE);
        ImageView iv_quote_cover = holder.findView(R.id.iv_quote_cover);
        View group_quote_cover = holder.findView(R.id.group_quote_cover);
        group_quote_cover.setVisibility(View.GONE);
        if (quesBoxDto.getParentLink() != null) {
            // The quote shows when there is no event link, or when the parent id is non-null and
            // differs from the event id. With parent id "a" and event id "a", the quote stays
            // hidden.
            if (quesBoxDto.getParentLink() == null || quesBoxDto.getEventLink() == null ||
                    (quesBoxDto.getParentLink().getId() != null &&
                            !quesBoxDto.getParentLink().getId().equals(quesBoxDto.getEventLink().getId()))) {
                final ParentLinkDto link = quesBoxDto.getParentLink();
                // A parent link without a title shows nothing, even when it passes the id check.
                if (link.getTitle() != null && link.getTitle().length() > 0) {
                    group_quote.setVisibility(View.VISIBLE);
                    TextView tv_quote_message = holder.findView(R.id.tv_quote_message);
                    tv_quote_message.setText(link.getTitle());
                    if (link.getAttachments() != null && link.getAttachments().size() > 0) {
                        group_quote_cover.setVisibility(View.VISIBLE);
                        // The cover uses only the first attachment's URL and is drawn with a
                        // corner value of 8.
                        GlideSDK.showCornerByUrl(getContext(), iv_quote_cover, link.getAttachments().get(0).getUrl(), 8);
                    }
                    // link is final, so this listener opens the parent captured in this bind, by
                    // its type and id.
                    group_quote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.clickParentLink(getActivity(), link.getType(), link.getId());
                        }
                    });
                }
            }
        }
    }

    @Override
    public void loadData(boolean refresh) {
        super.loadData(refresh);
        // A refresh starts from offset 0. Otherwise the offset is the number of items already
        // loaded, so with 20 items the next request starts at 20.
        mViewModel.loadQuestionList(refresh ? 0 : DataUtils.getSize(mDataList), userId);
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        // Items without a question do nothing when clicked.
        final QuesDto quesDto = mDataList.get(position).getQuestion();
        if (quesDto != null)
            Router.QuestionRouter.goQuestion(requireActivity(), quesDto.getId());
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Enter and exit are both tracked under the class name, so each visible period is reported
        // as a matching pair.
        BuryPoint.trackEnterPage(QuestionListFragment.class.getName());
    }

    @Override
    public void onHidden() {
        super.onHidden();
        BuryPoint.trackExitPage(QuestionListFragment.class.getName());
    }

    /**
     * Builds a four-part label (count, unit, count, unit), with each part paired by index with a
     * span style. A count of 0 or 1 picks the singular unit, so counts 1 and 3 give " Upvote · "
     * and " Answers".
     */
    private void setUpvoteAnswerCountTextStyle(TextView tv_upvote_answer_count, int upvoteCount, int answerCount) {
        Utils.setCountText(tv_upvote_answer_count,
                new String[]{
                        Utils.getCountFormatText(upvoteCount),
                        upvoteCount <= 1 ? " Upvote · " : " Upvotes · ",
                        Utils.getCountFormatText(answerCount),
                        answerCount <= 1 ? " Answer" : " Answers"
                },
                new Object[][]{
                        Utils.getCountSpanStyle(),
                        Utils.getCountSuffixSpanStyle(),
                        Utils.getCountSpanStyle(),
                        Utils.getCountSuffixSpanStyle()
                });
    }

}
