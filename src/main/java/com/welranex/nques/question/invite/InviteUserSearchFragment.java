/*
 * Lets a signed-in user search for people by keyword and invite them to the question whose id
 * arrives in the fragment arguments. A search from the keyboard stores the keyword in the adapter
 * and calls loadUserData. Pull-to-refresh, load-more and error retries all read that stored
 * keyword back from the adapter. Paging works by sending the adapter's current item count as the
 * skip offset, and the adapter reports whether the last page was short, which then switches off
 * load-more. An invite tap goes through a login check, then post_invite; on success the row's DTO
 * is disabled and the list is redrawn.
 */
package com.welranex.nques.question.invite;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.welranex.core.http.retrofit.exception.NetException;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDataDto;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.nques.question.invite.adapter.InviteUserAdapter;
import com.welranex.widget.layout.ViewController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteUserSearchFragment extends BaseSSFragment {

    //<editor-fold desc="查询参数">
    private Map<String, Object> inviteUserRequestParams;
    /**
     * Created once and reused for every lookup; each call overwrites all four keys, so no value
     * from an earlier request can leak into a later one.
     */
    private Map<String, Object> loadUserRequestParams;

    /**
     * Stays null when the fragment has no arguments; it is copied into the invite map only when
     * that map is first built.
     */
    private String questionId;

    /**
     * Used both as MaxResultCount in the request and as the adapter's end-of-list threshold, so
     * any page with fewer than 20 users marks the end.
     */
    private static final int PAGE_SIZE = 20;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without arguments questionId is left null rather than throwing.
        if (getArguments() == null){
            return;
        }

        questionId = getArguments().getString("id");
    }

    /**
     * Stores the id under the "id" key, which is the key onAttach reads back.
     */
    public static Fragment newInstance(String id){

        Fragment fragment = new InviteUserSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;

    }


    //</editor-fold>

    @Override
    public int getLayoutId() {
        return R.layout.nq_fragment_invite_user_search;
    }

    //<editor-fold desc="界面控件">

    private SmartRefreshLayout mRefreshLayout;
    private EditText mSearchBox;
    private ViewController mViewController;

    private InviteUserAdapter mInviteUserAdapter;
    //</editor-fold>

    @Override
    public void initView() {

        mRefreshLayout = getView().findViewById(R.id.refresh_layout);

        mViewController = getView().findViewById(R.id.view_controller);
        // The empty state is shown before any search has run.
        mViewController.showEmpty(getString(R.string.no_search));

        mSearchBox = getView().findViewById(R.id.et_search);

        RecyclerView mRecyclerView = getView().findViewById(R.id.rv_user_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mRecyclerView.setAdapter(mInviteUserAdapter = new InviteUserAdapter());
        // The adapter forwards invite-button taps through this callback, so the login check and
        // request happen here and not in the adapter.
        mInviteUserAdapter.setInviteCallback(inviteCallback);
    }

    @Override
    public void initListener() {
        mRefreshLayout.setOnRefreshListener(refreshListener);
        mRefreshLayout.setOnLoadMoreListener(loadMoreListener);

        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action starts a query. Returning false leaves the
                // action unconsumed, so the editor still runs its default handling.
                if(EditorInfo.IME_ACTION_SEARCH == actionId){

                    hideSoftInput();

                    String keyword = v.getText().toString();
                    showProgressLoading();
                    // The keyword is stored before loading because refresh, load-more and retry
                    // all read it back from the adapter.
                    mInviteUserAdapter.setSearchKeyword(keyword);
                    loadUserData(keyword, true);

                }

                return false;
            }
        });
    }

    /**
     * When isRefresh is true the list is replaced starting from offset 0; when false the page is
     * appended starting at the current item count. For example, with 40 rows shown a load-more
     * sends SkipCount 40.
     */
    private void loadUserData(String keyword, boolean isRefresh) {

        mModel.get_user_lookup(getLoadUserRequestParams(keyword, isRefresh), new ModelProxy.Response<InviteUserDataDto>() {
            @Override
            public void onSuccessful(InviteUserDataDto response) {

                // A null response is treated the same as an empty page.
                List<InviteUserDto> items = (response == null) ? null : response.getItems();

                // The adapter is given the page first, so isEnableNoMore below reflects this page
                // and not the previous one.
                mInviteUserAdapter.setDataList(items, isRefresh, PAGE_SIZE);

                if (isRefresh){
                    /*
                    * 列表刷新
                    * */

                    hideProgressLoading();

                    if (DataUtils.isEmpty(items)){
                        mViewController.showEmpty(getString(R.string.no_search));
                    }else {
                        mViewController.show();
                    }

                    mRefreshLayout.finishRefresh();

                }else {

                    /*
                    * 加载更多
                    * */

                    mRefreshLayout.finishLoadMore();
                }

                mRefreshLayout.setNoMoreData(mInviteUserAdapter.isEnableNoMore());
            }

            @Override
            public void onError(Throwable e) {

                // A failed refresh swaps the content for an error view whose retry reruns a
                // refresh with the stored keyword. A failed load-more only stops the footer and
                // keeps the rows already shown.
                if (isRefresh){

                    hideProgressLoading();

                    mViewController.error();
                    // Network failures get the network-error view; any other throwable gets the
                    // server-error view.
                    if (e instanceof NetException){
                        mViewController.networkError(() -> {
                            loadUserData(mInviteUserAdapter.getSearchKeyword(), true);
                        });
                    }else{
                        mViewController.serverError(() -> {
                            loadUserData(mInviteUserAdapter.getSearchKeyword(), true);
                        });
                    }

                    mRefreshLayout.finishRefresh();

                }else {

                    mRefreshLayout.finishLoadMore();
                }

            }
        });

    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            loadUserData(mInviteUserAdapter.getSearchKeyword(), false);

        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            loadUserData(mInviteUserAdapter.getSearchKeyword(), true);
        }
    };

    private InviteUserAdapter.InviteCallback inviteCallback = new InviteUserAdapter.InviteCallback() {
        @Override
        public void onUserInvite(InviteUserDto inviteUser) {

            // When no one is logged in, the user is sent to login and no request is made.
            if(!checkLogin()){
                return;
            }

            // A direct invite names an existing user, so the external name and information are
            // empty.
            inviteUser(inviteUser, "", "");
        }

        @Override
        public void onUserClick(String oid) {
            Router.UserRouter.goSeeOtherProfile(requireContext(), oid);
        }
    };

    private InviteCommissionPopupWindow.CommissionInviteCallback commissionInviteCallback = new InviteCommissionPopupWindow.CommissionInviteCallback() {
        @Override
        public void onOkClick(String externalName, String information) {
            inviteUser(null, externalName, information);
        }
    };

    /**
     * A null inviteUser means no invitee id is sent, only the external name and information. The
     * progress indicator stays up until either callback runs.
     */
    private void inviteUser(InviteUserDto inviteUser, String externalName, String information) {

        showProgressLoading();

        mModel.post_invite(getInviteUserRequestParams(inviteUser == null ? "" : inviteUser.getId(), externalName, information), new ModelProxy.Response<InviteUserDto>() {
            @Override
            public void onSuccessful(InviteUserDto response) {

                hideProgressLoading();

                if (inviteUser != null){
                    inviteUser.setEnable(false);
                    // A full redraw lets onBindViewHolder read isEnable again and grey out the
                    // button for this user.
                    mInviteUserAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(Throwable e) {
                hideProgressLoading();
                // The DTO is left enabled on failure, so the same user can be invited again.
                ToastUtils.show(e.getMessage());

            }
        });


    }

    private Map<String, Object> getLoadUserRequestParams(String keyword, boolean isRefresh) {
        if (loadUserRequestParams == null){
            loadUserRequestParams = new HashMap<>(4);
        }

        loadUserRequestParams.put("IncludeUnCertified", true);
        loadUserRequestParams.put("Keyword", keyword);
        // Load-more continues after the rows already held. For example, two 20-row pages give
        // SkipCount 40.
        loadUserRequestParams.put("SkipCount", isRefresh ? 0 : mInviteUserAdapter.getItemCount());
        loadUserRequestParams.put("MaxResultCount", PAGE_SIZE);

        return loadUserRequestParams;
    }

    /**
     * Builds the body as {"item": {questionId, inviteeId, inviteeName, information}}. The map is
     * built on the first call and then reused, so questionId is captured only once, at that first
     * call.
     */
    private Map<String, Object> getInviteUserRequestParams(String inviteeId, String externalName, String information) {

        ArrayMap<String, Object> itemParam;

        if(inviteUserRequestParams == null){

            inviteUserRequestParams = new HashMap<>(1);
            itemParam = new ArrayMap<>(4);
            itemParam.put("questionId", questionId);
            inviteUserRequestParams.put("item", itemParam);

        }else {
            // Only this method puts "item", and it always puts an ArrayMap, which the cast relies
            // on.
            itemParam = (ArrayMap<String, Object>)inviteUserRequestParams.get("item");
        }

        // The key is removed when the id is empty, so a previous invitee's id is not carried into
        // a request for an external person.
        if (TextUtils.isEmpty(inviteeId)){
            itemParam.remove("inviteeId");
        }else{
            itemParam.put("inviteeId", inviteeId);
        }

        itemParam.put("inviteeName", externalName);
        itemParam.put("information", information);

        return inviteUserRequestParams;
    }

    /**
     * Returns false after opening the login screen, so callers only need to return.
     */
    private boolean checkLogin() {

        boolean logon = TokenL3Cache.isLogin();

        if (!logon) {
            Router.UserRouter.goLogin(requireActivity());
        }

        return logon;
    }
}
