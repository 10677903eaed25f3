/*
 * Binds a list of answers to rows of the answer item layout, as one section inside a parent
 * adapter that hosts several fake adapters. The list given to the constructor is kept by
 * reference, so insert, removeById and editById change it in place, and the caller's list with it.
 * None of these methods tells the parent to refresh. bindView fills each row from its AnswerDto:
 * text, author header, attachments converted by getMediaResFromData, view count, relative time and
 * a follow button. Following an author sets the flag on every answer by that author and passes the
 * answer to OnAnswerItemClickListener.
 */
package com.welranex.nques.question.detail.adapter.fake;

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
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerDto;
import com.welranex.nques.common.ui.mediagrid.MediaLoaderView2;
import com.welranex.nques.question.R;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeParentAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuesAnswerListFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {

    private Context mContext;
    /**
     * Shared with the constructor's caller; getCount calls size() on it directly, so it must not
     * be null.
     */
    private List<AnswerDto> mAnswerList;
    private OnAnswerItemClickListener mOnAnswerItemClickListener;

    public QuesAnswerListFakeAdapter(Context context, List<AnswerDto> answerList) {
        this.mContext = context;
        this.mAnswerList = answerList;
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        return new RecyclerViewHelper.WelranexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nq_item_user_answer, parent, false));
    }

    @Override
    public int getCount() {
        return mAnswerList.size();
    }

    /**
     * Returns the first position of this adapter's range as reported by the parent's
     * getItemFakeAdapterViewTypeRange. Throws if the adapter has no parent or the parent has no
     * range for it.
     */
    public int getStartIndex() {

        if(mParent == null){
            throw new RuntimeException("Can't notifySelf because this fakeAdapter not attach one real parent adapter.");
        }
        AbsFakeParentAdapter.FakeAdapterViewTypeRange range = mParent.getItemFakeAdapterViewTypeRange(this);
        if(range == null)
            throw new RuntimeException("Can't find this fake adapter in parent");
        return range.getStart();
    }

    @Override
    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, final int position) {
        // position indexes mAnswerList directly, so it is counted from 0 within this section, not
        // within the parent.
        final AnswerDto answer = mAnswerList.get(position);
        //头像
        CircleImageView civ_head_portrait = holder.findView(R.id.civ_head_portrait);
        //昵称
        TextView tv_create_name = holder.findView(R.id.tv_create_name);
        TextView tv_cert_info = holder.findView(R.id.tv_cert_info);
        ImageView iv_cert_flag = holder.findView(R.id.iv_cert_flag);
        //回答文字
        TextView tv_answer_content = holder.findView(R.id.tv_answer_content);
        //回答图片
        MediaLoaderView2 rv_img_load = holder.findView(R.id.rv_img_load);
        //视频轨迹名称
        TextView tv_trace_name = holder.findView(R.id.tv_trace_name);
        //轨迹标识
        ImageView iv_trace = holder.findView(R.id.iv_trace);
        View group_trace = holder.findView(R.id.group_trace);
        //浏览
        TextView tv_upvote_answer_count = holder.findView(R.id.tv_upvote_answer_count);
        TextView tv_follow = holder.findView(R.id.tv_follow);
        TextView tvTime = holder.findView(R.id.tv_time);

        //文字描述
        tv_answer_content.setText(answer.getPart());
        // Checked after setText, so a null part and an empty part both hide the text view.
        if(tv_answer_content.length() == 0){
            tv_answer_content.setVisibility(View.GONE);
        }else{
            tv_answer_content.setVisibility(View.VISIBLE);
        }

        //用户昵称，头像
        OwnerDto creator = answer.getOwner();
        Utils.setOtherHeadPortrait_Name_Certification(mContext,civ_head_portrait, tv_create_name, tv_cert_info, iv_cert_flag,creator, answer.isAnonymous());

        //查看个人资料
        if(creator != null) {
            if (creator.getId() != null){
                Utils.seeUserProfile((View) civ_head_portrait.getParent(), creator, creator.isCertified(), Utils.getUserHeadPic(creator.getId()));
            }
        }
        //回答图片展示
        List<WatchMediaActivity.MediaRes> imgDataList = getMediaResFromData(answer);
        Utils.setImageLoadRecyclerView(rv_img_load,imgDataList);
        if(imgDataList.size() == 0){
            rv_img_load.setVisibility(View.GONE);
        }else{
            rv_img_load.setVisibility(View.VISIBLE);
        }

        //轨迹没有
        group_trace.setVisibility(View.GONE);

        //浏览量
        tv_upvote_answer_count.setText(FormatUtils.getStringFormatByCount(mContext, answer.getViewCount(), R.string.num_with_view, FormatUtils.formatCount(mContext, answer.getViewCount())));

        // The click reports the position captured at bind time to the inherited item click
        // listener, not the holder's current adapter position.
        ViewUtils.setCustomClickListener(holder.itemView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mOnItemClickListener) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });

        holder.findView(R.id.group_quote).setVisibility(View.GONE);

        // The follow button can appear only when all of these hold: the answer is not anonymous, a
        // current user id is cached, the answer has a creator id, and that creator is not the
        // current user. In every other case the button is hidden and its text cleared.
        if (!answer.isAnonymous() && UserL3Cache.getInstance().getUserId() != null && !StringUtils.isEmpty(answer.getCreatorId()) && !answer.getCreatorId().equals(UserL3Cache.getInstance().getUserId())) {
            // An author already followed gets no button; the following text and colours are still
            // applied to the hidden view.
            if (answer.isCreatorIsFollowing()) {
                tv_follow.setVisibility(View.GONE);
                tv_follow.setText(mContext.getString(R.string.action_following));
                tv_follow.setTextColor(mContext.getColor(R.color.common_text_support_color));
                tv_follow.setBackgroundTintList(ColorStateList.valueOf(mContext.getColor(R.color.common_default_window_bg_color)));
            } else {
                tv_follow.setVisibility(View.VISIBLE);
                tv_follow.setText(mContext.getString(R.string.action_follow));
                tv_follow.setTextColor(mContext.getColor(R.color.common_theme_color));
                tv_follow.setBackgroundTintList(ColorStateList.valueOf(0x1A3187FF));
                tv_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is negative once the holder is no longer bound, so a
                        // tap on a stale row is dropped.
                        if (holder.getAdapterPosition() < 0) return;
                        if (mOnAnswerItemClickListener != null) {
                            // Marks every answer by the same creator as followed, so their rows
                            // hide the button on their next bind; this handler itself rebinds no
                            // row.
                            for (AnswerDto answerDto : mAnswerList) {
                                if (answerDto.getCreatorId() != null && answerDto.getCreatorId().equals(answer.getCreatorId())) {
                                    answerDto.setCreatorIsFollowing(true);
                                }
                            }
                            mOnAnswerItemClickListener.onFollowUser(answer);
                        }
                    }
                });
            }
        } else {
            tv_follow.setVisibility(View.GONE);
            tv_follow.setText("");
        }


        tvTime.setText(FormatUtils.formatRelativeTime(answer.getCreationTime()));
    }

    /**
     * Converts an answer's attachments, in order, into MediaRes items that use each file's URL as
     * the remote path. A null answer or a null attachment list gives an empty list, never null.
     */
    public List<WatchMediaActivity.MediaRes> getMediaResFromData(AnswerDto answerDto){
        if(answerDto != null && answerDto.getAttachments() != null){
            List<WatchMediaActivity.MediaRes> imgDataList = new ArrayList<>();
            List<RemoteFile> attachmentsDto = answerDto.getAttachments();
            for (RemoteFile attachmentDto : attachmentsDto) {
                String imgUrl = attachmentDto.getUrl();
                String fileName = attachmentDto.getFileName();
                //非视频文件按图片处理
                int mediaType = WatchMediaActivity.MediaRes.Picture_Type;
                if (MediaFile.isImageFileType(fileName)){
                    mediaType = WatchMediaActivity.MediaRes.Picture_Type;
                }else if (MediaFile.isVideoFileType(fileName)){
                    mediaType = WatchMediaActivity.MediaRes.Video_Type;
                }
                WatchMediaActivity.MediaRes mediaRes = new WatchMediaActivity.MediaRes();
                mediaRes.setRemotePath(imgUrl);
                mediaRes.setType(mediaType);
                imgDataList.add(mediaRes);
            }
            return imgDataList;
        }else{
            return new ArrayList<>();
        }
    }

    //-----------------对外方法---------------------------------//

    //添加一条回答列表
    public void insert(int position, AnswerDto answerDto){
        // Later answers shift up by one; position must be between 0 and size, or List.add throws
        // IndexOutOfBoundsException.
        mAnswerList.add(position,answerDto);
    }

    //删除一条回答
    public void removeById(String id){
        // Removes through the iterator so the list can change while it is walked; every answer
        // with a matching id is removed, not only the first.
        Iterator<AnswerDto> iterator = mAnswerList.iterator();
        while (iterator.hasNext()){
            AnswerDto answerDto = iterator.next();
            if (answerDto.getId() != null && answerDto.getId().equals(id)){
                iterator.remove();
            }
        }
    }

    //更新一条回答
    public void editById(String answerId,AnswerDto answerDto){
        // Replaces only the first answer whose id matches; if none matches, the list is left
        // unchanged.
        int index = -1;
        for (int i = 0; i < mAnswerList.size(); i++) {
            if (mAnswerList.get(i).getId().equals(answerId)){
                index = i;
                break;
            }
        }
        if (index != -1){
            mAnswerList.set(index,answerDto);
        }
    }

    //获取对应Item的Value
    public AnswerDto getItemValue(int position){
        // Returns null for an empty list; on a non-empty list, a position outside 0 to size-1
        // still throws from List.get.
        if (mAnswerList == null || mAnswerList.size() == 0){
            return null;
        }
        return mAnswerList.get(position);
    }

    public interface OnAnswerItemClickListener{

        void onFollowUser(AnswerDto answer);
    }

    public void setOnAnswerItemClickListener(OnAnswerItemClickListener onAnswerItemClickListener){
        mOnAnswerItemClickListener = onAnswerItemClickListener;
    }

}
