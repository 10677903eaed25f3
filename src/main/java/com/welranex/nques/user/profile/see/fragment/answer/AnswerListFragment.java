/*
 * Shows the answers a user has posted as a paged list inside a profile screen, built on
 * BaseProfileListFragment. newInstance stores the user id and a load-view height in the arguments,
 * and onActivityCreated reads the id back. loadData asks the view model for a page starting at an
 * offset, and the observer set up in absInitDataObserve hands each page's items to updateData.
 * onBind fills one row per answer; tapping a row opens that answer, and tapping the quoted
 * question opens the question. Page enter and exit events are tracked when the fragment becomes
 * visible or hidden.
 */
package com.welranex.nques.user.profile.see.fragment.answer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.welranex.burypoint.BuryPoint;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.mediagrid.MediaLoaderView2;
import com.welranex.nques.user.R;
import com.welranex.nques.user.profile.see.fragment.BaseProfileListFragment;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.List;

public class AnswerListFragment extends BaseProfileListFragment<AnswerDto> {
    /**
     * Set from the arguments in onActivityCreated and passed with every page request in loadData.
     */
    private String userId;

    public static AnswerListFragment newInstance(String id, int loadViewHeight) {
        AnswerListFragment listFragment = new AnswerListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("userId", id);
        bundle.putInt("loadViewHeight", loadViewHeight);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_common_list_fragment_layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing key gives an empty string; with no arguments at all the field stays null.
        if (bundle != null)
            userId = bundle.getString("userId", "");
    }

    @Override
    public void initView() {
        super.initView();
        // Shown by the shared view controller in place of the list when there is nothing to show.
        mViewController.setErrorText(getString(R.string.no_answer2));
    }

    @Override
    public void absInitDataObserve() {
        mViewModel.loadAnswerList.observe(this, new Observer<AnswerListDto>() {
            @Override
            public void onChanged(AnswerListDto answerListDto) {
                // Each emitted result is handed to the base list through updateData, which decides
                // how it joins the loaded items.
                updateData(answerListDto.getItems());
            }
        });
    }

    @Override
    public int absGetListItemLayout() {
        return R.layout.user_item_question_answer;
    }

    @Override
    public void absOnBindView(int i, RecyclerViewHelper.WelranexViewHolder welranexViewHolder) {
        onBind(welranexViewHolder, i);
    }

    private void onBind(RecyclerViewHelper.WelranexViewHolder holder, int pos) {
        // Every optional section below gets an explicit visibility on each bind, because rows are
        // recycled and would otherwise keep the state of an earlier answer.
        AnswerDto item = mDataList.get(pos);
        CircleImageView civ = holder.findView(R.id.civ_head_portrait);
        TextView tvName = holder.findView(R.id.tv_create_name);
        TextView tvCertInfo = holder.findView(R.id.tv_cert_info);
        ImageView ivCert = holder.findView(R.id.iv_cert_flag);
        TextView tvDesc = holder.findView(R.id.tv_answer_content);
        MediaLoaderView2 mediaView = holder.findView(R.id.rv_img_load);
        TextView tvTrace = holder.findView(R.id.tv_trace_name);
        ImageView ivTrace = holder.findView(R.id.iv_trace);
        View groupTrace = holder.findView(R.id.group_trace);
        TextView tvUpvote = holder.findView(R.id.tv_upvote_answer_count);
        TextView tvFollow = holder.findView(R.id.tv_follow);
        TextView tvTime = holder.findView(R.id.tv_time);

        tvDesc.setText(item.getPart());

        // Checking the length covers both a null and an empty part, since TextView stores null
        // text as empty.
        if (tvDesc.length() == 0)
            tvDesc.setVisibility(View.GONE);
        else
            tvDesc.setVisibility(View.VISIBLE);

        OwnerDto owner = item.getOwner();
        Utils.setOtherHeadPortrait_Name_Certification(getContext(), civ, tvName,
                tvCertInfo, ivCert, owner, item.isAnonymous());
        // The click target is the avatar's parent view. It is wired only when the owner and the
        // owner's id are both present, and cleared otherwise.
        if (owner != null && owner.getId() != null)
            Utils.seeUserProfile((View) civ.getParent(), owner, owner.isCertified(), Utils.getUserHeadPic(owner.getId()));
        else
            Utils.seeNoUserProfile((View) civ.getParent());

        // The grid is loaded with the list before its visibility is chosen; a zero-size list hides
        // it.
        List<WatchMediaActivity.MediaRes> list = getMediaResFromData(item);
        Utils.setImageLoadRecyclerView(mediaView, list);
        if (list.size() == 0)
            mediaView.setVisibility(View.GONE);
        else
            mediaView.setVisibility(View.VISIBLE);

        // The trace group is not used in this list and is hidden on every bind.
        groupTrace.setVisibility(View.GONE);

        // The upvote text view holds the answer's view count here, formatted through FormatUtils
        // with the num_with_view string.
        tvUpvote.setText(FormatUtils.getStringFormatByCount(getContext(),
                item.getViewCount(), R.string.num_with_view,
                FormatUtils.formatCount(getContext(), item.getViewCount())));
        tvFollow.setVisibility(View.GONE);
        tvTime.setText(FormatUtils.formatRelativeTime(item.getCreationTime()));

        // The quote and cover groups start hidden on each bind, so a recycled row never keeps a
        // quote from another answer.
        View groupQuote = holder.findView(R.id.group_quote);
        groupQuote.setVisibility(View.GONE);
        ImageView ivQuoteCover = holder.findView(R.id.iv_quote_cover);
        View groupQuoteCover = holder.findView(R.id.group_quote_cover);
        groupQuoteCover.setVisibility(View.GONE);
        // A quote is shown when the answer either embeds its question or at least carries a
        // non-empty question id.
        if (item.getQues() != null || !StringUtils.isEmpty(item.getQuestionId())) {
            String quesMsg;
            RemoteFile cover = null;
            String qid;
            QuesDto ques = item.getQues();
            // The embedded question wins and supplies the id, the title and the first attachment
            // as cover; for example, a question with three attachments uses only
            // attachments.get(0).
            if (ques != null) {
                qid = ques.getId();
                quesMsg = ques.getTitle();
                if (ques.getAttachments() != null && ques.getAttachments().size() > 0) {
                    cover = ques.getAttachments().get(0);
                }
            } else if (!StringUtils.isEmpty(item.getQuestionId())) {
                qid = item.getQuestionId();
                quesMsg = item.getTitle();
            } else {
                quesMsg = "";
                qid = null;
            }

            groupQuote.setVisibility(View.VISIBLE);
            TextView tv = holder.findView(R.id.tv_quote_message);
            tv.setText(quesMsg);

            // The cover stays hidden unless the embedded question had at least one attachment.
            if (cover != null) {
                groupQuoteCover.setVisibility(View.VISIBLE);
                GlideSDK.showCornerByUrl(getContext(), ivQuoteCover, cover.getUrl(), 8);
            }

            // The listener captures this row's qid and is set again on every bind, so a recycled
            // row opens the right question.
            groupQuote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Router.QuestionRouter.goQuestion(getActivity(), qid);
                }
            });
        }
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // The offset is 0 on refresh and otherwise the number of loaded items; with 20 answers
        // loaded, the next request starts at 20.
        mViewModel.loadAnswerList(isRefresh ? 0 : DataUtils.getSize(mDataList), userId);
    }

    @Override
    public void onItemClick(int pos) {
        super.onItemClick(pos);
        AnswerDto item = mDataList.get(pos);
        // A null entry is skipped instead of being opened.
        if (item != null) {
            Router.QuestionRouter.goAnswer(requireActivity(), item.getId());
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Enter and exit events are both keyed by this class's fully qualified name.
        BuryPoint.trackEnterPage(AnswerListFragment.class.getName());
    }

    @Override
    public void onHidden() {
        super.onHidden();
        BuryPoint.trackExitPage(AnswerListFragment.class.getName());
    }

}
