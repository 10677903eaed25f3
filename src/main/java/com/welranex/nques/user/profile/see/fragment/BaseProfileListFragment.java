/*
 * Base for profile tabs that show a paged list with pull-to-refresh and load-more. initView finds
 * the refresh layout, view controller and list and sets up the adapter over mDataList.
 * onActivityCreated applies the loadViewHeight argument, takes the ProfileViewModel shared through
 * the host activity, and observes network errors plus the subclass's own data. The first onResume
 * shows loading and calls loadData(true); subclasses override loadData to fetch a page and pass
 * the result to updateData, which replaces or appends rows. The shared isRefresh flag tells both
 * updateData and the error observer whether to finish a refresh or a load-more.
 */
package com.welranex.nques.user.profile.see.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.welranex.core.http.retrofit.exception.NetException;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.MediaFile;
import com.welranex.core.utils.ViewUtils;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.user.R;
import com.welranex.nques.user.profile.see.ProfileViewModel;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProfileListFragment<T> extends BaseSSFragment {

    /**
     * When a screen launched with this code returns RESULT_OK, onActivityResult reloads from the
     * first page.
     */
    public static final int REQUEST_CODE_EDIT = 0x2101;

    protected RecyclerView recyclerView;
    protected SmartRefreshLayout mRefreshLayout;
    protected ViewController mViewController;
    protected ProfileViewModel mViewModel;
    /**
     * The ListCounter built in initRecyclerView reads this list for the row count, and updateData
     * changes it in place with clear and addAll.
     */
    protected List<T> mDataList = new ArrayList<>();

    /**
     * Holds the mode of the most recent loadData call; updateData and the error observer read it
     * when that call's result or error arrives.
     */
    protected boolean isRefresh;
    /**
     * Makes the automatic first load happen on the first resume only; later resumes don't reload.
     */
    private boolean isFirstLoad = true;
    /**
     * Comes from the "loadViewHeight" argument; Bundle.getInt returns 0 when a non-null bundle
     * lacks the key.
     */
    private int mLoadViewHeight;

    protected RecyclerViewHelper.WelranexAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mLoadViewHeight = arguments.getInt("loadViewHeight");
            mViewController.setLoadViewHeight(mLoadViewHeight);
        }

        // Scoped to the activity, so every fragment of the same activity shares one
        // ProfileViewModel, and its model is set to this fragment's mModel each time.
        mViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory())
                .get(ProfileViewModel.class);
        mViewModel.setModel(mModel);
        initDataObserve();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLoad) {
            isFirstLoad = false;
            mViewController.load();
            loadData(true);
        }
    }

    @Override
    public void initView() {
        mRefreshLayout = getParentView().findViewById(R.id.refresh_layout);
        mViewController = getParentView().findViewById(R.id.view_controller);
        recyclerView = getParentView().findViewById(R.id.rv_list);
        initRecyclerView();
    }

    @Override
    public void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(true);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData(false);
            }
        });
    }

    /**
     * The item layout comes from the subclass, and row taps are wired here before delegating the
     * rest of binding to absOnBindView.
     */
    public void initRecyclerView() {
        adapter = RecyclerViewHelper.quickInitRecyclerView(recyclerView, LinearLayoutManager.VERTICAL,
                absGetListItemLayout(), new RecyclerViewHelper.ListCounter(mDataList), 0, 0,
                new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(final int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        ViewUtils.setCustomClickListener(holder.itemView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the position captured when the row was bound.
                                onItemClick(position);
                            }
                        });
                        absOnBindView(position, holder);
                    }
                });
    }

    private void initDataObserve() {
        // Tied to the view lifecycle owner, so the observer stops when the fragment's view is
        // destroyed.
        mViewModel.networkError.observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                if (throwable != null) {
                    ToastUtils.show(throwable.getMessage());
                }

                // On a refresh, a NetException shows the network error page and any other
                // throwable, null included, shows the server error page, and both retry with
                // loadData(true). On a load-more the current rows stay and only the footer stops.
                if (isRefresh) {
                    if (throwable instanceof NetException) {
                        mViewController.networkError(new ViewController.OnRefreshListener() {
                            @Override
                            public void refresh() {
                                loadData(true);
                            }
                        });
                    } else {
                        mViewController.serverError(new ViewController.OnRefreshListener() {
                            @Override
                            public void refresh() {
                                loadData(true);
                            }
                        });
                    }
                    mRefreshLayout.finishRefresh();
                } else {
                    mRefreshLayout.finishLoadMore();
                }
            }
        });

        absInitDataObserve();
    }

    public abstract void absInitDataObserve();

    /**
     * Only records the mode; an override that skips super leaves isRefresh at the previous call's
     * value.
     */
    public void loadData(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public abstract int absGetListItemLayout();

    public abstract void absOnBindView(int position, RecyclerViewHelper.WelranexViewHolder holder);

    public void onItemClick(int position) {
    }

    /**
     * A refresh replaces the list and a load-more appends to it. For example, a refresh with 20
     * items sets no-more to false, and a following load-more with 7 items appends them and sets it
     * to true. Null or empty data on a refresh clears the list and shows the empty page; on a
     * load-more the list is unchanged and no-more is set.
     */
    public void updateData(List<T> data) {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        // A page holds 20 items; fewer means there is nothing more to load
        boolean isNoMoreData;
        if (isRefresh) {
            mDataList.clear();
            if (!DataUtils.isEmpty(data)) {
                mDataList.addAll(data);
            }
            // After a refresh the list holds only this page, so its size equals the page's size.
            isNoMoreData = DataUtils.getSize(mDataList) >= ProfileViewModel.PAGE_SIZE ? false : true;
        } else {
            // Measured before appending, so only the new page counts, not the whole list.
            isNoMoreData = DataUtils.getSize(data) >= ProfileViewModel.PAGE_SIZE ? false : true;
            if (!DataUtils.isEmpty(data)) {
                mDataList.addAll(data);
            }
        }

        adapter.notifyDataSetChanged();

        if (isRefresh) {
            if (DataUtils.isEmpty(mDataList)) {
                mViewController.showEmpty();
            } else {
                mViewController.show();
            }
            mRefreshLayout.finishRefresh();
        } else {
            mRefreshLayout.finishLoadMore();
        }

        mRefreshLayout.setNoMoreData(isNoMoreData);
    }

    /**
     * The test is greater than 1, so counts of 0 and 1 both take the singular labels. The two
     * counts use the count span style, while the labels and time use the suffix style.
     */
    public void setUpvoteQuestionCountAndTimeTextStyle(TextView textView, int upvoteCount, int questionCount, String timeDescribe) {
        Utils.setCountText(textView,
                new String[]{Utils.getCountFormatText(upvoteCount),
                        upvoteCount > 1 ? " Upvotes · " : " Upvote · ",
                        Utils.getCountFormatText(questionCount),
                        questionCount > 1 ? " Questions · " : " Question · ",
                        timeDescribe},
                new Object[][]{Utils.getCountSpanStyle(), Utils.getCountSuffixSpanStyle(),
                        Utils.getCountSpanStyle(), Utils.getCountSuffixSpanStyle(),
                        Utils.getCountSuffixSpanStyle()});
    }

    /**
     * Always returns a list, empty when there are no attachments, with one entry per attachment in
     * the same order.
     */
    public List<WatchMediaActivity.MediaRes> getMediaResFromData(AnswerDto data) {
        List<WatchMediaActivity.MediaRes> mediaRes = new ArrayList<>();
        if (data == null || data.getAttachments() == null) {
            return mediaRes;
        }
        for (RemoteFile remoteFile : data.getAttachments()) {
            String path = remoteFile.getUrl();
            String fileName = remoteFile.getFileName();
            // Anything neither image nor video is shown as an image.
            int type = MediaFile.isImageFileType(fileName) ? WatchMediaActivity.MediaRes.Picture_Type
                    : (MediaFile.isVideoFileType(fileName) ? WatchMediaActivity.MediaRes.Video_Type : WatchMediaActivity.MediaRes.Picture_Type);

            WatchMediaActivity.MediaRes item = new WatchMediaActivity.MediaRes();
            item.setRemotePath(path);
            item.setType(type);
            mediaRes.add(item);
        }
        return mediaRes;
    }

    public List<WatchMediaActivity.MediaRes> getMediaResFromData(QuesDto data) {
        List<WatchMediaActivity.MediaRes> mediaRes = new ArrayList<>();
        if (data == null || data.getAttachments() == null) {
            return mediaRes;
        }
        for (RemoteFile remoteFile : data.getAttachments()) {
            String path = remoteFile.getUrl();
            String fileName = remoteFile.getFileName();
            // Same mapping as the answer overload: unknown file types fall back to image.
            int type = MediaFile.isImageFileType(fileName) ? WatchMediaActivity.MediaRes.Picture_Type
                    : (MediaFile.isVideoFileType(fileName) ? WatchMediaActivity.MediaRes.Video_Type : WatchMediaActivity.MediaRes.Picture_Type);

            WatchMediaActivity.MediaRes item = new WatchMediaActivity.MediaRes();
            item.setRemotePath(path);
            item.setType(type);
            mediaRes.add(item);
        }
        return mediaRes;
    }

    /**
     * Results other than RESULT_OK are ignored, whatever the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (REQUEST_CODE_EDIT == requestCode) {
            loadData(true);
        }
    }
}
