/*
 * Renders a list of question cards as one section of a parent RecyclerView adapter, backed by a
 * caller-owned list of QuesBoxDto that bindView reads by position. Each bind fills in the title,
 * excerpt, author, attachments, trace link, view count, follow button and time, and hides views
 * whose data is empty. insert, removeById and editById change that shared list in place without
 * notifying the parent, so the caller must refresh the rows afterwards. A follow click marks every
 * question by the same creator in the list before it reports to the listener.
 */
package com.welranex.nques.common.fakeadapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.MediaFile;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.R;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.ui.mediagrid.MediaLoaderView2;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommonQuesListFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {

    /**
     * Held by reference, not copied, so changes made by the caller and by this adapter are seen by
     * both.
     */
    private List<QuesBoxDto> mQuesList;
    private OnNQuesItemClickListener mOnNQuesItemClickListener;
    private Context mContext;

    public CommonQuesListFakeAdapter(Context context, List<QuesBoxDto> quesList) {
        mContext = context;
        mQuesList = quesList;
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        return new RecyclerViewHelper.WelranexViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.nq_item_question_ques, parent, false));
    }

    @Override
    public int getCount() {
        return mQuesList.size();
    }

    @Override
    public void bindView(final RecyclerViewHelper.WelranexViewHolder holder, final int position) {

        QuesBoxDto quesBoxDto = mQuesList.get(position);

        ImageView ivScore = holder.findView(R.id.iv_score);
        TextView tvTitle = holder.findView(R.id.tv_title);
        CircleImageView headImg = holder.findView(R.id.civ_head_portrait);
        TextView tvName = holder.findView(R.id.tv_create_name);
        TextView tvCert = holder.findView(R.id.tv_cert_info);
        ImageView ivCertificate = holder.findView(R.id.iv_cert_flag);
        TextView tvPart = holder.findView(R.id.iv_nques_content);
        MediaLoaderView2 imgRv = holder.findView(R.id.rv_img_load);
        TextView tvTraceTitle = holder.findView(R.id.tv_trace_name);
        ImageView ivTrace = holder.findView(R.id.iv_trace);
        TextView tvUpvoteAnswerCount = holder.findView(R.id.tv_upvote_answer_count);
        TextView tvFollow = holder.findView(R.id.tv_follow);
        TextView tvTime = holder.findView(R.id.tv_time);

        QuesDto quesDto = quesBoxDto.getQuestion();
        String title = quesDto.getTitle();
        String part = quesDto.getPart();
        tvTitle.setText(title);
        tvPart.setText(part);
        // Checks the text the view now holds rather than part itself, so a null excerpt, which
        // TextView shows as empty, also hides the view.
        if (tvPart.getText().length() == 0) {
            tvPart.setVisibility(View.GONE);
        } else {
            tvPart.setVisibility(View.VISIBLE);
        }
        ivScore.setVisibility(View.GONE);

        OwnerDto ownerDto = quesDto.getOwner();
        Utils.setOtherHeadPortrait_Name_Certification(mContext, headImg, tvName, tvCert, ivCertificate, ownerDto, quesDto.isAnonymous());
        // Profile navigation is attached to the avatar's parent view only when the owner and its
        // id are present; otherwise no handler is set from here.
        if (ownerDto != null && ownerDto.getId() != null) {
            Utils.seeUserProfile((View) headImg.getParent(), ownerDto, ownerDto.isCertified(), Utils.getUserHeadPic(ownerDto.getId()));
        }
        // An empty attachment list hides the media grid; for example, a question with two image
        // files yields two entries and the grid is shown.
        List<WatchMediaActivity.MediaRes> mediaResList = getMediaResFromData(quesDto);
        Utils.setImageLoadRecyclerView(imgRv, mediaResList);
        if (mediaResList.size() == 0) {
            imgRv.setVisibility(View.GONE);
        } else {
            imgRv.setVisibility(View.VISIBLE);
        }

        Utils.showTrace2(mContext, tvTraceTitle, ivTrace, quesBoxDto.getEventLink());

        // Passes the raw view count together with its formatted text for the num_with_view string.
        tvUpvoteAnswerCount.setText(FormatUtils.getStringFormatByCount(mContext, quesDto.getViewCount(), R.string.num_with_view,
                FormatUtils.formatCount(mContext, quesDto.getViewCount())));

        // Reports the position given to this bind call, and only if a listener was set.
        ViewUtils.setCustomClickListener(holder.itemView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });

        // Follow is offered only for a named creator other than the signed-in user. Anonymous
        // questions, no signed-in user, an empty creator id or the user's own question all fall to
        // the else branch and hide the button.
        if (!quesDto.isAnonymous() && UserL3Cache.getInstance().getUserId() != null && !StringUtils.isEmpty(quesDto.getCreatorId()) &&
                !quesDto.getCreatorId().equals(UserL3Cache.getInstance().getUserId())) {
            // A creator who is already followed gets the following style, but the button stays
            // hidden.
            if (quesDto.isCreatorIsFollowing()) {
                tvFollow.setVisibility(View.GONE);
                tvFollow.setText(mContext.getString(R.string.action_following));
                tvFollow.setTextColor(mContext.getColor(R.color.common_text_support_color));
                tvFollow.setBackgroundTintList(ColorStateList.valueOf(mContext.getColor(R.color.common_default_window_bg_color)));
            } else {
                tvFollow.setVisibility(View.VISIBLE);
                tvFollow.setText(mContext.getString(R.string.action_follow));
                tvFollow.setTextColor(mContext.getColor(R.color.common_theme_color));
                tvFollow.setBackgroundTintList(ColorStateList.valueOf(0x1A3187FF));
                tvFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A negative adapter position means the holder is no longer tied to a row,
                        // so the click is ignored.
                        if (holder.getAdapterPosition() < 0) {
                            return;
                        }
                        if (mOnNQuesItemClickListener != null) {
                            // Marks every question by the same creator. For example, three rows
                            // from one author all switch to following, so each one's button is
                            // hidden on its next bind; this handler does not redraw them itself.
                            for (QuesBoxDto quesBoxDto : mQuesList) {
                                if (quesDto.getCreatorId().equals(quesBoxDto.getQuestion().getCreatorId())) {
                                    quesBoxDto.getQuestion().setCreatorIsFollowing(true);
                                }
                            }
                            mOnNQuesItemClickListener.onFollowUser(quesDto);
                        }
                    }
                });
            }
        } else {
            tvFollow.setVisibility(View.GONE);
            tvFollow.setText("");
        }
        // 显示创建时间
        tvTime.setText(FormatUtils.formatRelativeTime(quesDto.getCreationTime()));
        // The quote block in the shared layout is not used by this list, so it is always hidden.
        holder.findView(R.id.group_quote).setVisibility(View.GONE);
    }

    /**
     * Builds one media entry per attachment, in list order. Null data or a null attachment list
     * gives an empty list.
     */
    private List<WatchMediaActivity.MediaRes> getMediaResFromData(QuesDto data) {
        if (data == null || data.getAttachments() == null) return new ArrayList<>();

        List<WatchMediaActivity.MediaRes> mediaResList = new ArrayList<>();
        List<RemoteFile> fileList = data.getAttachments();
        for (RemoteFile file : fileList) {
            String url = file.getUrl();
            // Type 1 is the default, so a file that is neither image nor video, such as one with
            // an unknown extension, is treated like an image; only video names get type 2.
            int type = 1;
            String name = file.getFileName();
            if (MediaFile.isImageFileType(name)) {
                type = 1;
            } else if (MediaFile.isVideoFileType(name)) {
                type = 2;
            }
            WatchMediaActivity.MediaRes mediaRes = new WatchMediaActivity.MediaRes();
            mediaRes.setRemotePath(url);
            mediaRes.setType(type);
            mediaResList.add(mediaRes);
        }
        return mediaResList;
    }

    /**
     * Builds four text pieces with matching spans: count, suffix, count, suffix. An upvoteCount of
     * 1 uses " Upvote · " while 2 uses " Upvotes · "; a count of 0 also takes the singular form.
     */
    private void setUpvoteAnswerCountTextStyle(TextView tv, int upvoteCount, int answerCount) {
        String[] texts = new String[]{Utils.getCountFormatText(upvoteCount), upvoteCount <= 1 ? " Upvote \u00b7 " : " Upvotes \u00b7 ",
                Utils.getCountFormatText(answerCount), answerCount <= 1 ? " Answer" : " Answers"};
        Object[][] spans = new Object[][]{Utils.getCountSpanStyle(), Utils.getCountSuffixSpanStyle(),
                Utils.getCountSpanStyle(), Utils.getCountSuffixSpanStyle()};
        Utils.setCountText(tv, texts, spans);
    }

    public void setOnNQuesItemClickListener(OnNQuesItemClickListener onNQuesItemClickListener) {
        mOnNQuesItemClickListener = onNQuesItemClickListener;
    }

    /**
     * Only follow clicks use this listener, through setOnNQuesItemClickListener. Row clicks go to
     * the base class listener, which that setter does not assign.
     */
    public interface OnNQuesItemClickListener extends AbsFakeAdapter.OnItemClickListener {
        void onFollowUser(QuesDto quesDto);
    }

    /**
     * Wraps the question with no trace at the given index, which must lie within 0..size. No
     * parent notification is sent.
     */
    public void insert(int position, QuesDto quesDto) {
        QuesBoxDto quesBoxDto = new QuesBoxDto();
        quesBoxDto.setQuestion(quesDto);
        quesBoxDto.setTrace(null);
        mQuesList.add(position, quesBoxDto);
    }

    /**
     * Removes every entry whose question id equals qid, so duplicates all go. The iterator's
     * remove keeps the loop valid while the list shrinks, and null ids never match.
     */
    public void removeById(String qid) {
        Iterator<QuesBoxDto> it = mQuesList.iterator();
        while (it.hasNext()) {
            QuesDto quesDto = it.next().getQuestion();
            if (quesDto.getId() != null && quesDto.getId().equals(qid)) {
                it.remove();
            }
        }
    }

    /**
     * Replaces the question of the first matching entry only, keeping its box and trace; an
     * unknown qid changes nothing.
     */
    public void editById(String qid, QuesDto quesDto) {
        QuesBoxDto quesBoxDto = null;
        for (int i = 0; i < mQuesList.size(); i++) {
            if (mQuesList.get(i).getQuestion().getId() != null && mQuesList.get(i).getQuestion().getId().equals(qid)) {
                quesBoxDto = mQuesList.get(i);
                break;
            }
        }
        if (quesBoxDto != null) quesBoxDto.setQuestion(quesDto);
    }

    /**
     * Returns null for a missing or empty list; otherwise position must be a valid index.
     */
    public QuesDto getItemValue(int position) {
        if (mQuesList == null || mQuesList.size() == 0) {
            return null;
        } else {
            return mQuesList.get(position).getQuestion();
        }
    }
}
