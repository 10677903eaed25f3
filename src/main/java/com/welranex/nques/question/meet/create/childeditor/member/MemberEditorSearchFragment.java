/*
 * Lets the user search people by keyword, page through the results and tick them into a selection
 * that is handed back through the activity-scoped MemberEditorViewModel. onCreate copies the view
 * model's attendees into mSelectedUsers as InviteUserDto objects. A search key or clear in the
 * search box posts a delayed message to InnerHandler, which reruns refreshUserData, and pulling to
 * load more calls loadMoreUserData. Every change goes through onDataChanged, which re-derives each
 * row's checked flag from mSelectedUsers by id and redraws both lists and the activity's confirm
 * button. Pressing confirm converts the selection back to CreateAttendeeDto, stores it in the view
 * model and pops the back stack.
 */
package com.welranex.nques.question.meet.create.childeditor.member;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDataDto;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;
import com.welranex.widget.checkbox.SmoothCheckBox;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.text.ClearEditText;
import com.welranex.widget.widget.InterceptLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MemberEditorSearchFragment extends BaseSSFragment {
    /**
     * Declared but not read anywhere in this class.
     */
    private static final long MIN_TRIGGER_TIME_INTERVAL = 1000L;
    /**
     * Number of users asked for per request, used as MaxResultCount both for the first page and
     * for each load-more page.
     */
    private static final int PAGE_SIZE = 15;
    private MemberEditorViewModel mViewModel;
    private RecyclerView mRvUser;
    private RecyclerView mRvSelectedUser;
    private SmartRefreshLayout mRefreshLayout;
    private InterceptLayout mInterceptLayout;
    private ClearEditText mEtSearch;
    private InnerHandler mHandler;
    private ViewController mVcParent;
    private ViewController mVcUser;

    /**
     * Search results wrapped with a per-row selected flag; alignData rewrites every flag from
     * mSelectedUsers, so the flags are derived state and mSelectedUsers is the source of truth.
     */
    private List<InviteUserParent> mUsers = new ArrayList<>();
    private RecyclerViewHelper.WelranexAdapter mUserAdapter;
    /**
     * Working copy of the selection, edited freely here and only written back to the view model
     * when confirm is pressed.
     */
    private List<InviteUserDto> mSelectedUsers = new ArrayList<>();
    private RecyclerViewHelper.WelranexAdapter mSelectedUserAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the view model to the activity rather than the fragment is what lets the
        // selection survive this fragment being popped and be read by whoever opened it.
        mViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(MemberEditorViewModel.class);

        // 复制用户列表并转型为InviteUser
        mSelectedUsers.clear();
        List<CreateAttendeeDto> createAttendeeDtos = mViewModel.getSelectedUsers();
        for (CreateAttendeeDto dto : createAttendeeDtos) {
            InviteUserDto user = new InviteUserDto();
            user.setId(dto.getUserId());
            user.setName(dto.getName());
            user.setUserName(dto.getName());
            user.setDisplayName(dto.getName());
            user.setAvatarUrl(dto.getAvatarUrl());
            user.setEmail(dto.getEmail());
            user.setDescription(dto.getIntroduction());
            user.setPhoneNumber(dto.getMobile());
            user.setMemberType(dto.getType());
            mSelectedUsers.add(user);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new InnerHandler(this);
        // The first search runs with whatever text is already in the search box, so an empty
        // keyword requests the first page of the unfiltered lookup.
        refreshUserData();
        // Vertical result list: the adapter counts straight from mUsers, so the list must be
        // changed in place and never replaced with a new object.
        mUserAdapter = RecyclerViewHelper.quickInitRecyclerView(
                mRvUser, RecyclerView.VERTICAL, R.layout.nq_item_serach_user, new RecyclerViewHelper.ListCounter(mUsers), 0.5f,
                -1643536,
                new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        InviteUserParent topUser = mUsers.get(position);
                        InviteUserDto user = topUser.inviteUser;
                        boolean isSelected = topUser.isSelected;
                        SmoothCheckBox checkBox = holder.findView(R.id.welranex_check_box);
                        CircleImageView civHeadPortrait = holder.findView(R.id.civ_head_portrait);
                        TextView tvCreateName = holder.findView(R.id.tv_create_name);
                        TextView tvCertInfo = holder.findView(R.id.tv_cert_info);
                        ImageView ivCertFlag = holder.findView(R.id.iv_cert_flag);

                        OwnerDto ownerDto = new OwnerDto();
                        ownerDto.setId(user.getId());
                        ownerDto.setDisplayName(user.getDisplayName());
                        ownerDto.setCertified(user.isCertified());
                        ownerDto.setAvatarUrl(user.getAvatarUrl());
                        ownerDto.setTitle(user.getOrganization());
                        ownerDto.setOrganization(user.getOrganization());
                        ownerDto.setMemberType(user.getMemberType());
                        Utils.setOtherHeadPortrait_Name_Certification(
                                MemberEditorSearchFragment.this.getContext(),
                                civHeadPortrait, tvCreateName, tvCertInfo, ivCertFlag, ownerDto, false);

                        // Rows are recycled, so the checkbox must be set explicitly on every bind
                        // or a reused row would keep the previous user's tick.
                        if (isSelected) {
                            checkBox.setChecked(true);
                        } else {
                            checkBox.setChecked(false);
                        }

                        ((View) checkBox.getParent()).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (checkBox.isChecked()) {
                                    topUser.isSelected = false;
                                    checkBox.setChecked(false);
                                    for (InviteUserDto dto : mSelectedUsers) {
                                    }
                                    // Removal goes by id rather than by object, so a selected user
                                    // loaded before the screen opened is also removed when
                                    // unticked in the search results.
                                    removeSelectedUserById(user.getId());
                                } else {
                                    topUser.isSelected = true;
                                    checkBox.setChecked(true);
                                    // This check uses InviteUserDto.equals, so whether a same-id
                                    // user from a different result object counts as already
                                    // selected depends on that method.
                                    if (!mSelectedUsers.contains(user)) {
                                        mSelectedUsers.add(user);
                                    }
                                }
                                onDataChanged();
                            }
                        });

                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (checkBox.isChecked()) {
                                    topUser.isSelected = false;
                                    checkBox.setChecked(false);
                                    removeSelectedUserById(user.getId());
                                } else {
                                    topUser.isSelected = true;
                                    checkBox.setChecked(true);
                                    if (!mSelectedUsers.contains(user)) {
                                        mSelectedUsers.add(user);
                                    }
                                }
                                onDataChanged();
                            }
                        });
                    }
                });

        // Horizontal strip of selected avatars; like the result list it counts straight from
        // mSelectedUsers, which therefore must only be mutated in place.
        mSelectedUserAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvSelectedUser, RecyclerView.HORIZONTAL, R.layout.nq_item_member_editor_selected_user, new RecyclerViewHelper.ListCounter(mSelectedUsers),
                0, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        InviteUserDto user = mSelectedUsers.get(position);
                        ImageView civAvatar = holder.findView(R.id.civ_avatar);
                        View viewDeleteItem = holder.findView(R.id.view_delete_item);

                        GlideSDK.showUserHeadPortrait(requireContext(), civAvatar, user.getAvatarUrl(), user.getDisplayName());
                        viewDeleteItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes by the position captured at bind time, then
                                // onDataChanged unticks the matching search row through alignData
                                // and redraws both lists.
                                mSelectedUsers.remove(position);
                                onDataChanged();
                            }
                        });
                    }
                });
        // Runs once after both adapters exist so users selected before opening the screen appear
        // ticked and the confirm label shows their count.
        onDataChanged();
    }


    private void removeSelectedUserById(String userId) {
        // A null or empty id removes nothing; otherwise every entry with that id is dropped, so
        // duplicates of one user are removed together.
        if (userId == null || userId.length() == 0) return;
        Iterator<InviteUserDto> iterator = mSelectedUsers.iterator();
        while (iterator.hasNext()) {
            InviteUserDto dto = iterator.next();
            String dtoId = dto.getId();
            if (userId.equals(dtoId)) {
                iterator.remove();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_fragment_member_editor_search;
    }

    @Override
    public void initView() {
        mRvUser = getView().findViewById(R.id.rv_user);
        mRvSelectedUser = getView().findViewById(R.id.rv_selected_user);
        mRefreshLayout = getView().findViewById(R.id.refresh_layout);
        // Pull-to-refresh is turned off; new searches come only from the search key or the clear
        // button.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(true);
        mInterceptLayout = getView().findViewById(R.id.interceptLayout);
        mEtSearch = getView().findViewById(R.id.tv_search_box);
        mEtSearch.setEnabled(true);
        mInterceptLayout.setIntercept(false);
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 搜索键
                    hideSoftInput();
                    mEtSearch.clearFocus();
                    // The 200 ms delay lets the keyboard hide before the list reloads; the message
                    // body is ignored, as InnerHandler always just calls refreshUserData.
                    mHandler.sendEmptyMessageDelayed(0, 200);
                    return true;
                }
                return false;
            }
        });
        mEtSearch.setOnClearListener(new ClearEditText.OnClearListener() {
            @Override
            public void onClear() {
                hideSoftInput();
                mEtSearch.clearFocus();
                mHandler.sendEmptyMessageDelayed(0, 200);
            }
        });

        mVcParent = getView().findViewById(R.id.vc_parent);
        mVcUser = getView().findViewById(R.id.vc_user);
    }

    @Override
    public void initListener() {
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreUserData();
            }
        });
        // The confirm button lives in the activity layout, not in this fragment, so its label and
        // click handler are shared with whatever screen owns it.
        getActivity().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CreateAttendeeDto> createAttendeeDtos = new ArrayList<>();
                for (InviteUserDto dto : mSelectedUsers) {
                    CreateAttendeeDto attendeeDto = new CreateAttendeeDto();
                    attendeeDto.setUserId(dto.getId());
                    attendeeDto.setName(dto.getName());
                    attendeeDto.setEmail(dto.getEmail());
                    attendeeDto.setIntroduction(dto.getDescription());
                    attendeeDto.setAvatarUrl(dto.getAvatarUrl());
                    attendeeDto.setMobile(dto.getPhoneNumber());
                    attendeeDto.setType(dto.getMemberType());
                    createAttendeeDtos.add(attendeeDto);
                }
                mViewModel.setSelectedUsers(createAttendeeDtos);
                getActivity().getSupportFragmentManager().popBackStack();
                // Detaches this handler after leaving, so a later press does not run against a
                // popped fragment.
                getActivity().findViewById(R.id.tv_confirm).setOnClickListener(null);
            }
        });
    }

    private void refreshUserData() {
        if (requireActivity() == null) return;
        String keyword = mEtSearch.getText().toString();
        Map<String, Object> map = new HashMap<>();
        map.put("IncludeUnCertified", true);
        map.put("Keyword", keyword);
        // A fresh search always starts from offset 0, and the success handler clears mUsers before
        // adding the new page.
        map.put("SkipCount", 0);
        map.put("MaxResultCount", PAGE_SIZE);

        // 获取用户列表
        mVcParent.load(true);
        mModel.get_user_lookup(map, new ModelProxy.Response<InviteUserDataDto>() {
            @Override
            public void onSuccessful(InviteUserDataDto data) {
                MemberEditorSearchFragment.this.mVcParent.show();
                MemberEditorSearchFragment.this.mVcUser.show();
                List<InviteUserDto> items = data.getItems();
                mUsers.clear();
                for (InviteUserDto user : items) {
                    mUsers.add(new InviteUserParent(user));
                }
                onDataChanged();
                // A total of zero switches the user container to an empty state with the text "No
                // search"; otherwise load-more stays on while the total exceeds what is loaded,
                // for example total 40 with 15 loaded.
                if (data.getTotalCount() == 0) {
                    mVcParent.show();
                    mVcUser.showEmpty("No search");
                } else {
                    if (data.getTotalCount() <= mUsers.size()) {
                        mRefreshLayout.setNoMoreData(true);
                    } else {
                        mRefreshLayout.setNoMoreData(false);
                        mRefreshLayout.setEnableLoadMore(true);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                MemberEditorSearchFragment.this.mVcParent.show();
                ToastUtils.show(e.getMessage());
            }
        });
    }

    private void loadMoreUserData() {
        if (requireActivity() == null) return;
        String keyword = mEtSearch.getText().toString();
        Map<String, Object> map = new HashMap<>();
        map.put("IncludeUnCertified", true);
        map.put("Keyword", keyword);
        // The offset is the count already loaded, so pages follow on: with total 40, requests go
        // out at 15 and then 30, and after that page brings the count to 40, total <= size turns
        // load-more off.
        map.put("SkipCount", mUsers.size());
        map.put("MaxResultCount", PAGE_SIZE);
        // 获取用户列表
        mModel.get_user_lookup(map, new ModelProxy.Response<InviteUserDataDto>() {
            @Override
            public void onSuccessful(InviteUserDataDto data) {
                List<InviteUserDto> items = data.getItems();
                for (InviteUserDto user : items) {
                    mUsers.add(new InviteUserParent(user));
                }
                onDataChanged();
                // finishLoadMore is called on both success and error so the footer spinner never
                // stays stuck.
                mRefreshLayout.finishLoadMore();
                if (data.getTotalCount() <= mUsers.size()) {
                    mRefreshLayout.setNoMoreData(true);
                } else {
                    mRefreshLayout.setNoMoreData(false);
                    mRefreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                mRefreshLayout.finishLoadMore();
                ToastUtils.show(e.getMessage());
            }
        });
    }

    private void onDataChanged() {
        alignData();
        TextView confirmView = getActivity().findViewById(R.id.tv_confirm);
        // The confirm label shows the count when anything is selected, for example three picks
        // give the confirm string followed by "(3)", and the selected strip is hidden when empty.
        if (mSelectedUserAdapter.getItemCount() <= 0) {
            mRvSelectedUser.setVisibility(View.GONE);
            confirmView.setText(getContext().getString(R.string.confirm));
        } else {
            mRvSelectedUser.setVisibility(View.VISIBLE);
            confirmView.setText(getContext().getString(R.string.confirm) + "(" + mSelectedUserAdapter.getItemCount() + ")");
        }
        // Full redraws of both lists, since alignData may have changed the flag of any row.
        mUserAdapter.notifyDataSetChanged();
        mSelectedUserAdapter.notifyDataSetChanged();
    }

    /**
     * For each result row, sets the flag when any selected user has the same non-null id; for
     * results A, B, C and selection B only B ends up ticked.
     */
    private void alignData() {
        String userId;
        String selectedId;
        for (InviteUserParent parent : mUsers) {
            userId = parent.inviteUser.getId();
            parent.isSelected = false;
            for (InviteUserDto inviteUserDto : mSelectedUsers) {
                selectedId = inviteUserDto.getId();
                if (userId != null && selectedId != null && userId.equals(selectedId)) {
                    parent.isSelected = true;
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops any pending delayed search so refreshUserData is not called after the fragment
            // is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    /**
     * Static with a weak reference so a queued message does not keep the fragment alive; it
     * refreshes only if the fragment still exists and is not detached.
     */
    private static class InnerHandler extends Handler {
        private WeakReference<MemberEditorSearchFragment> weakReference;

        public InnerHandler(MemberEditorSearchFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MemberEditorSearchFragment fragment = weakReference.get();
            if (fragment != null && !fragment.isDetached()) {
                fragment.refreshUserData();
            }
        }
    }

    /**
     * Pairs a result with its checked state so the adapter can bind the tick without searching the
     * selection on every bind.
     */
    private class InviteUserParent {
        public InviteUserDto inviteUser;
        public boolean isSelected = false;

        public InviteUserParent(InviteUserDto user) {
            inviteUser = user;
        }
    }


}
