/*
 * Shows the server-provided hot search keywords as chips, reusing the history layout with its
 * clear icon hidden and a "hot" title. In onActivityCreated it fetches the activity-shared
 * SearchViewModel, observes its hot-keyword list, and requests the list. Each non-empty emission
 * rebuilds the chips in list order, and the first three get a highlighted style. A chip tap
 * reports the keyword to the ViewModel and also saves it as a search.
 */
package com.welranex.nques.search.fragments;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.welranex.core.ProxyApplication;
import com.welranex.core.utils.ColorUtils;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.datamodel.http.dto.search.SearchHotKeyWordDto;
import com.welranex.nques.search.R;
import com.welranex.nques.search.SearchViewModel;
import com.welranex.widget.layout.WrapLineLayout;

import java.util.List;

public class SearchHotFragment extends BaseSSFragment implements View.OnClickListener{

    private ImageView mClearIcon;
    private WrapLineLayout wrapLineLayout;
    private SearchViewModel mSearchViewModel;

    public static SearchHotFragment newInstance() {
        SearchHotFragment fragment = new SearchHotFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        // This deliberately shares the history fragment's layout; initView changes the title and
        // hides the clear icon.
        return R.layout.nq_fragment_search_history;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup happens here instead of in initView and initListener; this is why initListener is
        // empty and why the ViewModel is unavailable before this point.
        mSearchViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(SearchViewModel.class);
        // Because the owner is the activity, this observer stays registered until the activity is
        // destroyed, not the fragment.
        mSearchViewModel.searchHotKeyWords.observe(requireActivity(), new Observer<List<SearchHotKeyWordDto>>() {
            @Override
            public void onChanged(List<SearchHotKeyWordDto> searchHotKeyWordDtoList) {
                generateHotView(searchHotKeyWordDtoList);
            }
        });
        mSearchViewModel.getSearchHotKeyWords();
    }

    @Override
    public void initView() {
        TextView title = getParentView().findViewById(R.id.tv_title);
        title.setText(getString(R.string.hot_search));
        mClearIcon = getParentView().findViewById(R.id.iv_clear);
        // GONE also removes the icon's space from the title row; the icon gets no listener here.
        mClearIcon.setVisibility(View.GONE);
        wrapLineLayout = getParentView().findViewById(R.id.wrap_container);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onClick(View view) {
        try {
            // The tag is the hot keyword String set when the chip was built.
            String text = (String) view.getTag();
            mSearchViewModel.notifySearchKeywordClick(text);
            // Saving the search adds the tapped hot keyword to history, which the history fragment
            // observes through the same shared ViewModel.
            mSearchViewModel.saveSearch(text);
        } catch (Exception e) {

        }
    }

    private void generateHotView(List<SearchHotKeyWordDto> searchHotKeyWordDtoList) {
        // An empty or null list returns early without clearing, so chips from an earlier non-empty
        // emission stay visible.
        if (DataUtils.isEmpty(searchHotKeyWordDtoList)) {
            return;
        }
        wrapLineLayout.removeAllViews();
        int size = DataUtils.getSize(searchHotKeyWordDtoList);
        for (int i=0; i<size; i++) {
            // The list position is passed along so the chip builder can tell whether the keyword
            // is in the top three.
            wrapLineLayout.addView(getKeywordsTextView(searchHotKeyWordDtoList.get(i).getKeyword(), i));
        }
    }

    private View getKeywordsTextView(String text, int index) {
        int hPadding = ViewUtils.dp2px(ProxyApplication.get(), 12);
        int height = ViewUtils.dp2px(ProxyApplication.get(), 30);
        int spacing = ViewUtils.dp2px(ProxyApplication.get(), 4);

        FrameLayout parentLayout = new FrameLayout(requireContext());
        parentLayout.setTag(text);
        parentLayout.setOnClickListener(this::onClick);
        parentLayout.setPadding(spacing, spacing, spacing, 0);
        parentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(requireContext());
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.nq_search_keyword_bg);
        textView.setText(text);
        textView.setTextSize(12);
        // True only for indices 0, 1 and 2; for example, index 2 gives a highlighted chip and
        // index 3 a plain one.
        boolean isHotWord = index > 2 ? false : true;
        if (isHotWord) {
            // Places the hot icon to the left of the text, with the 4 dp spacing between icon and
            // text.
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nq_search_hot_icon, 0, 0,0);
            textView.setCompoundDrawablePadding(spacing);
            textView.setTextColor(ColorUtils.getColor(R.color.ui_component_welranex_theme_color));
            // The tint comes from the theme colour via ColorUtils with a second argument of 26,
            // and the text uses the plain theme colour.
            textView.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.getColor(R.color.ui_component_welranex_theme_color, 26)));
        } else {
            textView.setTextColor(0xFF50748A);
            // SRC_IN makes the tint colour fill the shape of the keyword background drawable, so
            // plain chips show a solid fill in that colour.
            textView.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
            textView.setBackgroundTintList(ColorStateList.valueOf(0xFFF0F3F6));
        }
        textView.setPadding(hPadding, 0, hPadding, 0);
        parentLayout.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        return parentLayout;
    }
}
