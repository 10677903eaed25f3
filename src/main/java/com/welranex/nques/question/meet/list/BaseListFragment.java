/*
 * Provides the shared machinery for paginated content lists: a pull-to-refresh RecyclerView backed
 * by mDataList, an activity-scoped ListDraftViewModel, a per-item edit/delete menu and an
 * empty-state view. Subclasses supply the item layout, bind each row, observe their own data and
 * override loadData, which here only records whether a refresh or load-more is running. updateData
 * takes each loaded page, replaces or appends it according to that mode, and ends the matching
 * refresh-layout animation, while network errors arrive through the shared networkError observer.
 * Delete goes through ItemEditDialog and then a confirm dialog, and an OK result for
 * REQUEST_CODE_EDIT reloads from the first page.
 */
package com.welranex.nques.question.meet.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.list.answer.UserAnswerListFragment;
import com.welranex.nques.question.meet.list.forum.UserForumListFragment;
import com.welranex.nques.question.meet.list.question.UserQuestionListFragment;
import com.welranex.nques.question.meet.list.webinar.UserWebinarListFragment;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment<T> extends BaseSSFragment {
    /**
     * onActivityResult reacts to this request code: an OK result with it triggers a full reload.
     */
    public static final int REQUEST_CODE_EDIT = 0x2101;

    protected TextView mBottomBtnText;
    protected LinearLayout mBottomBtnLayout;
    protected Button mBtnAssist;
    protected RecyclerView recyclerView;
    protected RecyclerViewHelper.WelranexAdapter adapter;
    protected SmartRefreshLayout mRefreshLayout;
    protected ViewController mViewController;

    protected ListDraftViewModel mViewModel;
    /**
     * The adapter reads its row count from this list through a ListCounter. updateData changes it
     * in place and then notifies the adapter.
     */
    protected List<T> mDataList = new ArrayList<>();

    protected ItemEditDialog mEditDialog;
    protected WelranexDialog mWelranexDialog;

    /**
     * Mode of the load in progress. loadData sets it, and it is read when the page or an error
     * arrives.
     */
    protected boolean isRefresh;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The ViewModel is scoped to the host activity, so fragments in the same activity get the
        // same instance.
        mViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(ListDraftViewModel.class);
        mViewModel.setModel(mModel);
        // Observers are registered before the first loadData(true) call below, which starts as a
        // refresh.
        initDataObserve();

        mViewController.load();
        loadData(true);
    }

    @Override
    public void initView() {

        mBottomBtnLayout = getParentView().findViewById(R.id.ll_bottom_btn);
        mBottomBtnLayout.setBackground(ViewUtils.getRectBgDrawable(requireContext(), Color.WHITE, 4f, 0.5f, 0xffe6ebf0));

        mBottomBtnText = getParentView().findViewById(R.id.tv_bottom_btn);

        mBtnAssist = getParentView().findViewById(R.id.btn_assist);
        mBtnAssist.setTextColor(0xff96acb9);

        // The title bar's assist button, labelled by getAssistTitle ("draft" by default), calls
        // onAssistClick.
        TitleBar.init(requireActivity(), R.id.title_bar, getPageTitle(), getAssistTitle(), this::onAssistClick);

        mRefreshLayout = getParentView().findViewById(R.id.refresh_layout);
        mViewController = getParentView().findViewById(R.id.view_controller);

        initRecyclerView();
    }

    @Override
    public void initListener() {
        // 刷新和加载更多监听
        mRefreshLayout.setOnRefreshListener(refreshLayout -> loadData(true));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadData(false));

        if (mBottomBtnLayout != null) {
            mBottomBtnLayout.setOnClickListener(v -> onCreateClick());
        }
    }

    private void initRecyclerView() {
        recyclerView = getParentView().findViewById(R.id.rv_list);

        // Each bind wires the optional edit icon and the row click to the bound position, then
        // hands the holder to absOnBindView for subclass content.
        adapter = RecyclerViewHelper.quickInitRecyclerView(recyclerView, RecyclerView.VERTICAL, absGetListItemLayout(),
                new RecyclerViewHelper.ListCounter(mDataList), 0f, 0, (position, holder) -> {

                    ImageView editImageView = holder.findView(R.id.iv_edit);
                    if (editImageView != null) {
                        editImageView.setOnClickListener(v -> showEditDialog(position));
                    }

                    ViewUtils.setCustomClickListener(holder.itemView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseListFragment.this.onItemClick(position);
                        }
                    });
                    absOnBindView(position, holder);
                });
    }

    private void initDataObserve() {

        // A failed refresh switches the list area to a server-error state whose retry runs a new
        // refresh. A failed load-more only stops the footer animation, so the loaded items stay
        // visible.
        mViewModel.networkError.observe(getViewLifecycleOwner(), throwable -> {
            if (throwable != null) {
                ToastUtils.show(throwable.getMessage());
            }

            if (isRefresh) {
                mViewController.serverError(() -> loadData(true));
                mRefreshLayout.finishRefresh();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        });
        absInitDataObserve();
    }

    private void showEditDialog(int position) {

        // The dialog is created once and reused, so showDeleteOperation is read only when it is
        // first built. showDialog stores the tapped position for the later edit or delete.
        if (mEditDialog == null) {
            mEditDialog = new ItemEditDialog(requireContext(), showDeleteOperation(), editListener);
        }
        mEditDialog.showDialog(position);
    }

    /**
     * These empty hooks do nothing in the base class. It wires them to row clicks, the assist
     * button, the bottom button and the edit dialog, and subclasses override them as needed.
     */
    public void onItemClick(int position) {

    }

    public void onAssistClick() {

    }

    public void onCreateClick() {

    }

    public void onItemEdit(int position) {

    }

    public void onItemDelete(int position) {

    }

    public boolean showDeleteOperation() {
        return true;
    }

    /**
     * Edit goes straight to onItemEdit. Delete ignores its position argument and asks for
     * confirmation first; the confirm handler reads the position back from mEditDialog.
     */
    private ItemEditDialog.CallbackListener editListener = new ItemEditDialog.CallbackListener() {
        @Override
        public void onEdit(int position) {
            onItemEdit(position);
        }

        @Override
        public void onDelete(int position) {
            showDeleteConfirmDialog();
        }
    };

    /**
     * 加载数据
     *
     * @param isRefresh 是否刷新
     */
    public void loadData(boolean isRefresh) {
        // Only records the mode and requests nothing, so the fetch itself has to come from an
        // override.
        this.isRefresh = isRefresh;
    }

    /**
     * 更新数据
     *
     * @param response 本次加载的数据列表
     */
    public void updateData(List<T> response) {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }

        boolean noMoreData;
        if (isRefresh) {
            mDataList.clear();
            if (!DataUtils.isEmpty(response)) {
                mDataList.addAll(response);
            }
            // On refresh, completeness is judged by the whole list; on load-more, by this page
            // alone. A load-more page of PAGE_SIZE items keeps paging open, while a shorter one,
            // including an empty page, closes it.
            noMoreData = DataUtils.getSize(mDataList) < ListDraftViewModel.PAGE_SIZE;
        } else {
            noMoreData = DataUtils.getSize(response) < ListDraftViewModel.PAGE_SIZE;
            if (!DataUtils.isEmpty(response)) {
                mDataList.addAll(response);
            }
        }
        adapter.notifyDataSetChanged();

        if (isRefresh) {
            if (DataUtils.isEmpty(mDataList)) {
                // The empty message is chosen by the concrete subclass type. Any other subclass
                // gets the generic no-data text.
                if (this instanceof UserQuestionListFragment) {
                    mViewController.showEmpty(getString(com.welranex.nques.common.R.string.no_question));
                } else if (this instanceof UserAnswerListFragment) {
                    mViewController.showEmpty(getString(com.welranex.nques.common.R.string.no_answer2));
                } else if (this instanceof UserForumListFragment) {
                    mViewController.showEmpty(getString(com.welranex.nques.common.R.string.no_conference));
                } else if (this instanceof UserWebinarListFragment) {
                    mViewController.showEmpty(getString(com.welranex.nques.common.R.string.no_webinar));
                } else {
                    mViewController.showEmpty(getString(R.string.no_data_available));
                }
            } else {
                mViewController.show();
            }
            mRefreshLayout.finishRefresh();
        } else {
            mRefreshLayout.finishLoadMore();
        }

        // Once a short last page arrives, this stops the footer from offering further pages.
        mRefreshLayout.setNoMoreData(noMoreData);
    }

    private void showDeleteConfirmDialog() {
        // The confirm dialog is built once and reused. ok() deletes the position last recorded by
        // the edit dialog, and cancel does nothing.
        if (mWelranexDialog == null) {
            WelranexDialog.Builder builder = new WelranexDialog.Builder(requireContext());
            builder.setMessage("Please confirm if the issue is removed?");
            builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                @Override
                public void ok() {
                    if (mEditDialog != null) {
                        onItemDelete(mEditDialog.getEditPosition());
                    }
                }

                @Override
                public void cancel() {
                }
            });
            mWelranexDialog = builder.build();
        }
        mWelranexDialog.show();
    }

    public String getAssistTitle() {
        return getString(R.string.draft);
    }

    /**
     * Returns a null title by default; subclasses can override it to name the page.
     */
    public String getPageTitle() {
        return null;
    }

    public abstract int absGetListItemLayout();

    public abstract void absOnBindView(int position, RecyclerViewHelper.WelranexViewHolder holder);

    public abstract void absInitDataObserve();

    public void setBottomBtnIcon(int iconRes, String btnTitle) {
        if (mBottomBtnLayout == null) {
            return;
        }
        // An icon of -1 or an empty title hides the button without touching its text or icon.
        if (-1 == iconRes || TextUtils.isEmpty(btnTitle)) {
            mBottomBtnLayout.setVisibility(View.GONE);
            return;
        }

        mBottomBtnLayout.setVisibility(View.VISIBLE);
        mBottomBtnText.setText(btnTitle);
        mBottomBtnText.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);

        //底部按钮最终保持隐藏
        mBottomBtnLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a screen closed without setResult, leaves the list
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_EDIT:
                loadData(true);
                break;
            default:
        }
    }
}
