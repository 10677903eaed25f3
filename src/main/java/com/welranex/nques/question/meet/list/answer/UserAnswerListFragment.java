/*
 * Shows the user's answers in the shared list fragment. loadData pages through the view model's
 * answer load, using the current item count as the offset, and each returned page is handed to
 * updateData. Each row shows the author, text, media, view count, relative time and a quote block
 * that opens the answered question. Clicks, edits and deletes act on the answer id. A delete shows
 * a loading indicator and reloads from the first page on success, and onResume also reloads from
 * the first page.
 */
package com.welranex.nques.question.meet.list.answer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.MediaFile;
import com.welranex.core.utils.StringUtils;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerDto;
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

public class UserAnswerListFragment extends BaseListFragment<AnswerDto> {


    public static UserAnswerListFragment newInstance() {
        return new UserAnswerListFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_list_fragment_layout;
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.title_my_answer);
    }

    @Override
    public String getAssistTitle() {
        return null;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void absInitDataObserve() {
        // for answer list
        mViewModel.loadAnswerList.observe(this, answerListDto -> {
            // Only the page's item list is passed on. updateData belongs to the base fragment.
            updateData(answerListDto.getItems());
        });

        // Every delete result of the view model arrives here, and any success hides the loader and
        // reloads page one.
        mViewModel.operationSuccess.observe(this, response -> {
            hideProgressLoading();
            // delete success, reload from the first page
            loadData(true);

            WelranexSuccess2Toast.show(requireContext(), "Delete Success");
        });

        mViewModel.operationFail.observe(this, response -> {
            hideProgressLoading();
            // 处理 删除失败
            ToastUtils.show(getString(R.string.delete_failed));
        });
    }

    @Override
    public int absGetListItemLayout() {
        return R.layout.nq_item_user_answer;
    }

    @Override
    public void absOnBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
        AnswerDto data = mDataList.get(position);

        CircleImageView civ = holder.findView(R.id.civ_head_portrait);
        TextView tvCreateName = holder.findView(R.id.tv_create_name);
        TextView tvCertInfo = holder.findView(R.id.tv_cert_info);
        ImageView ivCertFlag = holder.findView(R.id.iv_cert_flag);
        TextView tvContent = holder.findView(R.id.tv_answer_content);
        MediaLoaderView2 imgs = holder.findView(R.id.rv_img_load);

        TextView tvTraceName = holder.findView(R.id.tv_trace_name);
        ImageView iv_trace = holder.findView(R.id.iv_trace);
        View groupTrace = holder.findView(R.id.group_trace);
        TextView tvUpvoteAnswer = holder.findView(R.id.tv_upvote_answer_count);
        TextView tvFollowCount = holder.findView(R.id.tv_follow);
        TextView tvTime = holder.findView(R.id.tv_time);

        tvContent.setText(data.getPart());
        // Hides the text view when the answer has no text part, so an empty line does not take
        // space.
        if (tvContent.length() == 0) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
        }

        OwnerDto owner = data.getOwner();

        // The anonymous flag is passed through, so the helper decides what identity to show.
        Utils.setOtherHeadPortrait_Name_Certification(getContext(), civ, tvCreateName, tvCertInfo, ivCertFlag, owner, data.isAnonymous());

        // The profile link is attached to the avatar's parent only when both the owner and its id
        // are present.
        if (null != owner && null != owner.getId()) {
            Utils.seeUserProfile((View) civ.getParent(), owner, owner.isCertified(), Utils.getUserHeadPic(owner.getId()));
        }

        List<WatchMediaActivity.MediaRes> mediaResList = getMediaResFromData(data);
        Utils.setImageLoadRecyclerView(imgs, mediaResList);
        // The media grid is hidden when there are no attachments. getMediaResFromData never
        // returns null, which this size check relies on.
        if (mediaResList.size() == 0) {
            imgs.setVisibility(View.GONE);
        } else {
            imgs.setVisibility(View.VISIBLE);
        }

        // The trace group and follow count are hidden on every bind. Despite its id,
        // tvUpvoteAnswer shows the view count, formatted with num_with_view.
        groupTrace.setVisibility(View.GONE);
        tvUpvoteAnswer.setText(FormatUtils.getStringFormatByCount(getContext(), data.getViewCount(), R.string.num_with_view, FormatUtils.formatCount(getContext(),
                data.getViewCount())));
        tvFollowCount.setVisibility(View.GONE);
        tvTime.setText(FormatUtils.formatRelativeTime(data.getCreationTime()));

        // quote
        View groupQuote = holder.findView(R.id.group_quote);
        // The quote views are reset to GONE on every bind because holders are recycled, and a
        // previous row's quote would otherwise stay visible.
        groupQuote.setVisibility(View.GONE);

        ImageView ivQuoteCover = holder.findView(R.id.iv_quote_cover);

        View cover = holder.findView(R.id.group_quote_cover);
        cover.setVisibility(View.GONE);

        // The quote is shown when there is either an embedded question or a bare question id.
        if (null != data.getQues() || !StringUtils.isEmpty(data.getQuestionId())) {
            RemoteFile image = null;
            String quesTitle = "";
            String questionId = null;
            QuesDto ques = data.getQues();
            // The embedded question is preferred and supplies the title, id and first attachment
            // as cover. Otherwise the answer's own questionId and title are used, and no cover is
            // shown.
            if (ques != null) {
                quesTitle = data.getQues().getTitle();
                questionId = data.getQues().getId();
                if (data.getQues().getAttachments() != null && data.getQues().getAttachments().size() > 0) {
                    image = data.getQues().getAttachments().get(0);
                }
            } else if (!StringUtils.isEmpty(data.getQuestionId())) {
                questionId = data.getQuestionId();
                quesTitle = data.getTitle();
            }
            groupQuote.setVisibility(View.VISIBLE);
            TextView tvContentView = holder.findView(R.id.tv_quote_message);
            tvContentView.setText(quesTitle);
            if (image != null) {
                cover.setVisibility(View.VISIBLE);
                GlideSDK.showCornerByUrl(getContext(), ivQuoteCover, image.getUrl(), 8);
            }

            // The listener needs an effectively final copy of the id that was picked above.
            String finalQuestionId = questionId;
            groupQuote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.QuestionRouter.goQuestion(getActivity(), finalQuestionId);
                }
            });
        }
    }

    public List<WatchMediaActivity.MediaRes> getMediaResFromData(AnswerDto dto) {
        // A null answer or a null attachment list yields an empty list, not null.
        if (dto != null && dto.getAttachments() != null) {
            ArrayList<WatchMediaActivity.MediaRes> imaList = new ArrayList<>();
            // 图片为 1，视频为 2，其他按图片处理
            for (RemoteFile attachment : dto.getAttachments()) {
                String url = attachment.getUrl();
                String fileName = attachment.getFileName();
                // A file that is neither an image nor a video is typed as a picture. Only a file
                // recognised as video gets Video_Type.
                int type = MediaFile.isImageFileType(fileName) ? WatchMediaActivity.MediaRes.Picture_Type : MediaFile.isVideoFileType(fileName) ? WatchMediaActivity.MediaRes.Video_Type : WatchMediaActivity.MediaRes.Picture_Type;
                WatchMediaActivity.MediaRes mediaRes = new WatchMediaActivity.MediaRes();
                mediaRes.setRemotePath(url);
                mediaRes.setType(type);
                imaList.add(mediaRes);
            }
            return imaList;
        } else {
            return new ArrayList<>();
        }
    }

    private void setUpvoteQuestionCountAndTimeTextStyle(TextView tvTime, int upvote, int question, String time) {
        Utils.setCountText(tvTime, new String[]{
                        Utils.getCountFormatText(upvote),
                        upvote > 1 ? " Upvotes \u00b7 " : " Upvote \u00b7 ",
                        Utils.getCountFormatText(question),
                        question > 1 ? " Questions" : " Question \u00b7 ",
                        time
                },
                new Object[][]{Utils.getCountSpanStyle(), Utils.getCountSuffixSpanStyle(),
                        Utils.getCountSpanStyle(), Utils.getCountSuffixSpanStyle(), Utils.getCountSuffixSpanStyle()});
    }


    /*****************************
     * Data related methods
     *****************************/
    @Override
    public void loadData(boolean isReload) {
        // The base class handles its reload steps first. For example, with 40 answers already
        // listed a load-more sends SkipCount 40, while a reload sends 0.
        super.loadData(isReload);
        //获取分页获取参数，isReload为true时，相当于下拉从头刷新，为false时，则以列表已拉取过的数据量，作为分页偏移量
        mViewModel.loadAnswerList(isReload ? 0 : DataUtils.getSize(mDataList));
    }

    /*****************************
     * UI interact methods
     *****************************/
    @Override
    public void onItemClick(int i) {
        super.onItemClick(i);

        // Null items are skipped, so a click on an empty slot does nothing.
        AnswerDto item = mDataList.get(i);
        if (null != item) {
            Router.QuestionRouter.goAnswer(requireActivity(), item.getId());
        }
    }

    @Override
    public void onItemEdit(int position) {
        AnswerDto item = mDataList.get(position);
        if (null != item) {
            // The editor receives both the answer id and the answer's title.
            Router.QuestionRouter.goEditAnswer(requireActivity(), item.getId(), item.getTitle());
        }
    }

    @Override
    public void onItemDelete(int position) {
        AnswerDto item = mDataList.get(position);
        if (null != item) {
            // The loader shown here is hidden by whichever operation observer fires next.
            showProgressLoading();
            mViewModel.deleteAnswer(item.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // refresh the answer list
        loadData(true);
    }
}
