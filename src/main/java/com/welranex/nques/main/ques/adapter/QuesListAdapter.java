/*
 * Feeds a RecyclerView with question cards, and puts one extra header row at position 0 when the
 * journal list is non-empty. The header holds its own horizontal, page-snapping list of journals
 * followed by a trailing "more" cell. Because that header exists only while mJournals has items,
 * getItemCount, getItemViewType, onBindViewHolder and getItemValue all shift indices by one in
 * that case. setJournals only swaps the data, so the caller must notify the adapter afterwards.
 * Question rows bind title, excerpt, owner, media, trace, view count, follow button, time and an
 * optional quoted parent link, and report clicks through OnNQuesItemClickListener.
 */
package com.welranex.nques.main.ques.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.MediaFile;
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
import com.welranex.nques.common.datamodel.http.dto.universal.JournalsDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.ui.mediagrid.MediaLoaderView2;
import com.welranex.nques.main.R;
import com.welranex.nques.main.adapter.OnItemClickListener;
import com.welranex.nques.main.ques.PagerSnapHelper2;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

public class QuesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type 0 is the journal header, returned only for position 0 while journals exist; every other
     * row is type 1.
     */
    private static final int NQUES_QUARTERLY_VIEW_TYPE = 0;
    private static final int NQUES_VIEW_TYPE = 1;

    private Context mContext;
    /**
     * Stored by reference from the constructor, so the follow handler's changes to its items land
     * in the caller's list.
     */
    private List<QuesBoxDto> mNQuesList;
    /**
     * Empty means no header row; never null, since setJournals clears and refills this same list.
     */
    private List<JournalsDto.Item> mJournals = new ArrayList<>();

    private OnNQuesItemClickListener mOnNQuesItemClickListener;

    public QuesListAdapter(Context context, List<QuesBoxDto> nQuesList) {
        this.mContext = context;
        this.mNQuesList = nQuesList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the header falls through to the question layout.
        if (viewType == NQUES_QUARTERLY_VIEW_TYPE) {
            return new NForumViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.main_item_home_ques_journal, parent, false)
            );
        }

        return new NQuesViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.main_item_home_nques, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header's inner adapter is built once per holder; on later binds only
        // notifyDataSetChanged runs, so new journal data shows without rebuilding the inner list.
        if (position == 0 && hasJournals()) {
            RecyclerView rVJournal = ((NForumViewHolder) holder).findView(R.id.recyclerView);
            if (rVJournal.getAdapter() == null) {
                RecyclerViewHelper.quickInitRecyclerView(rVJournal, RecyclerView.HORIZONTAL, R.layout.main_item_ques_journal, new RecyclerViewHelper.Counter() {
                    @Override
                    public int size() {
                        // One extra cell for the trailing "more" entry: with 3 journals the inner
                        // list has 4 cells, and index 3 is "more".
                        return mJournals.size() + 1;
                    }
                }, 0, 0,
                        new RecyclerViewHelper.BindViewHolderProxy() {
                            @Override
                            public void onBindView(int bindViewPosition, RecyclerViewHelper.WelranexViewHolder journalHolder) {
                                ImageView ivCover = journalHolder.findView(R.id.iv_cover);
                                TextView tvHot = journalHolder.findView(R.id.tv_hot);
                                TextView tvJournal = journalHolder.findView(R.id.tv_journal);
                                View groupMore = journalHolder.findView(R.id.group_more);
                                View groupJournal = journalHolder.findView(R.id.group_journal);

                                // The last index has no journal behind it, so the method returns
                                // before mJournals.get, which would be out of range there.
                                if (bindViewPosition == mJournals.size()) {
                                    groupMore.setVisibility(View.VISIBLE);
                                    groupJournal.setVisibility(View.GONE);
                                    return;
                                }

                                groupMore.setVisibility(View.GONE);
                                groupJournal.setVisibility(View.VISIBLE);
                                JournalsDto.Item data = mJournals.get(bindViewPosition);
                                tvJournal.setText(data.getTitle());
                                tvHot.setText(FormatUtils.formatCount(mContext, data.getVisitedCount()));
                                // A missing cover still goes through the loader with a null URL,
                                // so every journal cell is loaded by the same call.
                                if (data.getCover() != null) {
                                    GlideSDK.showCornerByUrl(mContext, ivCover, data.getCover().getUrl(), 8);
                                } else {
                                    GlideSDK.showCornerByUrl(mContext, ivCover, null, 8);
                                }
                            }
                        }
                );
                // Attached only in the branch that creates the inner adapter, so it happens once
                // per header holder.
                new PagerSnapHelper2().attachToRecyclerView(rVJournal);
            } else {
                rVJournal.getAdapter().notifyDataSetChanged();
            }

            // Stops the header from falling into the question binding below, which casts the
            // holder to NQuesViewHolder.
            return;
        }

        if (hasJournals()) {
            // Turns the adapter position into a list index: with journals present, adapter
            // position 1 maps to mNQuesList[0].
            position--;
        }

        NQuesViewHolder nQuesViewHolder = (NQuesViewHolder) holder;
        // The click listener captures this shifted list index at bind time, so listeners receive a
        // list index, not an adapter position.
        setOnClickListener(nQuesViewHolder.itemView, mOnNQuesItemClickListener, position);

        ImageView ivScore = nQuesViewHolder.findView(R.id.iv_score);
        TextView tvTitle = nQuesViewHolder.findView(R.id.tv_title);
        CircleImageView headPortrait = nQuesViewHolder.findView(R.id.civ_head_portrait);
        TextView tvCommonName = nQuesViewHolder.findView(R.id.tv_create_name);
        TextView tvCertInfo = nQuesViewHolder.findView(R.id.tv_cert_info);
        ImageView ivCertFlag = nQuesViewHolder.findView(R.id.iv_cert_flag);
        MediaLoaderView2 ivImgLoad = nQuesViewHolder.findView(R.id.rv_img_load);
        TextView tvNQuesContent = nQuesViewHolder.findView(R.id.iv_nques_content);
        TextView tvTraceName = nQuesViewHolder.findView(R.id.tv_trace_name);
        ImageView ivTrace = nQuesViewHolder.findView(R.id.iv_trace);
        TextView tvUpvoteAnswerCount = nQuesViewHolder.findView(R.id.tv_upvote_answer_count);
        TextView tvFollow = nQuesViewHolder.findView(R.id.tv_follow);
        TextView tvTime = nQuesViewHolder.findView(R.id.tv_time);

        QuesBoxDto quesBoxDto = mNQuesList.get(position);
        QuesDto question = quesBoxDto.getQuestion();

        /* QuesDTO */
        String title = question.getTitle();
        String part = question.getPart();

        /* Common Setting */
        tvTitle.setText(title);
        tvNQuesContent.setText(part);

        // Checked on the TextView's text rather than on part, so a null part (shown as empty text)
        // also hides the excerpt.
        if (tvNQuesContent.getText().length() == 0) {
            tvNQuesContent.setVisibility(View.GONE);
        } else {
            tvNQuesContent.setVisibility(View.VISIBLE);
        }

        // The score icon is hidden for every row in this list.
        ivScore.setVisibility(View.GONE);

        /* owner */
        OwnerDto owner = question.getOwner();
        Utils.setOtherHeadPortrait_Name_Certification(mContext,
                headPortrait,
                tvCommonName,
                tvCertInfo,
                ivCertFlag,
                owner, question.isAnonymous());
        // The profile link goes on the head portrait's parent view and is only set up when the
        // owner has an id.
        if (owner != null && owner.getId() != null) {
            View rootView = (View) headPortrait.getParent();
            Utils.seeUserProfile(rootView, owner, owner.isCertified(), Utils.getUserHeadPic(owner.getId()));
        }

        // No owner or no organization clears every compound drawable on the certification text.
        if (owner == null || TextUtils.isEmpty(owner.getOrganization())) {
            tvCertInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }


        // The media list is passed to the grid even when empty; only then is the grid hidden.
        List<WatchMediaActivity.MediaRes> mediaResData = getMediaResFromData(question);
        Utils.setImageLoadRecyclerView(ivImgLoad, mediaResData);
        if (mediaResData.size() == 0) {
            ivImgLoad.setVisibility(View.GONE);
        } else {
            ivImgLoad.setVisibility(View.VISIBLE);
        }

        /* eventLink DTO */
        /* trace */
        Utils.showTrace2(mContext, tvTraceName, ivTrace, quesBoxDto.getEventLink());

        /* view count */
        tvUpvoteAnswerCount.setText(FormatUtils.getStringFormatByCount(mContext,
                question.getViewCount(),
                R.string.num_with_view, FormatUtils.formatCount(mContext, question.getViewCount())));

        // The follow button can show only when the question is not anonymous, a user id is cached,
        // the creator id is non-empty and differs from that cached user id; every other case hides
        // it and clears its text.
        if (!question.isAnonymous() && UserL3Cache.getInstance().getUserId() != null
                && !StringUtils.isEmpty(question.getCreatorId())
                && !question.getCreatorId().equals(UserL3Cache.getInstance().getUserId())) {

            // An already-followed creator gets the following style, but the button stays hidden.
            if (question.isCreatorIsFollowing()) {
                tvFollow.setVisibility(View.GONE);
                tvFollow.setText(mContext.getString(R.string.action_following));
                tvFollow.setTextColor(mContext.getColor(R.color.common_text_support_color));
                tvFollow.setBackgroundTintList(ColorStateList.valueOf(mContext.getColor(R.color.common_default_window_bg_color)));
            } else {
                tvFollow.setVisibility(View.VISIBLE);
                tvFollow.setText(mContext.getString(R.string.action_follow));
                tvFollow.setTextColor(mContext.getColor(R.color.common_theme_color));
                tvFollow.setBackgroundTintList(ColorStateList.valueOf(0x1a3187ff));
                tvFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A negative adapter position means the holder is no longer bound to a
                        // row, so the click is ignored.
                        if (holder.getAdapterPosition() < 0) {
                            return;
                        }

                        // Every question in the list by the same creator is marked as followed
                        // before the listener is told; the rows show it only when they are
                        // rebound, since no notify call happens here. With no listener set, the
                        // click changes nothing.
                        if (mOnNQuesItemClickListener != null) {
                            for (QuesBoxDto item : mNQuesList) {
                                if (item.getQuestion().getCreatorId() != null
                                        && item.getQuestion().getCreatorId().length() != 0
                                        && item.getQuestion().getCreatorId().equals(question.getCreatorId())) {
                                    item.getQuestion().setCreatorIsFollowing(true);
                                }
                            }

                            mOnNQuesItemClickListener.onFollowUser(question);
                        }
                    }
                });
            }
        } else {
            tvFollow.setVisibility(View.GONE);
            tvFollow.setText("");
        }

        /* time */
        tvTime.setText(FormatUtils.formatRelativeTime(question.getCreationTime()));

        /* parent link DTO */
        View groupQuote = nQuesViewHolder.findView(R.id.group_quote);
        // Both quote groups are reset to hidden on every bind because holders are reused between
        // rows.
        groupQuote.setVisibility(View.GONE);
        ImageView ivQuoteCover = nQuesViewHolder.findView(R.id.iv_quote_cover);
        View groupQuoteCover = nQuesViewHolder.findView(R.id.group_quote_cover);
        groupQuoteCover.setVisibility(View.GONE);

        if (quesBoxDto.getParentLink() != null) {
            // When the parent link has no id or points at the same id as the event link, the
            // method returns and the quote stays hidden; this is the last step of binding, so
            // nothing else is skipped.
            if (quesBoxDto.getParentLink() != null && quesBoxDto.getEventLink() != null) {
                if (quesBoxDto.getParentLink().getId() == null
                        || quesBoxDto.getParentLink().getId().equals(quesBoxDto.getEventLink().getId())
                ) {
                    return;
                }
            }

            ParentLinkDto link = quesBoxDto.getParentLink();
            // The quote shows only with a non-empty title, and its cover comes from the first
            // attachment alone.
            if (link.getTitle() != null && link.getTitle().length() > 0) {
                groupQuote.setVisibility(View.VISIBLE);
                TextView tvQuoteMessage = nQuesViewHolder.findView(R.id.tv_quote_message);
                tvQuoteMessage.setText(link.getTitle());

                if (link.getAttachments() != null && link.getAttachments().size() > 0) {
                    groupQuoteCover.setVisibility(View.VISIBLE);
                    RemoteFile remoteFile = link.getAttachments().get(0);
                    GlideSDK.showCornerByUrl(mContext, ivQuoteCover, remoteFile.getUrl(), 8);
                }

                groupQuote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the parent link needs an Activity, so with any other context the
                        // click does nothing.
                        if (mContext instanceof Activity) {
                            Utils.clickParentLink((Activity) mContext, link.getType(), link.getId());
                        }
                    }
                });
            }
        }
    }

    private boolean hasJournals() {
        return !DataUtils.isEmpty(mJournals);
    }

    /**
     * Copies the items into the adapter's own list; a null dto or null items leaves it empty,
     * which removes the header on the next count.
     */
    public void setJournals(JournalsDto dto) {
        mJournals.clear();

        if (dto != null && dto.getItems() != null) {
            mJournals.addAll(dto.getItems());
        }
    }

    /**
     * Takes an adapter position, subtracting one when the header exists; returns null when the
     * question list is null or empty.
     */
    public QuesDto getItemValue(int location) {
        if (mNQuesList == null || mNQuesList.size() == 0) {
            return null;
        }

        if (hasJournals()) {
            return mNQuesList.get(location - 1).getQuestion();
        }

        return mNQuesList.get(location).getQuestion();
    }

    /**
     * Builds one media entry per attachment, typed from the file name; null data or null
     * attachments give a new empty list.
     */
    private List<WatchMediaActivity.MediaRes> getMediaResFromData(QuesDto data) {
        if (data != null && data.getAttachments() != null) {
            final List<WatchMediaActivity.MediaRes> mediaResList = new ArrayList<>();

            for (RemoteFile imgRemoteFile : data.getAttachments()) {
                String remotePath = imgRemoteFile.getUrl();
                String filename = imgRemoteFile.getFileName();
                // Picture is the default, so files that are neither image nor video are treated as
                // images.
                int type = WatchMediaActivity.MediaRes.Picture_Type;

                // The image check runs before the video check, so a name matching both is treated
                // as a picture.
                if (MediaFile.isImageFileType(filename)) {
                    type = WatchMediaActivity.MediaRes.Picture_Type;
                } else if (MediaFile.isVideoFileType(filename)) {
                    type = WatchMediaActivity.MediaRes.Video_Type;
                }

                WatchMediaActivity.MediaRes mediaRes = new WatchMediaActivity.MediaRes();
                mediaRes.setRemotePath(remotePath);
                mediaRes.setType(type);
                mediaResList.add(mediaRes);
            }

            return mediaResList;
        }

        return new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // One extra row for the journal header.
        if (hasJournals()) {
            return mNQuesList.size() + 1;
        }

        return mNQuesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && hasJournals()) {
            return NQUES_QUARTERLY_VIEW_TYPE;
        }

        return NQUES_VIEW_TYPE;
    }

    /**
     * Plain holder; view lookups come from the helper base class via findView.
     */
    public static class NQuesViewHolder extends RecyclerViewHelper.WelranexViewHolder {
        public NQuesViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the journal header row.
     */
    static class NForumViewHolder extends RecyclerViewHelper.WelranexViewHolder {
        public NForumViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Only rows bound after this call pick up the new listener, since click handlers capture the
     * listener at bind time.
     */
    public void setOnNQuesItemClickListener(OnNQuesItemClickListener onNQuesItemClickListener) {
        mOnNQuesItemClickListener = onNQuesItemClickListener;
    }

    /**
     * A null view is ignored; a null listener makes the click a no-op.
     */
    private void setOnClickListener(View view, final OnItemClickListener listener, final int position) {
        if (view == null) {
            return;
        }
        ViewUtils.setCustomClickListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
    }

    /**
     * Adds a follow callback, fired from the follow button with the row's question.
     */
    public interface OnNQuesItemClickListener extends OnItemClickListener {
        void onFollowUser(QuesDto dto);
    }

    public interface OnNForumItemClickListener extends OnItemClickListener {

    }
}
