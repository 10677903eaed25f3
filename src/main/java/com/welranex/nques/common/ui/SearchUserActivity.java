/*
 * Lets the user search for one user and returns the choice to the caller. Typing in the search box
 * is debounced through InnerHandler, which calls refreshUserData one second after the last edit;
 * that method replaces the list with the first page, and loadMoreUserData appends later pages
 * using the list size as offset. Row clicks keep at most one selected user in selectUser, and
 * submit puts it into the result Intent, which callers read back with getUserFromResultData.
 */
package com.welranex.nques.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.R;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDataDto;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.widget.checkbox.WelranexCheckBox;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchUserActivity extends BaseSSActivity {
    /**
     * Extra key shared by submit and getUserFromResultData, so both must use the same constant.
     */
    private static final String INTENT_KEY_USER = "INTENT_KEY_USER";
    /**
     * Delay after the last edit before a search runs.
     */
    private static final long MIN_TRIGGER_TIME_INTERVAL = 1000L; //Minimum trigger time interval
    /**
     * Page size for both the first request and each load-more request.
     */
    private static final int PAGE_SIZE = 15;
    private EditText etSearch;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private List<InviteUserDto> users = new ArrayList<>();
    private RecyclerViewHelper.WelranexAdapter userAdapter;
    /**
     * Null means nothing is selected; submit does nothing in that case.
     */
    private InviteUserDto selectUser = null;

    private InnerHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRecyclerView();
        // The handler is created here, so searches triggered by text edits rely on onCreate having
        // run.
        handler = new InnerHandler(this);
        // Loads the first page using whatever text the search box holds at creation.
        refreshUserData();

    }

    @Override
    public int getLayoutId() {
        return R.layout.common_activity_search_user;
    }

    @Override
    public void bindView() {
        etSearch = findView(R.id.et_search);
        recyclerView = findView(R.id.recyclerView);
        refreshLayout = findView(R.id.refresh_layout);
        // Load-more stays off until a response reports more results than are loaded;
        // pull-to-refresh is never enabled.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        userAdapter = RecyclerViewHelper.quickInitRecyclerView(recyclerView, RecyclerView.VERTICAL, R.layout.common_item_serach_user, new RecyclerViewHelper.ListCounter(users), 0.5f, getColor(R.color.ui_component_welranex_divided_line_color), new RecyclerViewHelper.BindViewHolderProxy() {

            @Override
            public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder welranexViewHolder) {

                InviteUserDto user = users.get(position);

                ImageView ciAvatar = welranexViewHolder.findView(R.id.civ_avatar);
                TextView tvName = welranexViewHolder.findView(R.id.tv_name);
                TextView tvIntro = welranexViewHolder.findView(R.id.tv_intro);
                WelranexCheckBox welranex_check_box = welranexViewHolder.findView(R.id.welranex_check_box);

                GlideSDK.showUserHeadPortrait(SearchUserActivity.this, ciAvatar, user.getAvatarUrl(), user.getDisplayName());
                tvName.setText(user.getDisplayName());

                if (StringUtils.isEmpty(user.getDescription())) {
                    tvIntro.setText("");
                    tvIntro.setVisibility(View.GONE);
                } else {
                    tvIntro.setText(user.getDescription());
                    tvIntro.setVisibility(View.VISIBLE);
                }

                welranex_check_box.setAutoListener(false);

                // A row shows as checked only when its id matches the selected user's id, so
                // checks are rebuilt from selectUser on every bind.
                if (selectUser != null && selectUser.getId() == user.getId()) {
                    welranex_check_box.setChecked(true);
                } else {
                    welranex_check_box.setChecked(false);
                }

                ((View) welranex_check_box.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (welranex_check_box.isChecked()) {
                            selectUser = null;
                        } else {
                            selectUser = user;
                        }
                        userAdapter.notifyDataSetChanged();
                    }
                });

                welranex_check_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (welranex_check_box.isChecked()) {
                            selectUser = null;
                        } else {
                            selectUser = user;
                        }
                        userAdapter.notifyDataSetChanged();
                    }
                });

            }
        });
        recyclerView.setAdapter(userAdapter);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.tv_submit);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // restart the delay so only the last edit triggers a search
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, MIN_TRIGGER_TIME_INTERVAL);

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreUserData();
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_submit) {
            submit();
        }
    }

    private void loadMoreUserData() {
        // Uses the current box text, so the next page matches the keyword shown even if it changed
        // after the first page loaded.
        String searchKey = etSearch.getText().toString();
        Map<String, Object> param = new HashMap<>();
        param.put("IncludeUnCertified", true);
        param.put("Keyword", searchKey);
        // Offset equals the number already loaded: with 15 of 40 loaded it asks for items 15 to
        // 29, then 30 to 39, after which 40 <= 40 marks no more data.
        param.put("SkipCount", users.size());
        param.put("MaxResultCount", PAGE_SIZE);
        mModel.get_user_lookup(param, new ModelProxy.Response<InviteUserDataDto>() {

            @Override
            public void onSuccessful(InviteUserDataDto inviteUserDataDto) {
                List<InviteUserDto> items = inviteUserDataDto.getItems();
                users.addAll(items);
                userAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore();
                // Load-more is turned off once the loaded count reaches the server total, and kept
                // on otherwise.
                if (inviteUserDataDto.getTotalCount() <= users.size()) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    refreshLayout.setNoMoreData(false);
                    refreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                refreshLayout.finishLoadMore();
                // On error the list is unchanged and only the loading indicator is stopped.
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    private void refreshUserData() {
        String searchKey = etSearch.getText().toString();
        Map<String, Object> param = new HashMap<>();
        param.put("IncludeUnCertified", true);
        param.put("Keyword", searchKey);
        param.put("SkipCount", 0);
        param.put("MaxResultCount", PAGE_SIZE);
        mModel.get_user_lookup(param, new ModelProxy.Response<InviteUserDataDto>() {

            @Override
            public void onSuccessful(InviteUserDataDto inviteUserDataDto) {
                List<InviteUserDto> items = inviteUserDataDto.getItems();
                // The list is cleared only on success, so a failed search leaves the previous
                // results shown.
                users.clear();
                users.addAll(items);
                userAdapter.notifyDataSetChanged();
                // Same end-of-data rule as load-more, applied to the first page: a total of 10
                // with 10 loaded disables further loading.
                if (inviteUserDataDto.getTotalCount() <= users.size()) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    refreshLayout.setNoMoreData(false);
                    refreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    private void submit() {
        if (selectUser == null) {
            return;
        }
        Intent intent = new Intent();
        // The user is stored as a Serializable extra, matching the cast in getUserFromResultData.
        intent.putExtra(INTENT_KEY_USER, selectUser);
        setResult(RESULT_OK, intent);
        // Hides the keyboard before finishing so it does not stay over the calling screen.
        hideSoftInput();
        finish();
    }

    public static InviteUserDto getUserFromResultData(Intent data) {
        // Returns null if the result Intent has no user extra.
        return (InviteUserDto) data.getSerializableExtra(INTENT_KEY_USER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != handler) {
            // Drops any pending delayed search so it cannot fire after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Static with a weak reference so a pending delayed message does not keep the activity alive;
     * each message runs a fresh first-page search.
     */
    private static class InnerHandler extends Handler {
        private WeakReference<SearchUserActivity> weakReference;

        public InnerHandler(SearchUserActivity searchUserActivity) {
            weakReference = new WeakReference<>(searchUserActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchUserActivity activity = weakReference.get();
            // Skips the search when the activity is gone or finishing, since refreshUserData would
            // touch its views.
            if (null != activity && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.refreshUserData();
            }
        }
    }
}
