/*
 * Lists the user's own questions, each wrapped in a box that carries the question plus its event
 * and parent links, loaded in pages through the shared list view model. loadData asks for a page
 * by offset, and the loadQuestionList LiveData passes only the response's items to updateData.
 * absOnBindView fills the author block, the media grid, the trace, the view count, the time and an
 * optional quote of the parent item. Because holders are recycled, it resets the optional views on
 * every bind. Delete, edit, create and row taps route through the view model or the router, and
 * onResume reloads from the start.
 */
package com.welranex.nques.question.meet.list.question;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.MediaFile;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.ParentLinkDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.mediagrid.MediaLoaderView2;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.list.BaseListFragment;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.toast.WelranexSuccess2Toast;

import java.util.ArrayList;
import java.util.List;

public class UserQuestionListFragment extends BaseListFragment<QuesBoxDto> {

    public static UserQuestionListFragment newInstance() {
        return new UserQuestionListFragment();
    }

    @Override
    public String getAssistTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_list_fragment_layout;
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.title_my_question);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void absInitDataObserve() {
        mViewModel.loadQuestionList.observe(this, data -> {
            // The question response is a wrapper, so only its item list reaches updateData.
            updateData(data.getItems());
        });
        mViewModel.operationSuccess.observe(this,data->{
            hideProgressLoading();
            // After a successful delete the list reloads from offset 0 before the success toast
            // shows.
            loadData(true);
            WelranexSuccess2Toast.show(requireContext(), "Delete Success");
        });
        mViewModel.operationFail.observe(this,data->{
            hideProgressLoading();
            ToastUtils.show(getText(R.string.delete_failed));
        });
    }

    @Override
    public int absGetListItemLayout() {
        return R.layout.nq_item_user_question;
    }

    @Override
    public void absOnBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
        QuesBoxDto quesBoxDto = mDataList.get(position);
        // The box can hold a null question, but the binding here uses it without a check.
        QuesDto item = quesBoxDto.getQuestion();
        ImageView scoreIcon = holder.findView(R.id.iv_score);
        TextView tv_nques_title = holder.findView(R.id.tv_title);
        CircleImageView createHeadIv = holder.findView(R.id.civ_head_portrait);
        TextView createNameTv = holder.findView(R.id.tv_create_name);
        final TextView roleTv = holder.findView(R.id.tv_cert_info);
        final ImageView ivCertFlag = holder.findView(R.id.iv_cert_flag);
        final MediaLoaderView2 miv_img_load = holder.findView(R.id.rv_img_load);
        final TextView iv_nques_content = holder.findView(R.id.iv_nques_content);
        TextView forumTv  = holder.findView(R.id.tv_trace_name);
        ImageView ivTrace  = holder.findView(R.id.iv_trace);
        TextView tvUpvoteAnswerCount = holder.findView(R.id.tv_upvote_answer_count);
        TextView tvTime = holder.findView(R.id.tv_time);
        TextView tvFollow = holder.findView(R.id.tv_follow);

        String question = item.getTitle();
        String content = item.getPart();
        tv_nques_title.setText(question);
        iv_nques_content.setText(content);
        // The check reads the displayed text rather than the part string, so a null part and an
        // empty part both hide the content view.
        if (iv_nques_content.getText().length() == 0) {
            iv_nques_content.setVisibility(View.GONE);
        } else {
            iv_nques_content.setVisibility(View.VISIBLE);
        }

        // The score icon and the follow label are forced hidden on every bind, so this list never
        // shows them.
        scoreIcon.setVisibility(View.GONE);
        OwnerDto user = item.getOwner();
        Utils.setOtherHeadPortrait_Name_Certification(requireContext(), createHeadIv, createNameTv,
                roleTv, ivCertFlag, user, item.isAnonymous());

        // The profile link is attached to the avatar's parent view, and only when the owner and
        // its id exist.
        if (user != null && user.getId() != null) {
            Utils.seeUserProfile((View) createHeadIv.getParent(), user, user.isCertified(),
                    Utils.getUserHeadPic(user.getId()));
        }
        // With no owner or no organization, the cert info text loses its compound drawables, which
        // clears any icon a recycled row left there.
        if (user == null || TextUtils.isEmpty(user.getOrganization())) {
            roleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        List<WatchMediaActivity.MediaRes> dataList = getMediaResFromData(item);
        // The grid is filled even when the list is empty; only its visibility depends on the size.
        Utils.setImageLoadRecyclerView(miv_img_load, dataList);
        if(dataList.size() ==0){
            miv_img_load.setVisibility(View.GONE);
        }else {
            miv_img_load.setVisibility(View.VISIBLE);
        }
        Utils.showTrace2(requireContext(), forumTv, ivTrace, quesBoxDto.getEventLink());
        // The view count picks its string from the count, and that formatted count also fills the
        // string's placeholder.
        tvUpvoteAnswerCount.setText(FormatUtils.getStringFormatByCount(getContext(), item.getViewCount(),
                R.string.num_with_view, FormatUtils.formatCount(getContext(), item.getViewCount())));
        tvFollow.setVisibility(View.GONE);
        tvTime.setText(FormatUtils.formatRelativeTime(item.getCreationTime()));

        // The quote block and its cover are hidden first on every bind, so a reused row never
        // shows a stale quote.
        View quoteLayout = holder.findView(R.id.group_quote);
        quoteLayout.setVisibility(View.GONE);
        ImageView ivQuoteCover = holder.findView(R.id.iv_quote_cover);
        View quoteCoverLayout = holder.findView(R.id.group_quote_cover);
        quoteCoverLayout.setVisibility(View.GONE);
        if (quesBoxDto.getParentLink() != null) {
            // no quote when the parent link is missing an id or points at the same event
            if (!(quesBoxDto.getParentLink() != null && quesBoxDto.getEventLink() != null && (quesBoxDto.getParentLink().getId() == null
                    || quesBoxDto.getParentLink().getId().equals(quesBoxDto.getEventLink().getId())))) {
                // Reached when the event link is null, or when the parent id is set and differs
                // from the event id. For example, parent id a with event id b shows the quote,
                // while a with a hides it.
                ParentLinkDto parentLink = quesBoxDto.getParentLink();
                // A parent link with a null or empty title shows no quote, even if it has
                // attachments.
                if (parentLink.getTitle() != null && parentLink.getTitle().length() > 0) {
                    quoteLayout.setVisibility(View.VISIBLE);
                    TextView tvQuoteMessage = holder.findView(R.id.tv_quote_message);
                    tvQuoteMessage.setText(parentLink.getTitle());
                    if (parentLink.getAttachments() != null &&parentLink.getAttachments().size() > 0) {
                        quoteCoverLayout.setVisibility(View.VISIBLE);
                        // Only the first parent attachment becomes the quote cover, with a corner
                        // radius of 8.
                        GlideSDK.showCornerByUrl(getContext(),ivQuoteCover,parentLink.getAttachments().get(0).getUrl(),8);
                    }
                    // A new listener is set on each bind and captures this row's parent link, so
                    // the click uses its type and id.
                    quoteLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.clickParentLink(getActivity(),parentLink.getType(),parentLink.getId());
                        }
                    });
                }
            }
        }
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // Unlike the forum lists, the question request takes only the offset: 0 on refresh,
        // otherwise the count already held.
        mViewModel.loadQuestionList(isRefresh?0:DataUtils.getSize(mDataList));
    }

    @Override
    public void onItemClick(int pos) {
        super.onItemClick(pos);
        // Only the inner question is null-checked; the box from mDataList is dereferenced
        // directly.
        QuesDto item = mDataList.get(pos).getQuestion();
        if (item != null) {
            Router.QuestionRouter.goQuestion(requireActivity(), item.getId());
        }
    }

    @Override
    public void onItemEdit(int position) {
        QuesDto item = mDataList.get(position).getQuestion();
        if (item != null) {
            Router.QuestionRouter.goEditQuestion(requireActivity(), REQUEST_CODE_EDIT, item.getId());
        }
    }

    @Override
    public void onItemDelete(int position) {
        final QuesDto question = mDataList.get(position).getQuestion();
        if (question != null) {
            showProgressLoading();
            mViewModel.deleteQuestion(question.getId());
        }
    }

    @Override
    public void onCreateClick() {
        Router.QuestionRouter.goCreateQuestion(requireActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        loadData(true);
    }

    /**
     * Maps the question's attachments to viewer entries in order, giving an empty list when the
     * question or its attachments are null.
     */
    private List<WatchMediaActivity.MediaRes> getMediaResFromData(QuesDto curNquesDto) {
        if (curNquesDto == null || curNquesDto.getAttachments() == null) {
            return new ArrayList<>();
        }
        ArrayList<WatchMediaActivity.MediaRes> tempList = new ArrayList<>();
        for (RemoteFile item : curNquesDto.getAttachments()) {
            String url = item.getUrl();
            String fileName = item.getFileName();
            // 1 = image, 2 = video
            int type = WatchMediaActivity.MediaRes.Picture_Type;
            // The file name decides the type, and a name that matches neither check keeps the
            // picture type set above.
            if (MediaFile.isImageFileType(fileName)) {
                type = WatchMediaActivity.MediaRes.Picture_Type;
            } else if (MediaFile.isVideoFileType(fileName)) {
                type = WatchMediaActivity.MediaRes.Video_Type;
            }
            WatchMediaActivity.MediaRes res = new WatchMediaActivity.MediaRes();
            res.setRemotePath(url);
            res.setType(type);
            tempList.add(res);
        }
        return tempList;
    }

    /**
     * Builds a four-part count line with alternating number and suffix spans. A count above 1
     * takes the plural suffix, so 0 or 1 give Upvote or Answer and 3 gives Upvotes or Answers.
     */
    private void setUpvoteAnswerCountTextStyle(TextView tvUpvoteAnswerCount, int upvoteCount, int answerCount) {
        Utils.setCountText(tvUpvoteAnswerCount, new String[]{
                        Utils.getCountFormatText(upvoteCount),
                        upvoteCount > 1 ? " Upvotes · " : " Upvote · ",
                        Utils.getCountFormatText(answerCount),
                        answerCount > 1 ? " Answers" : " Answer"},
                new Object[][]{Utils.getCountSpanStyle(), Utils.getCountSuffixSpanStyle(),
                        Utils.getCountSpanStyle(), Utils.getCountSuffixSpanStyle()});
    }
}
