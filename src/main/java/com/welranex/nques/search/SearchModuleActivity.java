/*
 * Runs a search restricted to one result type, read with an optional keyword from the intent in
 * bindView. Each query goes through search(), which stores isRefresh and builds the shared request
 * map. The success and error observers read that flag to tell a first page from a further one and
 * to pick which refresh animation to finish. Pull-to-refresh re-queries the box's text from offset
 * 0, while load-more asks for PAGE_SIZE more from the adapter's item count. The same type code
 * also picks the header icon and the page names sent to the tracker.
 */
package com.welranex.nques.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.welranex.burypoint.BuryPoint;
import com.welranex.core.http.retrofit.exception.NetException;
import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.datamodel.http.dto.search.SearchResultDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.search.adapter.SearchAllTypeAdapter;
import com.welranex.widget.layout.ViewController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索某一指定type的数据界面
 */
public class SearchModuleActivity extends BaseSSActivity {

    /**
     * Scoped to this activity through NewInstanceFactory; its success and error LiveData are
     * observed in onCreate.
     */
    private SearchViewModel mSearchViewModel;

    /**
     * Type code from the searchType extra. It drives the request's Types key, the adapter type,
     * the header icon and the tracked page names.
     */
    private int mSearchType;
    /**
     * Optional keyword from the searchKeyword extra, read once in onCreate to decide whether to
     * search at start.
     */
    private String searchKeyword;
    // 当前是否是刷新操作
    private boolean isRefresh;

    private ViewController mViewController;
    private EditText mSearchBox;
    private SmartRefreshLayout mRefreshLayout;

    private RecyclerView mSearchResultList;
    private SearchAllTypeAdapter searchModuleTypeAdapter;

    /**
     * Created on first use and overwritten by each search; a load-more reads its SkipCount from
     * the adapter at the moment the request is built.
     */
    private Map<String, Object> requestParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(SearchViewModel.class);
        mSearchViewModel.setModel(mModel);
        mSearchViewModel.loadEventsSuccess.observe(this, new Observer<List<SearchResultDto>>() {
            @Override
            public void onChanged(List<SearchResultDto> searchResultDtos) {
                hideSoftInput();
                // The adapter gets the box's text, then the page together with isRefresh and
                // PAGE_SIZE, so it can tell a first page from a further one.
                searchModuleTypeAdapter.setKeyword(mSearchBox.getText().toString());
                searchModuleTypeAdapter.setData(searchResultDtos, isRefresh, Constant.PAGE_SIZE);
                // Pure scroll mode is switched off on every success. It is switched back on only
                // for an empty first page or after a failed first page.
                enablePureScrollMode(false);
                // Only a first page can show the empty view; an empty load-more reply just
                // finishes the load-more animation.
                if (isRefresh) {
                    if (DataUtils.isEmpty(searchResultDtos)) {
                        mViewController.showEmpty(getString(R.string.no_search));
                        enablePureScrollMode(true);
                    } else {
                        mViewController.show();
                    }
                    mRefreshLayout.finishRefresh();
                } else {
                    mRefreshLayout.finishLoadMore();
                }
                // The adapter's isEnableNoMore, read after setData, decides the no-more-data state
                // for first and further pages alike.
                mRefreshLayout.setNoMoreData(searchModuleTypeAdapter.isEnableNoMore());
            }
        });

        mSearchViewModel.loadEventsError.observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                hideSoftInput();
                ToastUtils.show(throwable.getMessage());
                // A failed first page replaces the content with an error view whose retry runs a
                // first-page search on the box's current text. A failed load-more only stops the
                // load-more animation and keeps the items already loaded.
                if (isRefresh) {
                    if (throwable instanceof NetException) {
                        mViewController.networkError(new ViewController.OnRefreshListener() {
                            @Override
                            public void refresh() {
                                search(true, mSearchBox.getText().toString());
                            }
                        });
                    } else {
                        // 服务器请求错误
                        mViewController.serverError(new ViewController.OnRefreshListener() {
                            @Override
                            public void refresh() {
                                search(true, mSearchBox.getText().toString());
                            }
                        });
                    }
                    mViewController.error();
                    mRefreshLayout.finishRefresh();
                } else {
                    mRefreshLayout.finishLoadMore();
                }
                // Pure scroll is enabled after a failed first page, whose error view offers the
                // retry. After a failed load-more, pulling still refreshes or loads more.
                enablePureScrollMode(isRefresh);
            }
        });

        // searchKeyword was read from the intent in bindView. Without it the page waits for input
        // behind its empty view; with it the page fills the box, shows loading and requests the
        // first page.
        if (TextUtils.isEmpty(searchKeyword)) {
            mViewController.showEmpty(getString(R.string.no_search));
            mSearchBox.requestFocus();
        } else {
            mSearchBox.setText(searchKeyword);
            mViewController.load();
            search(true, searchKeyword);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_search_module;
    }

    @Override
    public void bindView() {
        // The type defaults to TYPE_QUESTION when the extra is missing.
        mSearchType = getIntent().getIntExtra("searchType", SearchResultDto.TYPE_QUESTION);
        searchKeyword = getIntent().getStringExtra("searchKeyword");

        ImageView searchTypeIcon = findView(R.id.iv_search_type_icon);
        searchTypeIcon.setImageResource(getTypeIconRes(mSearchType));
        mRefreshLayout = findView(R.id.refresh_layout);
        mViewController = findView(R.id.view_controller);
        mViewController.setErrorIcon(R.drawable.invite_search_empty_icon);
        mViewController.setErrorText(getString(R.string.no_data_available));
        mSearchBox = findView(R.id.et_search);
        mSearchResultList = findView(R.id.rv_search_result_list);
        mSearchResultList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        searchModuleTypeAdapter = new SearchAllTypeAdapter();
        mSearchResultList.setAdapter(searchModuleTypeAdapter);
        searchModuleTypeAdapter.setType(mSearchType);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.iv_back);
        setOnClickEvent(R.id.tv_cancel);

        // Only the search action is handled, and false is always returned. An empty box just
        // clears focus and hides the keyboard; otherwise a first-page search runs behind a loading
        // view. The local searchKeyword shadows the field, which stays unchanged, and no history
        // is saved here.
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKeyword = v.getText().toString();
                    if (TextUtils.isEmpty(searchKeyword)) {
                        mSearchBox.clearFocus();
                        hideSoftInput();
                        return false;
                    } else {
                        mViewController.load(true);
                        search(true, searchKeyword);
                    }
                }
                return false;
            }
        });
        // Both pull actions reuse the box's current text, so editing the box without pressing
        // search changes what the next refresh or load-more asks for.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                search(true, mSearchBox.getText().toString());
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                search(false, mSearchBox.getText().toString());
            }
        });

        searchModuleTypeAdapter.setItemClickListener(new SearchAllTypeAdapter.ItemClickListener() {

            // More has no action on this page.
            @Override
            public void onMoreClick(int searchType) {
            }

            @Override
            public void onQuestionClick(SearchResultDto searchResultDto) {
                Router.QuestionRouter.goQuestion(SearchModuleActivity.this, searchResultDto.getId());
            }

            @Override
            public void onAnswerClick(SearchResultDto searchResultDto) {
                Router.QuestionRouter.goAnswer(SearchModuleActivity.this, searchResultDto.getId());
            }

            @Override
            public void onEventClick(SearchResultDto searchResultDto) {
                // Subtype 1 opens the online meeting page; any other subtype opens the forum page.
                if (searchResultDto.getDocumentSubType() == 1) {
                    Router.OnlineMeetingRouter.goOnlineMeeting(SearchModuleActivity.this, searchResultDto.getId());
                } else {
                    Router.MeetRouter.goForum(SearchModuleActivity.this, searchResultDto.getId());
                }
            }

            @Override
            public void onUserClick(SearchResultDto searchResultDto) {
                Router.UserRouter.goSeeOtherProfile(SearchModuleActivity.this, searchResultDto.getId());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back icon and the cancel text both close the page.
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }

    /**
     * Called from both observers after every reply, on success and on failure.
     */
    private void enablePureScrollMode(boolean enable) {
        mRefreshLayout.setEnablePureScrollMode(enable);
    }

    /**
     * Stores isRefresh before the request, so the observers, which get no page flag of their own,
     * read the mode of this reply.
     */
    private void search(boolean isRefresh, String filer) {
        this.isRefresh = isRefresh;
        mSearchViewModel.search(getRequestParams(isRefresh, filer));
    }

    /**
     * Maps the four known type codes to their small icons; any other code gives 0.
     */
    private int getTypeIconRes(int searType) {
        switch (searType) {
            case SearchResultDto.TYPE_QUESTION:
                return R.drawable.nq_search_type_question_small_icon;
            case SearchResultDto.TYPE_ANSWER:
                return R.drawable.nq_search_type_answer_small_icon;
            case SearchResultDto.TYPE_EVENT:
                return R.drawable.nq_search_type_event_small_icon;
            case SearchResultDto.TYPE_USER:
                return R.drawable.nq_search_type_user_small_icon;
            default:
                return 0;
        }
    }

    /**
     * SkipCount is 0 on refresh and otherwise the adapter's item count, with PAGE_SIZE as the
     * limit. Example: with 15 items loaded, a load-more sends SkipCount 15 and MaxResultCount 15,
     * while a refresh sends SkipCount 0.
     */
    private Map getRequestParams(boolean isRefresh, String filer) {
        if (requestParams == null) {
            requestParams = new HashMap<>(3);
        }
        requestParams.put("Types", mSearchType);
        requestParams.put("Filter", filer);
        requestParams.put("SkipCount", isRefresh ? 0 : searchModuleTypeAdapter.getItemCount());
        requestParams.put("MaxResultCount", Constant.PAGE_SIZE);
        return requestParams;
    }

    @Override
    public void finish() {
        super.finish();
        hideSoftInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (mSearchType) {
            case SearchResultDto.TYPE_QUESTION:
                BuryPoint.trackEnterPage(SearchModuleActivity.class.getName() + "/Question");
                break;
            case SearchResultDto.TYPE_ANSWER:
                BuryPoint.trackEnterPage(SearchModuleActivity.class.getName() + "/Answer");
                break;
            case SearchResultDto.TYPE_EVENT:
                BuryPoint.trackEnterPage(SearchModuleActivity.class.getName() + "/Event");
                break;
            case SearchResultDto.TYPE_USER:
                BuryPoint.trackEnterPage(SearchModuleActivity.class.getName() + "/User");
                break;
        }
    }

    @Override
    protected void onPause() {
        // Uses the same suffixes as onResume, so each entry event has a matching exit event.
        super.onPause();
        switch (mSearchType) {
            case SearchResultDto.TYPE_QUESTION:
                BuryPoint.trackExitPage(SearchModuleActivity.class.getName() + "/Question");
                break;
            case SearchResultDto.TYPE_ANSWER:
                BuryPoint.trackExitPage(SearchModuleActivity.class.getName() + "/Answer");
                break;
            case SearchResultDto.TYPE_EVENT:
                BuryPoint.trackExitPage(SearchModuleActivity.class.getName() + "/Event");
                break;
            case SearchResultDto.TYPE_USER:
                BuryPoint.trackExitPage(SearchModuleActivity.class.getName() + "/User");
                break;
        }
    }
}
