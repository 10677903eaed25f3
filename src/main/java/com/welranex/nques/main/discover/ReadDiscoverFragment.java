/*
 * Shows a two-column staggered feed of articles with a hot-topic block, supporting pull-to-refresh
 * and load-more paging. lazyLoad requests the first article page and a topic batch and, while the
 * adapter has no articles, fills it from a disk cache keyed by the class name plus "/article"; the
 * topic request falls back on a "/topic" cache in the same way. Only first-page results overwrite
 * those caches. mStartIndexTopic is shared by the adapter's refresh callback and the topic
 * request, so repeated refreshes step through the topic list. The event and Q&A summary methods
 * store counts and rebind adapter position 0.
 */
package com.welranex.nques.main.discover;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.welranex.core.ProxyApplication;
import com.welranex.core.disklrucache.DiskCacheProxy;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.datamodel.http.dto.event.EventSummaryDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesSummaryDto;
import com.welranex.nques.common.datamodel.http.dto.ques.topic.TopicDto;
import com.welranex.nques.common.datamodel.http.dto.ques.topic.TopicListDto;
import com.welranex.nques.common.datamodel.http.dto.universal.ArticleListDto;
import com.welranex.nques.main.R;
import com.welranex.widget.layout.ViewController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读
 */

public class ReadDiscoverFragment extends BaseSSFragment {

    /**
     * Number of articles requested per page, sent as MaxResultCount.
     */
    private static final int PAGE_SIZE = 15;
    private DiscoverAdapter mAdapter;
    private RecyclerView mRvDiscover;
    /**
     * Offset of the next hot-topic batch; it moves forward after each batch and goes back to 0
     * once the end of the list is reached.
     */
    private int mStartIndexTopic = 0;
    private SmartRefreshLayout mRefreshLayout;
    private ViewController mViewController;


    public ReadDiscoverFragment() {
        // Required empty public constructor
    }

    public static ReadDiscoverFragment newInstance() {
        ReadDiscoverFragment fragment = new ReadDiscoverFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_read_discover;
    }

    @Override
    public void initView() {
        mRefreshLayout = getView().findViewById(R.id.refresh_layout);
        mRvDiscover = getView().findViewById(R.id.rv_discover);
        mViewController = getView().findViewById(R.id.view_controller);

        mAdapter = new DiscoverAdapter(requireContext());
        mRvDiscover.setAdapter(mAdapter);
        // With no item animator, the insertions and position-0 rebinds below are applied without
        // animation.
        mRvDiscover.setItemAnimator(null);
        mRvDiscover.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));

        // On the first layout pass, gives the view controller the fragment view's measured height
        // so its loading overlay covers the whole view. The listener removes itself after that one
        // call, even if the height was still 0.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getView().getMeasuredHeight() > 0) {
                    ViewGroup.LayoutParams layoutParams = mViewController.getLayoutParams();
                    layoutParams.height = getView().getMeasuredHeight();
                    mViewController.setLayoutParams(layoutParams);
                }
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getDiscoversFromServer(true);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getDiscoversFromServer(false);
            }
        });
        mAdapter.setOnRefreshHotTopic(new DiscoverAdapter.OnRefreshHotTopic() {
            @Override
            public void refresh() {
                // Requests the batch at the current offset, so each tap shows the next set of
                // topics.
                getHotTopicsFromServer(mStartIndexTopic);
            }
        });
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        getDiscoversFromServer(true);
        getHotTopicsFromServer(mStartIndexTopic);
        // The cached first page is used only when no articles are shown yet, so it never replaces
        // live data.
        if (mAdapter.getItemArticleCount() == 0) {
            String json = DiskCacheProxy.getInstance(ProxyApplication.get()).readStringCache(ReadDiscoverFragment.class.getName() + "/article");
            // A missing or empty cache entry is skipped.
            if (json != null && json.length() > 0) {
                ArticleListDto articleListDto = new Gson().fromJson(json, ArticleListDto.class);
                if (articleListDto != null) {
                    mAdapter.setArticles(articleListDto.getItems());
                }
            }
        }
    }

    /**
     * refresh=true asks for the first page and replaces the list; refresh=false skips the articles
     * already loaded, e.g. 30 loaded gives SkipCount 30 and MaxResultCount 15, which is items 31
     * to 45.
     */
    public void getDiscoversFromServer(boolean refresh) {

        Map<String, Object> parameters = new HashMap<>();
        if (refresh) {
            parameters.put("SkipCount", 0);
        } else {
            parameters.put("SkipCount", mAdapter.getItemArticleCount());
        }
        parameters.put("MaxResultCount", PAGE_SIZE);

        // The full loading overlay appears only when the list is empty; otherwise the refresh
        // layout's own indicator is enough.
        if (mAdapter.getItemArticleCount() == 0) {
            mViewController.load();
        }

        mModel.get_articles(parameters, new ModelProxy.Response<ArticleListDto>() {

            @Override
            public void onSuccessful(ArticleListDto articleListDto) {
                mViewController.show();
                if (refresh) {
                    // Only first-page results are cached, so the cache always holds the latest
                    // first page.
                    DiskCacheProxy.getInstance(ProxyApplication.get()).writeCache(ReadDiscoverFragment.class.getName() + "/article", new Gson().toJson(articleListDto));
                    mAdapter.setArticles(articleListDto.getItems());
                    mRefreshLayout.finishRefresh();
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The start position is the item count taken before the new articles are
                    // appended.
                    mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(), articleListDto.getItems().size());
                    mAdapter.addArticles(articleListDto.getItems());
                    mRefreshLayout.finishLoadMore();
                }
                // Load-more stops once the loaded count reaches the server total: 45 of 45 sets
                // no-more-data, while 30 of 45 clears it again, for example after a refresh.
                if (mAdapter.getItemArticleCount() >= articleListDto.getTotalCount()) {
                    mRefreshLayout.setNoMoreData(true);
                } else {
                    mRefreshLayout.setNoMoreData(false);
                }
            }

            @Override
            public void onError(Throwable error) {
                // Stops whichever indicator matches the request and hides the overlay; the
                // articles already shown are kept.
                if (refresh) {
                    mRefreshLayout.finishRefresh();
                } else {
                    mRefreshLayout.finishLoadMore();
                }
                mViewController.show();
            }
        });
    }

    public void getHotTopicsFromServer(int startIndex) {

        // When the adapter has no topics yet, the cached list is shown while the network request
        // runs.
        if (mAdapter.getTopics() == null || mAdapter.getTopics().size() == 0) {
            String json = DiskCacheProxy.getInstance(ProxyApplication.get()).readStringCache(ReadDiscoverFragment.class.getName() + "/topic");
            if (json != null && json.length() > 0) {
                TopicListDto topicListDto = new Gson().fromJson(json, TopicListDto.class);
                if (topicListDto != null) {
                    mAdapter.setTopics(topicListDto.getItems());
                }
            }
        }

        mModel.get_hot_topic(startIndex,
                new ModelProxy.Response<TopicListDto>() {

                    @Override
                    public void onSuccessful(TopicListDto topicListDto) {
                        // Only the batch from offset 0 is cached, so the cached topics always
                        // start at the beginning of the list.
                        if (startIndex == 0) {
                            DiskCacheProxy.getInstance(ProxyApplication.get()).writeCache(ReadDiscoverFragment.class.getName() + "/topic", new Gson().toJson(topicListDto));
                        }
                        List<TopicDto> items = topicListDto.getItems();
                        // Wraps the offset when this batch reaches the total: with total 20,
                        // startIndex 10 and 10 items, 20 <= 20 resets it to 0; with 5 items, 20 <=
                        // 15 fails and the offset grows by 5.
                        if (topicListDto.getTotalCount() <= startIndex + items.size()) {
                            mStartIndexTopic = 0;
                        } else {
                            mStartIndexTopic += items.size();
                        }
                        mAdapter.setTopics(items);
                        // The topics are shown in the item at position 0, so only that item is
                        // rebound.
                        mAdapter.notifyItemChanged(0);
                    }

                    // A failure leaves the shown topics and the offset unchanged.
                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    public void getEventSummaryFromServer() {
        mModel.get_activity_summary(
                new ModelProxy.Response<EventSummaryDto>() {

                    @Override
                    public void onSuccessful(EventSummaryDto eventSummaryDto) {
                        // The event count is also shown in position 0, so that item is rebound
                        // after setting it.
                        mAdapter.setEventCount(eventSummaryDto.getTotalCount());
                        mAdapter.notifyItemChanged(0);
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    public void getQASummaryFromServer() {
        mModel.get_question_summary(new ModelProxy.Response<QuesSummaryDto>() {
            @Override
            public void onSuccessful(QuesSummaryDto quesSummaryDto) {
                // Both counts are passed to the adapter together, question count first.
                int answerCount = quesSummaryDto.getAnswerCount();
                int quesCount = quesSummaryDto.getQuestionCount();
                mAdapter.setQACount(quesCount, answerCount);
                mAdapter.notifyItemChanged(0);
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
