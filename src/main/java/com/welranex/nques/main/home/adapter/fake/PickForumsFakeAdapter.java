/*
 * Shows one home-feed row that holds a horizontal list of ad cards, each with a title, start time,
 * count, live badge and cover image, and each opening a destination when tapped. setData stores
 * the items. The first bindView builds the inner list, and later binds only ask it to refresh, so
 * the cards always read whatever list was stored last. Each card's tap reads the item's link and
 * either opens a URL, in the browser or in an in-app web page, or routes by associate type to an
 * in-app screen.
 */
package com.welranex.nques.main.home.adapter.fake;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.MediaFile;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.basic.user.AdsDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.web.CommonH5WebActivity;
import com.welranex.nques.main.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsSingleFakeAdapter;

import java.util.List;

public class PickForumsFakeAdapter extends AbsSingleFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {
    /**
     * Used to inflate views, load images and format counts, and as the Activity that navigation
     * starts from.
     */
    private Context mContext;
    private List<AdsDto.ItemsDto> mAds;
    /**
     * Stays null until the first bindView builds the inner list, and is then reused for every
     * later bind of this row.
     */
    private RecyclerViewHelper.WelranexAdapter mInnerAdapter;

    public PickForumsFakeAdapter(Context context) {
        this.mContext=context;
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        return new RecyclerViewHelper.WelranexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.main_item_home_pick_forums, parent,false));
    }

    @Override
    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int position) {
        RecyclerView recyclerView = holder.findView(R.id.rv_pick);
        // The inner list is set up only once, on the first bind. Later binds only refresh it,
        // which keeps the same adapter and click wiring.
        if (mInnerAdapter == null) {
            mInnerAdapter = RecyclerViewHelper.quickInitRecyclerView(recyclerView,RecyclerView.HORIZONTAL,R.layout.main_item_home_pick_forums_child,
                    new RecyclerViewHelper.Counter() {
                        @Override
                        public int size() {
                            // The counter reads mAds each time it is asked, so a list stored by
                            // setData shows up on the next refresh without rebuilding the adapter.
                            // A null list gives zero cards.
                            return mAds==null?0:mAds.size();
                        }
                    }, 8, 0xFFFFFF, new RecyclerViewHelper.BindViewHolderProxy() {
                        @Override
                        public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                            // position is always below the counter's size, so mAds is non-null
                            // here.
                            AdsDto.ItemsDto dto = mAds.get(position);
                            TextView tvForumName = holder.findView(R.id.tv_forum_name);
                            ImageView ivForumBg = holder.findView(R.id.iv_forum_bg);
                            TextView tvTime = holder.findView(R.id.tv_time);
                            TextView tvMeetLiveStatus = holder.findView(R.id.iv_meet_live_status);
                            TextView tvReadCount = holder.findView(R.id.tv_read_count);
                            TextView tvHot = holder.findView(R.id.tv_hot);
                            // With no display content, every text is reset to empty or zero and
                            // the live badge is hidden, so a recycled card does not keep values
                            // from a previous item.
                            if(dto.getDisplayContent()==null){
                                tvForumName.setText("");
                                tvTime.setText("");
                                tvReadCount.setText(FormatUtils.formatCount(mContext,0));
                                tvHot.setText(FormatUtils.formatCount(mContext,0));
                                tvReadCount.setVisibility(View.GONE);
                                tvMeetLiveStatus.setVisibility(View.GONE);
                            }else {
                                tvForumName.setText(StringUtils.standardPrint(dto.getDisplayContent().getTitle()));
                                tvTime.setText(DateUtils.FORMAT_MMM_DD_HH_MM(DateUtils.PARSE_SERVER_FORMAT_TIME(dto.getDisplayContent().getStartTime())));
                                tvReadCount.setText(FormatUtils.formatCount(mContext,dto.getDisplayContent().getNumber1()));
                                tvHot.setText(FormatUtils.formatCount(mContext,dto.getDisplayContent().getNumber1()));
                                tvReadCount.setVisibility(View.VISIBLE);
                                if (dto.getDisplayContent().isOnline()) {
                                    tvMeetLiveStatus.setVisibility(View.VISIBLE);
                                } else {
                                    tvMeetLiveStatus.setVisibility(View.GONE);
                                }
                            }

                            tvReadCount.setVisibility(View.GONE);

                            // The play overlay is hidden first because holders are recycled. It is
                            // shown again below only for a video cover.
                            holder.findView(R.id.play_video).setVisibility(View.INVISIBLE);

                            // A missing image or an empty URL falls back to the default cover
                            // drawable. Both branches load the image with the same corner value,
                            // 8.
                            if (dto.getImage() == null||StringUtils.isEmpty(dto.getImage().getUrl())) {
                                GlideSDK.showCornerByUrl(mContext,ivForumBg,R.drawable.common_meet_default_cover_bg,8);   //设置默认值
                            }else{
                                GlideSDK.showCornerByUrl(mContext, ivForumBg, dto.getImage().getUrl(),8);
                                if (MediaFile.isVideoFileType(dto.getImage().getFileName())) {
                                    holder.findView(R.id.play_video).setVisibility(View.VISIBLE);
                                }
                            }

                            ViewUtils.setCustomClickListener(holder.itemView, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap on an item without a link does nothing.
                                    if (dto.getLink()==null){
                                        return;
                                    }
                                    // Navigation happens only when the context is an Activity.
                                    // With any other context, the tap is ignored.
                                    if (mContext instanceof Activity) {
                                        Activity activity = (Activity) mContext;
                                        AdsDto.ItemsDto.LinkDto linkDto = dto.getLink();
                                        if(linkDto.isExternal()) {
                                            String link = linkDto.getUrl();
                                            // An external link with an empty URL is ignored.
                                            // Otherwise isOpenExternal decides between the system
                                            // browser and the in-app web page.
                                            if (StringUtils.isEmpty(link)) {
                                                return;
                                            }
                                            if (linkDto.isOpenExternal()) {
                                                Utils.goBrowser(activity, link);
                                            } else {
                                                CommonH5WebActivity.go(activity, link);
                                            }
                                        }else{
                                            // Internal links route by associate type, from 0 to 5,
                                            // to the question, answer, forum, other-user profile,
                                            // online meeting or article-discover screen, each
                                            // given the associate id. Any other type does nothing.
                                            if(linkDto.getAssociateType()==0){
                                                Router.QuestionRouter.goQuestion(activity,linkDto.getAssociateId());
                                            }else  if(linkDto.getAssociateType()==1){
                                                Router.QuestionRouter.goAnswer(activity,linkDto.getAssociateId());
                                            }else  if(linkDto.getAssociateType()==2){
                                                Router.MeetRouter.goForum(activity,linkDto.getAssociateId());
                                            }else  if(linkDto.getAssociateType()==3){
                                                Router.UserRouter.goSeeOtherProfile(activity,linkDto.getAssociateId());
                                            }else  if(linkDto.getAssociateType()==4){
                                                Router.OnlineMeetingRouter.goOnlineMeeting(activity,linkDto.getAssociateId());
                                            }else  if(linkDto.getAssociateType()==5){
                                                Router.MainRouter.goArticleDiscover(activity,linkDto.getAssociateId());
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
        }else {
            // On later binds, only a refresh is requested, so the cards pick up the current mAds.
            mInnerAdapter.notifyDataSetChanged();
        }
    }

    public void setData(List<AdsDto.ItemsDto> ads) {
        // A null or empty list is ignored and the previous list stays. For example,
        // setData(emptyList) after three ads still shows three cards. This method does not refresh
        // anything by itself, so a bind is needed before the change shows.
        if (ads == null||ads.size()==0) {
            return;
        }
        mAds = ads;
    }
}
