/*
 * Runs the combined search screen. A query comes from typing, from the intent's hot-keyword hint,
 * or from a keyword the view model emits. It goes through getRequestParams into
 * SearchViewModel.search, and the view model's success and error LiveData then choose what is
 * shown: the result list, the no-result recommendation container with its empty view, or the start
 * view that comes back when the box is emptied. One request map is reused, so the retry buttons on
 * the error views resend whatever query was built last. The isEmptyShow flag, kept by showEmpty,
 * lets the cancel button tell whether to close the page or only reset it. Module entries and each
 * result group's More action open SearchModuleActivity with a type code and, when present, the
 * keyword.
 */
package com.welranex.nques.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.welranex.burypoint.BuryPoint;
import com.welranex.core.http.retrofit.exception.NetException;
import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.datamodel.http.dto.search.SearchResultDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.search.adapter.SearchAllTypeAdapter;
import com.welranex.nques.search.fragments.SearchEmptyRecommendFragment;
import com.welranex.nques.search.fragments.SearchHistoryFragment;
import com.welranex.nques.search.fragments.SearchHotFragment;
import com.welranex.widget.layout.ViewController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = Router.SEARCH_HOME_PATH)
public class SearchHomeActivity extends BaseSSActivity {

    /**
     * Hot keyword from the intent, also set as the box's hint; an IME search on an empty box falls
     * back to it. Stays null when the extra is missing or empty.
     */
    private String mKeyword;
    // 是否显示了热门推荐界面
    private boolean isEmptyShow;
    /**
     * Scoped to this activity through NewInstanceFactory; its LiveData fields are observed in
     * onCreate.
     */
    private SearchViewModel mSearchViewModel;

    private ViewController mViewController;
    private EditText mSearchBox;

    private RecyclerView mSearchResultList;
    private SearchAllTypeAdapter searchAllTypeAdapter;
    // 无结果的热门推荐
    private FrameLayout mEmptyRecommendContainer;

    private SearchEmptyRecommendFragment searchEmptyRecommendFragment;
    private SearchHotFragment searchHotFragment;
    private SearchHistoryFragment searchHistoryFragment;

    private SmartRefreshLayout mRefreshLayout;

    /**
     * Created on first use by getRequestParams and overwritten on every search, so the retry
     * listeners in the error observer send the most recent query again.
     */
    private Map<String, Object> requestParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments are added before any search runs, so the recommendation fragment is
        // already in its container when showEmpty reveals it. The system restores them itself.
        if (savedInstanceState == null) {
            addFragments();
        }
        mSearchViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(SearchViewModel.class);
        mSearchViewModel.setModel(mModel);
        // On success the keyboard is hidden and the adapter gets the box's current text. A list
        // that DataUtils reports as empty switches to the recommendation view. Otherwise the list
        // is shown, the results are passed as a refreshed page, and no-more-data is set, since
        // this page sets no load-more listener.
        mSearchViewModel.loadEventsSuccess.observe(this, new Observer<List<SearchResultDto>>() {
            @Override
            public void onChanged(List<SearchResultDto> searchResults) {
                hideSoftInput();
                searchAllTypeAdapter.setKeyword(mSearchBox.getText().toString());
                if (DataUtils.isEmpty(searchResults)) {
                    showEmpty(true);
                } else {
                    showEmpty(false);
                    searchAllTypeAdapter.setData(searchResults, true, Constant.PAGE_SIZE);
                    mRefreshLayout.setNoMoreData(true);
                }
            }
        });

        // On failure the message is toasted and the recommendation view is shown first, then the
        // view controller switches to a network or server error view. Both retries resend the
        // stored requestParams instead of rereading the box.
        mSearchViewModel.loadEventsError.observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                hideSoftInput();
                ToastUtils.show(throwable.getMessage());
                showEmpty(true);
                if (throwable instanceof NetException) {
                    mViewController.networkError(new ViewController.OnRefreshListener() {
                        @Override
                        public void refresh() {
                            mSearchViewModel.search(requestParams);
                        }
                    });
                } else {
                    // 服务器请求错误
                    mViewController.serverError(new ViewController.OnRefreshListener() {
                        @Override
                        public void refresh() {
                            mSearchViewModel.search(requestParams);
                        }
                    });
                }
            }
        });

        // A keyword emitted through searchKeywordClick is written into the box, the cursor is
        // moved to its end, and it is searched at once. Unlike the IME search path, this path does
        // not call saveSearch.
        mSearchViewModel.searchKeywordClick.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String hotSearchKeyword) {
                mViewController.load(true);
                mSearchBox.setText(hotSearchKeyword);
                mSearchBox.setSelection(hotSearchKeyword.length());
                mSearchViewModel.search(getRequestParams(true, hotSearchKeyword));
            }
        });

        //获取焦点启动键盘
        mSearchBox.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchBox, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // The hot keyword becomes the hint and the fallback query only when it is non-empty; the
        // box text itself is left blank.
        String hotKeyword=this.getIntent().getStringExtra("INTENT_KEY_HOT_KEYWORDS");
        if(hotKeyword!=null&&hotKeyword.length()>0){
            mSearchBox.setHint(hotKeyword);
            mKeyword=hotKeyword;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_search_home;
    }

    @Override
    public void bindView() {
        mRefreshLayout = findView(R.id.refresh_layout);
        mViewController = findView(R.id.view_controller);
        mSearchBox = findView(R.id.tv_search_box);
        mSearchResultList = findView(R.id.rv_search_result_list);
        mSearchResultList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        searchAllTypeAdapter = new SearchAllTypeAdapter();
        mSearchResultList.setAdapter(searchAllTypeAdapter);

        // -1 表示全部类型
        searchAllTypeAdapter.setType(SearchResultDto.TYPE_ALL);
        mEmptyRecommendContainer = findView(R.id.fl_recommend_fragment_container);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.tv_cancel);

        setOnClickEvent(R.id.ll_question_module);
        setOnClickEvent(R.id.ll_answer_module);
        setOnClickEvent(R.id.ll_event_module);
        setOnClickEvent(R.id.ll_user_module);

        // Handles only the keyboard's search action and always returns false, leaving the event
        // unconsumed. With an empty box it uses the hint when mKeyword is set and also copies
        // mKeyword into the box. With neither, it clears focus, hides the keyboard and sends
        // nothing. Example: opened with hot keyword K and nothing typed, pressing search queries
        // K, fills the box with K and saves K to history.
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKeyword = v.getText().toString();
                    if (TextUtils.isEmpty(searchKeyword)) {
                        if (TextUtils.isEmpty(mKeyword)) {
                            mSearchBox.clearFocus();
                            hideSoftInput();
                        } else {
                            searchKeyword = v.getHint().toString();
                            mSearchBox.setText(mKeyword);
                        }
                    }
                    // An empty keyword reaches this check only when the box is empty and no hot
                    // keyword exists.
                    if (searchKeyword == null || searchKeyword.length() == 0) {
                        return false;
                    }
                    // The typed or fallback keyword is searched first and then passed to
                    // saveSearch.
                    mViewController.load(true);
                    mSearchViewModel.search(getRequestParams(true, searchKeyword));
                    mSearchViewModel.saveSearch(searchKeyword);
                }
                return false;
            }
        });

        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入框内容为空,还原界面
                if (s.length() == 0) {
                    // Clearing the box, including through the cancel button, hides both the list
                    // and the recommendation container; isEmptyShow is left as it was.
                    mViewController.show();
                    mSearchResultList.setVisibility(View.GONE);
                    mEmptyRecommendContainer.setVisibility(View.GONE);
                }
            }
        });

        // Result clicks route by item kind, and More opens the module page for that type with the
        // box's current text.
        searchAllTypeAdapter.setItemClickListener(new SearchAllTypeAdapter.ItemClickListener() {

            @Override
            public void onMoreClick(int searchType) {
                goToModuleSearchPage(searchType, mSearchBox.getText().toString());
            }

            @Override
            public void onQuestionClick(SearchResultDto searchResultDto) {
                Router.QuestionRouter.goQuestion(SearchHomeActivity.this, searchResultDto.getId());
            }

            @Override
            public void onAnswerClick(SearchResultDto searchResultDto) {
                Router.QuestionRouter.goAnswer(SearchHomeActivity.this, searchResultDto.getId());
            }

            @Override
            public void onEventClick(SearchResultDto searchResultDto) {
                // Events whose document subtype is 1 open the online meeting page; any other
                // subtype opens the forum page.
                if (searchResultDto.getDocumentSubType() == 1) {
                    Router.OnlineMeetingRouter.goOnlineMeeting(SearchHomeActivity.this, searchResultDto.getId());
                } else {
                    Router.MeetRouter.goForum(SearchHomeActivity.this, searchResultDto.getId());
                }
            }

            @Override
            public void onUserClick(SearchResultDto searchResultDto) {
                Router.UserRouter.goSeeOtherProfile(SearchHomeActivity.this, searchResultDto.getId());
            }
        });
    }

    /**
     * Adds the history, hot and no-result recommendation fragments in one transaction, each to its
     * own container, and keeps references to them. It runs only on a fresh start, so after
     * recreation these three fields stay null.
     */
    private void addFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        searchHistoryFragment = SearchHistoryFragment.newInstance();
        fragmentTransaction.add(R.id.fl_history_fragment_container, searchHistoryFragment);
        searchHotFragment = SearchHotFragment.newInstance();
        fragmentTransaction.add(R.id.fl_hot_fragment_container, searchHotFragment);
        searchEmptyRecommendFragment = SearchEmptyRecommendFragment.newInstance();
        fragmentTransaction.add(R.id.fl_recommend_fragment_container, searchEmptyRecommendFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            // No-more-data is reset on every cancel, before either branch runs.
            mRefreshLayout.setNoMoreData(false);
            if (TextUtils.isEmpty(mSearchBox.getText().toString()) && !isEmptyShow) {
                finish();
            } else {
                // 隐藏当前搜索结果列表和recommend界面
                isEmptyShow = false;
                mSearchBox.getEditableText().clear();
                mViewController.show();
                return;
            }
        } else if (v.getId() == R.id.ll_question_module) {
            // These type codes are the ones SearchModuleActivity maps to icons and page names.
            goToModuleSearchPage(SearchResultDto.TYPE_QUESTION, null);
        } else if (v.getId() == R.id.ll_answer_module) {
            goToModuleSearchPage(SearchResultDto.TYPE_ANSWER, null);
        } else if (v.getId() == R.id.ll_event_module) {
            goToModuleSearchPage(SearchResultDto.TYPE_EVENT, null);
        } else if (v.getId() == R.id.ll_user_module) {
            goToModuleSearchPage(SearchResultDto.TYPE_USER, null);
        }
    }

    /**
     * The keyword extra is added only when non-empty. Without it, SearchModuleActivity opens with
     * its empty view and a focused box instead of searching at once. The module buttons pass null,
     * so they open without a query.
     */
    private void goToModuleSearchPage(int searchType, String keyword) {
        Intent intent = new Intent(this, SearchModuleActivity.class);
        intent.putExtra("searchType", searchType);
        if (!TextUtils.isEmpty(keyword)) {
            intent.putExtra("searchKeyword", keyword);
        }
        startActivity(intent);
    }

    /**
     * Switches between the result list and the recommendation container and records the choice in
     * isEmptyShow, which onClick reads. The empty view's text is the no_search string.
     */
    private void showEmpty(boolean show) {
        isEmptyShow = show;
        if (show) {
            mViewController.showEmpty(getString(R.string.no_search));
            mSearchResultList.setVisibility(View.GONE);
            mEmptyRecommendContainer.setVisibility(View.VISIBLE);
        } else {
            mViewController.show();
            mSearchResultList.setVisibility(View.VISIBLE);
            mEmptyRecommendContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each call overwrites the three keys in the shared map, asking from offset 0 for at most 3
     * results. It returns the same instance that the retry listeners resend.
     */
    private Map getRequestParams(boolean isRefresh, String filer) {
        if (requestParams == null) {
            requestParams = new HashMap<>(3);
        }
        requestParams.put("Filter", filer);
        requestParams.put("SkipCount", 0);
        requestParams.put("MaxResultCount", 3);
        return requestParams;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BuryPoint.trackEnterPage(SearchHomeActivity.class.getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the page leaves the foreground.
        hideSoftInput();
        BuryPoint.trackExitPage(SearchHomeActivity.class.getName());
    }
}
