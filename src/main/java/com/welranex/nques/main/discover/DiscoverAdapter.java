/*
 * Feeds a discover list in which the first row is a hot-topics header and every later row is one
 * article card. The header holds a nested topic list, built on each bind from mTopics, and a
 * refresh button that defers to an OnRefreshHotTopic callback. Article rows are sized from the
 * cover's own aspect ratio so each card keeps its proportions in a two-column width. Callers fill
 * data through setTopics, setArticles and addArticles, and these setters never notify the adapter,
 * so the caller must refresh the list after changing data.
 */
package com.welranex.nques.main.discover;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.device.ScreenInfo;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.datamodel.http.dto.ques.topic.TopicDto;
import com.welranex.nques.common.datamodel.http.dto.universal.ArticleDto;
import com.welranex.nques.common.glide.GlideCornerTransform;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions map as 0 to the header and n to mArticles.get(n - 1), so the article list index is
 * always one less than the adapter position.
 */
public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerViewHelper.WelranexViewHolder> {
    private int mEventCount = 0;
    private int mAnswerCount = 0;
    private int mQuestionCount = 0;
    private Context mContext;
    /**
     * Both lists are owned by the adapter and are only refilled in place, so references handed out
     * by getTopics stay valid across setTopics calls.
     */
    private List<TopicDto> mTopics = new ArrayList<>();
    private List<ArticleDto> mArticles = new ArrayList<>();
    private OnRefreshHotTopic mOnRefreshHotTopic;

    public DiscoverAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerViewHelper.WelranexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 is produced only for position 0 by getItemViewType; every other type
        // inflates the article card.
        if (viewType == 1) {
            return new DiscoverViewHolder(LayoutInflater.from(mContext).inflate(R.layout.main_item_discover_topic, parent, false));
        } else {
            return new DiscoverViewHolder(LayoutInflater.from(mContext).inflate(R.layout.main_item_discover_news, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHelper.WelranexViewHolder holder, int position) {
        // Holders are recycled between positions, so any click listener left over from an earlier
        // article bind is cleared before the row is bound again.
        holder.itemView.setOnClickListener(null);
        if (getItemViewType(position) == 1) {
            // 话题数据
            RecyclerView recyclerView = holder.findView(R.id.rv_topics);
            // The counter wraps the live mTopics list, so the nested list reflects whatever
            // setTopics last stored when it is rebound.
            RecyclerViewHelper.ListCounter listCounter = new RecyclerViewHelper.ListCounter(mTopics);
            // 快速初始化话题列表
            RecyclerViewHelper.quickInitRecyclerView(recyclerView, RecyclerView.VERTICAL, R.layout.main_item_discover_topic_text, listCounter, 8.0F, 0,
                    new RecyclerViewHelper.BindViewHolderProxy() {
                        @Override
                        public void onBindView(int position, @NonNull RecyclerViewHelper.WelranexViewHolder holder) {
                            TextView textView = holder.findView(R.id.text);
                            // The position here is the nested list's own index into mTopics, not
                            // the outer adapter position.
                            textView.setText(mTopics.get(position).getName());
                        }
                    }).setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // 跳转到H5 话题页面
                    TopicDto topicDto = mTopics.get(position);
                    // The topic name is URL-encoded before being appended.
                    Router.MainRouter.goTopicSearchDiscover(mContext, Constants.M_WEB_SERVER_URL + "/topiclist?topics=1&name=" + Uri.encode(topicDto.getName()));
                }
            });

            // Tapping refresh does nothing until a listener is set; the listener is expected to
            // load new topics and rebind the header.
            holder.findView(R.id.refresh_topic).setOnClickListener(v -> {
                if (mOnRefreshHotTopic != null) {
                    mOnRefreshHotTopic.refresh();
                }
            });
        } else {
            // The minus one skips the header row: adapter position 1 shows mArticles.get(0).
            ArticleDto dto = mArticles.get(position - 1);
            ImageView imageView = holder.findView(R.id.iv_discover_bg);
            TextView textView = holder.findView(R.id.tv_discover_name);
            textView.setText(dto.getTitle());

            String cover = "";
            // Without a cover, or with a missing or zero dimension, the scale stays 1.0 and the
            // card is drawn square.
            float scale = 1.0f;
            if (dto.getCover() != null && !StringUtils.isEmpty(dto.getCover().getUrl())) {
                cover = dto.getCover().getUrl();
                int height = dto.getCover().getHeight();
                int width = dto.getCover().getWidth();
                if (width > 0 && height > 0) {
                    // The scale is height over width; a 600 by 400 cover gives 400 / 600 = about
                    // 0.667.
                    scale = height * 1.0f / width;
                }
            }

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Each card gets half the screen width after 20dp padding on each side; on a 1080px
            // screen at density 3 that is (1080 - 60 * 2) / 2 = 480px, and with scale 0.667 the
            // height becomes 320px.
            int width = (ScreenInfo.getScreenWidth(mContext) - ViewUtils.dp2px(mContext, 20.0F) * 2) / 2;
            int height = (int) (width * scale);
            layoutParams.width = width;
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The decode size is forced to the computed card size, and the 8px rounded-corner
            // transform is applied to the loaded bitmap, matching the 8F rounded placeholder
            // background.
            Glide.with(mContext)
                    .load(GlideSDK.imageRealUrl(imageView, cover))
                    .placeholder(ViewUtils.getCommonPlaceHolder(ViewUtils
                            .getRectBgDrawable(ProxyApplication.get(), R.color.common_default_window_bg_color, 8F, 0.0F, 0),
                            imageView.getContext().getDrawable(R.drawable.common_glide_place_holder_icon))) // 占位符也要进行裁剪
                    .apply(RequestOptions.bitmapTransform(new GlideCornerTransform(mContext, 8)))
                    .override(width, height)
                    .into(imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.MainRouter.goArticleDiscover(mContext, dto.getId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With no articles the header row is hidden too, so topics alone never show.
        if (mArticles == null || mArticles.size() == 0) {
            return 0;
        }
        return mArticles.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Stores the count only; nothing in this adapter reads it when binding.
     */
    public void setEventCount(int count) {
        mEventCount = count;
    }

    public void setQACount(int questionCount, int answerCount) {
        mQuestionCount = questionCount;
        mAnswerCount = answerCount;
    }

    /**
     * Copies the given items into the owned list; a null argument makes addAll throw.
     */
    public void setTopics(List<TopicDto> topics) {
        mTopics.clear();
        mTopics.addAll(topics);
    }

    /**
     * Returns the live backing list, so changes made by the caller also change what the header
     * shows.
     */
    public List<TopicDto> getTopics() {
        return mTopics;
    }

    public void setArticles(List<ArticleDto> articles) {
        mArticles.clear();
        mArticles.addAll(articles);
    }

    /**
     * Appends a further page without clearing; calling with already-loaded items would show
     * duplicates.
     */
    public void addArticles(List<ArticleDto> articles) {
        mArticles.addAll(articles);
    }

    /**
     * Counts articles only, excluding the header row, unlike getItemCount.
     */
    public int getItemArticleCount() {
        return mArticles.size();
    }

    private static class DiscoverViewHolder extends RecyclerViewHelper.WelranexViewHolder {

        public DiscoverViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void setOnRefreshHotTopic(OnRefreshHotTopic onRefreshHotTopic) {
        mOnRefreshHotTopic = onRefreshHotTopic;
    }

    public interface OnRefreshHotTopic {
        void refresh();
    }
}
