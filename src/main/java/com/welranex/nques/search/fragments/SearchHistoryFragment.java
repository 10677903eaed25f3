/*
 * Shows the user's recent searches as a wrap of keyword chips, with a clear icon, under a
 * "history" title. History comes from the activity-shared SearchViewModel's LiveData. Each
 * emission rebuilds the chips, newest last in the queue shown first. The fragment hides itself
 * through a fragment transaction when the history is empty. Chip taps and the clear icon both
 * route through the single onClick, which forwards to the ViewModel.
 */
package com.welranex.nques.search.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.welranex.core.ProxyApplication;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.search.R;
import com.welranex.nques.search.SearchViewModel;
import com.welranex.widget.layout.WrapLineLayout;

import java.util.Queue;

public class SearchHistoryFragment extends BaseSSFragment implements View.OnClickListener{

    private ImageView mClearIcon;
    private WrapLineLayout wrapLineLayout;
    private SearchViewModel mSearchViewModel;


    public static SearchHistoryFragment newInstance() {
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public int getLayoutId() {
        return R.layout.nq_fragment_search_history;
    }

    @Override
    public void initView() {
        TextView title = getParentView().findViewById(R.id.tv_title);
        title.setText(getString(R.string.history_search));
        mClearIcon = getParentView().findViewById(R.id.iv_clear);
        wrapLineLayout = getParentView().findViewById(R.id.wrap_container);
        // Activity scope makes this the same SearchViewModel the other search fragments use, so a
        // clear or a saved search seen here is shared state.
        mSearchViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(SearchViewModel.class);
    }

    @Override
    public void initListener() {
        // The same onClick handles both the clear icon and every chip; the branch is chosen by
        // view id.
        mClearIcon.setOnClickListener(this::onClick);
        mSearchViewModel.searchCacheHistoryLiveData.observe(this, new Observer<Queue<String>>() {
            @Override
            public void onChanged(Queue<String> stringQueue) {
                generateHistoryItemView(stringQueue);
            }
        });
        // Loading after the observer is registered ensures the first history result is rendered.
        mSearchViewModel.loadSearchHistoryData();
    }

    @Override
    public void onClick(View view) {
        // Chips are built in code with no id, so they never match iv_clear and fall through to the
        // tag branch.
        if (view.getId() == R.id.iv_clear) {
            mSearchViewModel.clearSearchHistory();
        } else {
            // Tags are always the keyword String set in getKeywordsTextView, which makes this cast
            // hold for chips.
            String text = (String) view.getTag();
            mSearchViewModel.notifySearchKeywordClick(text);
        }
    }

    private void generateHistoryItemView(Queue<String> historyList) {
        // An empty or null history removes the chips and hides this whole fragment, so the title
        // and clear icon disappear too.
        if (historyList == null || historyList.size() == 0) {
            wrapLineLayout.removeAllViews();
            showHideHistoryFragment(false);
            return;
        }
        // Shown again before rebuilding, so a fragment hidden earlier reappears once history
        // exists.
        showHideHistoryFragment(true);
        if (wrapLineLayout.getChildCount() > 0) {
            wrapLineLayout.removeAllViews();
        }
        for(String text: historyList) {
            // Inserting at index 0 reverses the queue order: iterating ["a","b","c"] leaves the
            // chips as c, b, a, so the last queued entry appears first.
            wrapLineLayout.addView(getKeywordsTextView(text), 0);
        }
    }

    private View getKeywordsTextView(String text) {
        int hPadding = ViewUtils.dp2px(ProxyApplication.get(), 12);
        int height = ViewUtils.dp2px(ProxyApplication.get(), 30);
        int spacing = ViewUtils.dp2px(ProxyApplication.get(), 4);

        FrameLayout parentLayout = new FrameLayout(requireContext());
        parentLayout.setTag(text);
        parentLayout.setOnClickListener(this::onClick);
        // The top padding adds vertical space between wrapped rows, and the side padding separates
        // chips within a row.
        parentLayout.setPadding(spacing, spacing, spacing, 0);
        parentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(requireContext());
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.nq_search_keyword_bg);
        textView.setText(text);
        textView.setTextColor(0xFF50748A);
        textView.setTextSize(12);
        textView.setPadding(hPadding, 0, hPadding, 0);
        parentLayout.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        return parentLayout;
    }

    private void showHideHistoryFragment(boolean isShow) {
        // commit() schedules the hide or show rather than applying it at once, so visibility
        // changes after this method returns.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!isShow) {
            transaction.hide(this).commit();
        } else {
            transaction.show(this).commit();
        }
    }
}
