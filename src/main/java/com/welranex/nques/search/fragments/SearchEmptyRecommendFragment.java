/*
 * Shows the user's saved search history as a row of tappable keyword chips when there is nothing
 * else to recommend. The history arrives from the activity-scoped SearchViewModel through its
 * LiveData. Each emission rebuilds the chip list from scratch. Tapping a chip sends its text back
 * to the same ViewModel. initListener reads mSearchViewModel, so it depends on initView having run
 * first.
 */
package com.welranex.nques.search.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.welranex.core.ProxyApplication;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.search.R;
import com.welranex.nques.search.SearchViewModel;
import com.welranex.widget.layout.WrapLineLayout;

import java.util.Queue;

/**
 * Implements OnClickListener so one onClick can serve every chip; the keyword travels in each
 * chip's view tag.
 */
public class SearchEmptyRecommendFragment extends BaseSSFragment implements View.OnClickListener{

    private WrapLineLayout wrapLineLayout;
    private SearchViewModel mSearchViewModel;


    /**
     * The Bundle is empty, so the fragment carries no arguments and all of its data comes from the
     * ViewModel.
     */
    public static SearchEmptyRecommendFragment newInstance() {
        SearchEmptyRecommendFragment fragment = new SearchEmptyRecommendFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public int getLayoutId() {
        return R.layout.nq_fragment_search_empty_recommend;
    }

    @Override
    public void initView() {
        wrapLineLayout = getParentView().findViewById(R.id.wrap_container);
        // Scoping to requireActivity() returns the same SearchViewModel instance that sibling
        // fragments of this activity get, so keyword clicks and history are shared between them.
        mSearchViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(SearchViewModel.class);
    }

    @Override
    public void initListener() {
        // Observing with the fragment as lifecycle owner delivers updates only while it is active
        // and drops the observer when it is destroyed.
        mSearchViewModel.searchCacheHistoryLiveData.observe(this, new Observer<Queue<String>>() {
            @Override
            public void onChanged(Queue<String> stringQueue) {
                generateHistoryItemView(stringQueue);
            }
        });
        // Triggers the load whose result reaches the observer registered above; registering first
        // means the emission is not missed.
        mSearchViewModel.loadSearchHistoryData();

    }

    @Override
    public void onClick(View view) {
        // The cast relies on every clickable view having a String tag, which getKeywordsTextView
        // sets to the keyword itself.
        String text = (String) view.getTag();
        mSearchViewModel.notifySearchKeywordClick(text);
    }

    /**
     * A null or empty queue clears any old chips so stale history does not linger. Otherwise chips
     * are appended in the queue's iteration order, so ["a","b"] shows a then b.
     */
    private void generateHistoryItemView(Queue<String> historyList) {
        if (historyList == null || historyList.size() == 0) {
            wrapLineLayout.removeAllViews();
            return;
        }
        if (wrapLineLayout.getChildCount() > 0) {
            wrapLineLayout.removeAllViews();
        }
        for(String text: historyList) {
            wrapLineLayout.addView(getKeywordsTextView(text));
        }
    }

    private View getKeywordsTextView(String text) {
        // dp values are converted to pixels for the current density; for example, 12 dp becomes 24
        // px on a screen with density 2.0.
        int hPadding = ViewUtils.dp2px(ProxyApplication.get(), 12);
        int height = ViewUtils.dp2px(ProxyApplication.get(), 30);
        int spacing = ViewUtils.dp2px(ProxyApplication.get(), 4);

        FrameLayout parentLayout = new FrameLayout(requireContext());
        parentLayout.setTag(text);
        parentLayout.setOnClickListener(this::onClick);
        // The 4 dp left and right padding on the wrapper forms the gap between neighbouring chips,
        // because the inner TextView carries the background.
        parentLayout.setPadding(spacing, 0, spacing, 0);
        parentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(requireContext());
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.nq_search_keyword_bg);
        textView.setText(text);
        textView.setTextColor(0xFF50748A);
        textView.setTextSize(12);
        textView.setPadding(hPadding, 0, hPadding, 0);
        // The text keeps a fixed 30 dp height while its width wraps the keyword.
        parentLayout.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        return parentLayout;
    }
}
