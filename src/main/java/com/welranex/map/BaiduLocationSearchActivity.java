/*
 * Lets the user type a keyword and shows Baidu suggestion-search matches from the whole country in
 * a list. Each edit to the search box sends a request from `afterTextChanged`. The reply arrives
 * in `onGetSuggestionResult`, which replaces the contents of `mSuggestions`, the list that the
 * adapter also reads. Tapping an entry that has a point returns its name, address, latitude and
 * longitude as the Activity result with `RESULT_OK`. The search object is created in `onCreate`
 * and destroyed in `onDestroy`.
 */
package com.welranex.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.hjq.toast.ToastUtils;
import com.welranex.R;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图的位置搜索
 */
public class BaiduLocationSearchActivity extends BaseSSActivity implements OnGetSuggestionResultListener, TextWatcher {
    private SuggestionSearch mSuggestionSearch;
    private EditText mEtSearch;
    /**
     * The adapter reads its item count through `ListCounter` from this same list. It must be
     * changed in place and then followed by a `notifyDataSetChanged` call.
     */
    private List<SuggestionResult.SuggestionInfo> mSuggestions = new ArrayList<>();
    private RecyclerView mRvResult;
    private RecyclerViewHelper.WelranexAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        // `mEtSearch` and `mRvResult` are assigned in `bindView`.
        mEtSearch.addTextChangedListener(this);
        mAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvResult, RecyclerView.VERTICAL,
                R.layout.lm_item_search_result, new RecyclerViewHelper.ListCounter(mSuggestions), 0.5f,
                getColor(R.color.ui_component_welranex_divided_line_color),
                new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder viewHolder) {
                // `key` fills the title and `address` fills the second line of each row.
                SuggestionResult.SuggestionInfo suggestionInfo = mSuggestions.get(position);
                TextView tvTitle = viewHolder.findView(R.id.tv_title);
                TextView tvAddress = viewHolder.findView(R.id.tv_address);
                String key = suggestionInfo.getKey();
                String address = suggestionInfo.getAddress();
                tvTitle.setText(key);
                tvAddress.setText(address);
            }
        });
        mAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                hideSoftInput();
                SuggestionResult.SuggestionInfo suggestionInfo = mSuggestions.get(position);
                // A suggestion without a point has nothing to return, so the tap only hides the
                // keyboard.
                if (suggestionInfo.pt == null) {
                    return;
                }
                // The caller reads the result back under these four extra keys. Latitude and
                // longitude are put as doubles.
                Intent intent = new Intent();
                intent.putExtra("INTENT_KEY_NAME", suggestionInfo.key);
                intent.putExtra("INTENT_KEY_ADDRESS", suggestionInfo.address);
                intent.putExtra("INTENT_KEY_LAT", suggestionInfo.pt.latitude);
                intent.putExtra("INTENT_KEY_LNG", suggestionInfo.pt.longitude);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findView(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.lm_activity_baidu_search_location;
    }

    @Override
    public int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    public void bindView() {
        mEtSearch = findView(R.id.et_search);
        mRvResult = findView(R.id.rv_result);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // A reply that arrives after the box was cleared is ignored.
        if (mEtSearch.getText().length() == 0) {
            return;
        }
        // A non-zero status shows a toast and leaves the previous list on screen.
        if (suggestionResult.status != 0) {
            ToastUtils.show("Search Failure, status=" + suggestionResult.status);
            return;
        }
        // The error code must also be `NO_ERROR`, otherwise the list is left unchanged.
        if (suggestionResult != null && suggestionResult.status == 0 &&
                suggestionResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Replaces the list rather than adding to it. A null suggestion list leaves it empty.
            mSuggestions.clear();
            List<SuggestionResult.SuggestionInfo> allSuggestions = suggestionResult.getAllSuggestions();
            if (allSuggestions != null) {
                mSuggestions.addAll(allSuggestions);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the search object before the Activity finishes being destroyed.
        mSuggestionSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String strText = s.toString();
        // Every non-empty edit sends a request. `citylimit(false)` with the city "全国" keeps the
        // search from being restricted to one city.
        if (strText.length() > 0) {
            // 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
            mSuggestionSearch
                    .requestSuggestion(new SuggestionSearchOption()
                            .citylimit(false).city("全国")
                            .keyword(strText));
        } else {
            // Clearing here gives an empty list at once, and replies that arrive afterwards are
            // dropped by the empty-text check in `onGetSuggestionResult`.
            mSuggestions.clear();
            mAdapter.notifyDataSetChanged();
        }
    }
}
