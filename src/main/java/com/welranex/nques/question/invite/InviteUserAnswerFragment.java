/*
 * Shows a paged list of users who can be invited to answer a question and sends invitations. An
 * invitation goes either to a listed user or, through the commission popup, to a typed name with a
 * note. Pull-to-refresh and load-more both call loadUserData, which takes its offset from the
 * adapter's item count. The result is handed to the adapter, while the view controller shows
 * loading, empty or error states. inviteUser builds its body in a reused map and, on success,
 * disables the invited row. Both invite paths require login first.
 */
package com.welranex.nques.question.invite;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDataDto;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.nques.question.invite.adapter.InviteUserAdapter;
import com.welranex.nques.question.meet.create.childeditor.EditorUtils;
import com.welranex.widget.layout.ViewController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteUserAnswerFragment extends BaseSSFragment {

    /**
     * Sent as MaxResultCount and given to the adapter, which uses it to decide whether more pages
     * remain.
     */
    private static final int PAGE_SIZE = 20;
    private InviteUserAdapter           mInviteUserAdapter;
    private ViewController              mViewController;
    private SmartRefreshLayout          mRefreshLayout;
    
    /**
     * Created once and overwritten on each request, so each call carries only the latest values.
     */
    private Map<String, Object>          loadUserRequestParams;
    private Map<String, Object>          inviteUserRequestParams;

    private InviteCommissionPopupWindow commissionPopupWindow;

    private String questionId;

    /**
     * 加载下一页
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            // Load-more keeps the empty keyword; only the offset changes.
            loadUserData("", false);
        }
    };

    /**
     * 刷新列表，从头开始
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            loadUserData("", true);
        }
    };
    

    /**
     * 邀请回调
     */
    private InviteUserAdapter.InviteCallback inviteCallback = new InviteUserAdapter.InviteCallback() {
        @Override
        public void onUserInvite(@NonNull InviteUserDto object) {
            if (!checkLogin()) {
                return;
            }
            // Direct invite by user id, with empty name and note.
            inviteUser(object, "", "");
        }

        @Override
        public void onUserClick(String id) {
            Router.UserRouter.goSeeOtherProfile(requireContext(), id);
        }
    };

    /**
     * 有偿邀请弹窗回调
     */
    private InviteCommissionPopupWindow.CommissionInviteCallback commissionInviteCallback = new InviteCommissionPopupWindow.CommissionInviteCallback() {
        @Override
        public void onOkClick(String name, String information) {
            // No user row here, so the request carries no inviteeId, only the typed name and note,
            // and no row is disabled.
            inviteUser(null, name, information);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments questionId stays null and requests carry a null questionId.
        if (getArguments() == null) {
            return ;
        }
        // The key matches the one written in newInstance.
        questionId = getArguments().getString("id");
    }

    public static Fragment newInstance(String id) {
        Fragment fragment = new InviteUserAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First page is requested as a refresh, so it starts from offset 0 and drives the empty or
        // error state.
        loadUserData("", true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_fragment_invite_user_answer;
    }

    @Override
    public void initView() {
        mRefreshLayout = getView().findViewById(R.id.refresh_layout);
        mViewController = getView().findViewById(R.id.view_controller);
        mViewController.setErrorIcon(R.drawable.invite_search_empty_icon);
        mViewController.setErrorText(getString(R.string.invite_answer_search_hint));
        // The controller stays in its loading state until the first response.
        mViewController.load();
        RecyclerView recyclerView = getView().findViewById(R.id.rv_user_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(mInviteUserAdapter = new InviteUserAdapter());
        mInviteUserAdapter.setInviteCallback(inviteCallback);
    }

    @Override
    public void initListener() {
        getView().findViewById(R.id.tv_invite_commission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLogin()) {
                    return;
                }
                if (commissionPopupWindow == null) {
                    commissionPopupWindow = new InviteCommissionPopupWindow(requireContext());
                    commissionPopupWindow.setCommissionInviteCallback(commissionInviteCallback);
                }
                // Created lazily once and reused; the controller view only anchors it to this
                // window.
                commissionPopupWindow.show(mViewController);
            }
        });
        getView().findViewById(R.id.tv_search_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen in the activity's container, passing the same question
                // id.
                EditorUtils.addFragmentToActivity(getActivity().getSupportFragmentManager(), InviteUserSearchFragment.newInstance(questionId), R.id.fragment_container, true);
            }
        });
        
        mRefreshLayout.setOnRefreshListener(refreshListener);
        mRefreshLayout.setOnLoadMoreListener(loadMoreListener);
    }

    private void loadUserData(String key, final boolean isRefresh) {
        mModel.get_user_lookup(getLoadUserRequestParams(key, isRefresh), new ModelProxy.Response<InviteUserDataDto>() {
            @Override
            public void onSuccessful(InviteUserDataDto response) {
                // A null response is treated as an empty page.
                List<InviteUserDto> list = response == null ? null : response.getItems();
                mInviteUserAdapter.setDataList(list, isRefresh, PAGE_SIZE);
                
                if (isRefresh) {
                    // The empty state is shown only on refresh, so an empty later page keeps the
                    // rows already shown.
                    if (DataUtils.isEmpty(list)) {
                        mViewController.showEmpty(getString(R.string.no_data_available));
                    } else {
                        mViewController.show();
                    }
                    mRefreshLayout.finishRefresh();
                } else {
                    mRefreshLayout.finishLoadMore();
                }
                // After a short page the adapter reports no more, which stops further load-more
                // calls.
                mRefreshLayout.setNoMoreData(mInviteUserAdapter.isEnableNoMore());
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed load-more only stops its spinner and leaves the list as it was.
                if (isRefresh) {
                    mViewController.error();
                    mRefreshLayout.finishRefresh();
                } else {
                    mRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void inviteUser(final InviteUserDto user, String inviteeName, String information) {
        showProgressLoading();
        // For the popup path the user is null, so an empty id is passed and inviteeId is dropped
        // from the body.
        mModel.post_invite(getInviteUserRequestParams(user == null ? "" : user.getId(), inviteeName, information), new ModelProxy.Response<InviteUserDto>() {
            @Override
            public void onSuccessful(InviteUserDto response) {
                hideProgressLoading();
                // setEnable changes the DTO held by the adapter's list, and notifyDataSetChanged
                // redraws the row as already invited.
                if (response != null && user != null) {
                    user.setEnable(false);
                    mInviteUserAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                hideProgressLoading();
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    private Map<String, Object> getLoadUserRequestParams(String key, boolean isRefresh) {
        if (loadUserRequestParams == null) {
            loadUserRequestParams = new HashMap<>(4);
        }
        loadUserRequestParams.put("IncludeUnCertified", true);
        loadUserRequestParams.put("Keyword", key);
        // Offset is 0 on refresh, otherwise the current item count: after two full pages of 20
        // rows it is 40, fetching the third page.
        loadUserRequestParams.put("SkipCount", isRefresh ? 0 : mInviteUserAdapter.getItemCount());
        loadUserRequestParams.put("MaxResultCount", PAGE_SIZE);
        return loadUserRequestParams;
    }

    private Map<String, Object> getInviteUserRequestParams(String userId, String inviteeName, String information) {
        // Body shape is {"item": {questionId, inviteeId, inviteeName, information}}, with
        // inviteeId present only for a listed user.
        ArrayMap<String, String> item;
        if (inviteUserRequestParams == null) {
            inviteUserRequestParams = new HashMap<>(1);
            item = new ArrayMap<>(4);
            // questionId is written only when the map is first built.
            item.put("questionId", questionId);
            inviteUserRequestParams.put("item", item);
        } else {
            item = (ArrayMap) inviteUserRequestParams.get("item");
        }
        // Needed because the map is reused: a popup invite after inviting a listed user would
        // otherwise still send that user's id.
        if (TextUtils.isEmpty(userId)) {
            item.remove("inviteeId");
        } else {
            item.put("inviteeId", userId);
        }
        item.put("inviteeName", inviteeName);
        item.put("information", information);
        return inviteUserRequestParams;
    }

    private boolean checkLogin() {
        // When not logged in, the login screen opens and the caller aborts; the action is not
        // retried after login.
        boolean login = TokenL3Cache.isLogin();
        if (!login) {
            Router.UserRouter.goLogin(requireActivity());
        }
        return login;
    }
}
