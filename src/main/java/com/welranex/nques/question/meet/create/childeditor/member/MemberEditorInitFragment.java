/*
 * Shows the first screen of a member picker that is hosted by MemberEditor2Activity or
 * AgendaMemberEditor2Activity. It shares an activity-scoped MemberEditorViewModel with the search
 * and invite fragments. Each time it becomes visible it rebuilds two horizontal lists from that
 * model: users picked by search and users entered by hand, each entry with a delete button.
 * Tapping the invite row or an invited user asks the host to show the invite form, and tapping the
 * search area adds MemberEditorSearchFragment. The shared confirm button either signals onSubmit
 * or hands the merged lists back through speakerUsers or posterUsers, depending on the host and
 * mType.
 */
package com.welranex.nques.question.meet.create.childeditor.member;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.childeditor.EditorUtils;
import com.welranex.nques.question.meet.create.childeditor.agenda.AgendaMemberEditor2Activity;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.widget.InterceptLayout;

import java.util.ArrayList;

public class MemberEditorInitFragment extends BaseSSFragment {

    private MemberEditorViewModel mViewModel;
    private View mViewInvite;
    private InterceptLayout mInterceptLayout;
    private RecyclerView mRvInviteUser;
    private RecyclerViewHelper.WelranexAdapter mInviteUserAdapter;
    private RecyclerView mRvSelectedUser;
    private RecyclerViewHelper.WelranexAdapter mSelectedUserAdapter;
    private EditText mEtSearch;
    /**
     * Taken from the "type" argument; -1 when there are no arguments. At confirm only Speaker and
     * Poster post a result.
     */
    private int mType = -1;

    /**
     * Values for the "type" argument, compared against mType in the confirm handler.
     */
    public static final int Other = 0;
    public static final int Speaker = 1;
    public static final int Poster = 2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments mType keeps -1, so a confirm outside MemberEditor2Activity clears the
        // lists and posts nothing.
        if (getArguments() == null) {
            return;
        }
        mType = getArguments().getInt("type", -1);
    }

    public static MemberEditorInitFragment newInstance(int type) {
        MemberEditorInitFragment fragment = new MemberEditorInitFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 这种获取viewModel的方式，viewModel与宿主activity绑定在一起了
        super.onCreate(savedInstanceState);
        // With the activity as owner, the lists this fragment reads in onVisible are the same ones
        // the search and invite fragments change.
        mViewModel = new ViewModelProvider(
                requireActivity(), // 将activity作为owner
                new ViewModelProvider.NewInstanceFactory()
        ).get(MemberEditorViewModel.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_fragment_member_editor_init;
    }

    @Override
    public void initView() {
        mViewInvite = getView().findViewById(R.id.view_invite);
        mRvInviteUser = getView().findViewById(R.id.rv_invite_user);
        mRvSelectedUser = getView().findViewById(R.id.rv_selected_user);
        mInterceptLayout = getView().findViewById(R.id.interceptLayout);
        mEtSearch = getView().findViewById(R.id.tv_search_box);
        // The search box cannot take input here. Taps reach mInterceptLayout's click listener,
        // which opens the search screen.
        mEtSearch.setEnabled(false);
        mInterceptLayout.setIntercept(true);
    }

    @Override
    public void initListener() {
        mViewInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                    // Only the two known host activities react; under any other host the tap does
                    // nothing.
                    if (getActivity() instanceof MemberEditor2Activity) {
                        ((MemberEditor2Activity) getActivity()).showInviteFragment();
                    } else if (getActivity() instanceof AgendaMemberEditor2Activity) {
                        ((AgendaMemberEditor2Activity) getActivity()).showInviteFragment();
                    }
                }
            }
        });
        mInterceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || getActivity().getSupportFragmentManager() == null) {
                    return;
                }
                // The search fragment is only added while this fragment occupies the container, so
                // a tap made while another screen is showing adds nothing.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MemberEditorInitFragment) {
                    EditorUtils.addFragmentToActivity(
                            getActivity().getSupportFragmentManager(),
                            new MemberEditorSearchFragment(),
                            R.id.fragment_container, true
                    );
                }
            }
        });
    }

    @Override
    public void onVisible() {
        // The adapters and the confirm listener are rebuilt on every visit, so changes made in the
        // search or invite fragment show up when returning here.
        super.onVisible();
        // Closes the keyboard that the invite form opens for itself.
        hideSoftInput();
        // The selected-user list takes no space when there is nothing to show.
        if (DataUtils.isEmpty(mViewModel.getSelectedUsers())) {
            mRvSelectedUser.setVisibility(View.GONE);
        } else {
            mRvSelectedUser.setVisibility(View.VISIBLE);
        }
        mSelectedUserAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvSelectedUser, RecyclerView.HORIZONTAL, R.layout.nq_item_member_editor_selected_user, new RecyclerViewHelper.ListCounter(mViewModel.getSelectedUsers()), 0.0F, 0, new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                CreateAttendeeDto attendee = mViewModel.getSelectedUsers().get(position);
                ImageView ivAvatar = holder.findView(R.id.civ_avatar);
                View view = holder.findView(R.id.view_delete_item);
                GlideSDK.showUserHeadPortrait(requireContext(), ivAvatar, attendee.getAvatarUrl(), attendee.getName());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the bound position. notifyDataSetChanged then rebinds every
                        // row, so each delete listener gets the current position again. Removing
                        // the last entry hides the list.
                        mViewModel.removeSelectedUser(position);
                        mSelectedUserAdapter.notifyDataSetChanged();
                        if (mSelectedUserAdapter.getItemCount() == 0) {
                            mRvSelectedUser.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        mSelectedUserAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
        // For the invite list the parent container is hidden or shown, not just the RecyclerView.
        if (DataUtils.isEmpty(mViewModel.getInviteUsers())) {
            ViewUtils.hideParent(mRvInviteUser);
        } else {
            ViewUtils.showParent(mRvInviteUser);
        }
        mInviteUserAdapter = RecyclerViewHelper.quickInitRecyclerView(mRvInviteUser, RecyclerView.HORIZONTAL, R.layout.nq_item_member_editor_invite_user, new RecyclerViewHelper.ListCounter(mViewModel.getInviteUsers()), 0.0F, 0, new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                CreateAttendeeDto attendee = mViewModel.getInviteUsers().get(position);
                ImageView ivAvatar = holder.findView(R.id.civ_avatar);
                TextView tvName = holder.findView(R.id.tv_name);
                View view = holder.findView(R.id.view_delete_item);
                GlideSDK.showUserHeadPortrait(requireContext(), ivAvatar, attendee.getAvatarUrl(), attendee.getName());
                tvName.setText(attendee.getName());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewModel.removeInviteUser(position);
                        mInviteUserAdapter.notifyDataSetChanged();
                        if (mInviteUserAdapter.getItemCount() == 0) {
                            ViewUtils.hideParent(mRvInviteUser);
                        }
                    }
                });
            }
        });
        // Tapping an invited user opens the invite form with that position, so the form edits the
        // entry instead of adding one.
        mInviteUserAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (getActivity() instanceof MemberEditor2Activity) {
                    ((MemberEditor2Activity) getActivity()).showInviteFragment(position);
                } else if (getActivity() instanceof AgendaMemberEditor2Activity) {
                    ((AgendaMemberEditor2Activity) getActivity()).showInviteFragment(position);
                }

            }
        });
        ((TextView) getActivity().findViewById(R.id.tv_confirm)).setText(getContext().getString(R.string.confirm));
        // The confirm button belongs to the activity and is shared. The invite fragment installs
        // its own listener, and this one is installed again in onVisible. It is cleared after the
        // click so that it cannot fire again.
        getActivity().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MemberEditor2Activity) {
                    // In MemberEditor2Activity the lists are left untouched, and whoever observes
                    // onSubmit reads them.
                    mViewModel.onSubmit.postValue(true);
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                    // The merged list holds the selected users first, then the invited ones; two
                    // picked and one typed in gives three entries with the typed one last. It is
                    // built before the clear because the clear empties the ViewModel's own lists.
                    ArrayList users = new ArrayList<>();
                    users.addAll(mViewModel.getSelectedUsers());
                    users.addAll(mViewModel.getInviteUsers());
                    mViewModel.getSelectedUsers().clear();
                    mViewModel.getInviteUsers().clear();
                    // For Other or -1 the lists are still cleared but nothing is posted.
                    if (mType == Speaker) {
                        mViewModel.speakerUsers.postValue(users);
                    } else if (mType == Poster) {
                        mViewModel.posterUsers.postValue(users);
                    }
                }
                getActivity().findViewById(R.id.tv_confirm).setOnClickListener(null);
            }
        });
    }
}
