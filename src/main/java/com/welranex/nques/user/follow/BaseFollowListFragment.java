/*
 * Shows a paged list of followed or favorited items in a RecyclerView inside a pull-to-refresh
 * layout, with shared loading, error, empty and no-more handling. onActivityCreated attaches an
 * activity-scoped FollowListViewModel and its error observer, and the first onResume starts the
 * initial load. Pull-down and load-more both go through loadData. Subclasses deliver each page
 * through updateData, which either replaces or appends mDataList depending on the mode that
 * loadData last recorded in isRefresh. EventRefreshList events can only set a pending-refresh
 * flag, and the next onResume consumes it by triggering an auto refresh. Helper methods build
 * styled count text and media lists from question and answer attachments.
 */
package com.welranex.nques.user.follow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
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
import com.welranex.nques.common.event.EventRefreshList;
import com.welranex.nques.user.R;
import com.welranex.nques.user.follow.favorite.FavoriteAnswerFragment;
import com.welranex.nques.user.follow.favorite.FavoriteQuestionFragment;
import com.welranex.nques.user.follow.following.FollowingAnswerFragment;
import com.welranex.nques.user.follow.following.FollowingQuestionFragment;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFollowListFragment<T> extends BaseSSFragment {
    protected ViewController mViewController;
    protected SmartRefreshLayout mRefreshLayout;
    protected RecyclerView recyclerView;

    protected FollowListViewModel mViewModel;
    protected RecyclerViewHelper.WelranexAdapter adapter;
    /**
     * The adapter's ListCounter wraps this exact list instance in initRecyclerView, so updateData
     * clears and fills it in place instead of assigning a new list.
     */
    protected List<T> mDataList = new ArrayList<>();

    /**
     * onActivityResult reloads the first page when a result with this request code comes back as
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_EDIT = 8449;

    /**
     * Mode of the latest loadData call. updateData and the error observer both read it to choose
     * between replace and append, and between finishRefresh and finishLoadMore, so a response is
     * handled under whichever mode was set last.
     */
    protected boolean isRefresh = false;
    /**
     * Set by onEvent while the fragment may be in the background, and cleared by onResume when it
     * starts the refresh.
     */
    protected boolean needRefresh = false;

    /**
     * Only the first onResume shows the view controller's loading state and loads directly; later
     * resumes refresh only when needRefresh is set.
     */
    private boolean isFirstLoad = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateView can run again for the same instance while registration lasts until
        // onDestroy, and EventBus throws if a subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so events received while the view is
        // destroyed still set the flag until the fragment itself goes.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRefreshList event){
        // Each event can only set the flag; a later event whose type this list ignores leaves a
        // pending refresh in place.
        needRefresh = needRefresh || isNeedRefresh(event.getRefreshType());
    }

    /**
     * The default ignores every refresh type, so a subclass reacts to EventRefreshList only if it
     * overrides this to match the types that affect its list.
     */
    public boolean isNeedRefresh(int refreshType){
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so fragments of this kind in one activity share one
        // FollowListViewModel and its networkError LiveData, and each calls setModel with its own
        // mModel.
        mViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(FollowListViewModel.class);
        mViewModel.setModel(mModel);

        // Observers use getViewLifecycleOwner, which exists here because onActivityCreated runs
        // after onCreateView.
        initDataObserve();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isFirstLoad){
            isFirstLoad = false;
            // Shows the loading state before the first request. updateData or the error observer
            // later replaces it with content, empty or error views.
            mViewController.load();
            loadData(true);
        }else{
            if(needRefresh){
                needRefresh = false;
                // autoRefresh fires the refresh listener set in initListener, so this reload goes
                // through loadData(true) like a manual pull-down.
                mRefreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void initView() {
        // Views come from the parent layout, and initRecyclerView must run after recyclerView is
        // assigned.
        mRefreshLayout = getParentView().findViewById(R.id.refresh_layout);
        mViewController = getParentView().findViewById(R.id.view_controller);
        recyclerView = getParentView().findViewById(R.id.rv_list);

        initRecyclerView();
    }

    public abstract int absGetListItemLayout();

    public abstract void absInitDataObserve();

    @Override
    public void initListener() {
        // Pull-down restarts from the first page with loadData(true). Load-more appends with
        // loadData(false).
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData(true);
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData(false);
            }
        });
    }

    public void initRecyclerView() {
        // The item count comes from the ListCounter over mDataList. Each bind attaches the item
        // click handler before delegating to the subclass's absOnBindView.
        adapter = RecyclerViewHelper.quickInitRecyclerView(recyclerView, RecyclerView.VERTICAL, absGetListItemLayout(),
                new RecyclerViewHelper.ListCounter(mDataList), 0, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {

                        ViewUtils.setCustomClickListener(holder.itemView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the position captured when the view was bound. The default
                                // onItemClick does nothing.
                                onItemClick(position);
                            }
                        });

                        absOnBindView(position, holder);
                    }
                });
    }

    public void onItemClick(int position){

    }

    public abstract void absOnBindView(int position, RecyclerViewHelper.WelranexViewHolder holder);

    private void initDataObserve() {
        // A failed refresh replaces the list area with a network-error view for NetException or a
        // server-error view otherwise, and both retry with loadData(true). A failed load-more only
        // stops the footer spinner and keeps the current items.
        mViewModel.networkError.observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                if(throwable != null){
                    ToastUtils.show(throwable.getMessage());
                }

                if(isRefresh){
                    if(throwable instanceof NetException){
                        mViewController.networkError(new ViewController.OnRefreshListener() {
                            @Override
                            public void refresh() {
                                loadData(true);
                            }
                        });
                    }else{
                        mViewController.serverError(new ViewController.OnRefreshListener() {
                            @Override
                            public void refresh() {
                                loadData(true);
                            }
                        });
                    }
                    mRefreshLayout.finishRefresh();
                }else{
                    mRefreshLayout.finishLoadMore();
                }
            }
        });

        // Subclass observers are attached after the shared error observer, on the same view
        // lifecycle.
        absInitDataObserve();
    }

    /**
     * Only records the mode. The request itself must come from an override, and an override that
     * skips this call leaves updateData and the error observer using the previous mode.
     */
    public void loadData(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    /**
     * On refresh the list becomes exactly the new page. On load-more the page is appended. Then
     * the empty or content view and the no-more footer are updated. Example with PAGE_SIZE 20: a
     * refresh returning 12 items shows them and sets no-more. A load-more returning 20 appends
     * them and keeps loading enabled.
     */
    public void updateData(List<T> pagerList){
        boolean enableNoMore = false;
        if(mDataList == null){
            mDataList = new ArrayList<>();
        }

        if(isRefresh){
            mDataList.clear();
            if(!DataUtils.isEmpty(pagerList)){
                mDataList.addAll(pagerList);
            }

            // On refresh, no-more is judged by the total list size, which equals the page size
            // here. An empty or null page gives 0, so no-more is set.
            enableNoMore = (DataUtils.getSize(mDataList) < FollowListViewModel.PAGE_SIZE);
        }else{
            // On load-more, only the new page's size counts. A page of 0 items sets no-more and
            // leaves the list unchanged.
            enableNoMore = (DataUtils.getSize(pagerList) < FollowListViewModel.PAGE_SIZE);
            if(!DataUtils.isEmpty(pagerList)){
                mDataList.addAll(pagerList);
            }
        }

        adapter.notifyDataSetChanged();

        if(isRefresh){
            if(DataUtils.isEmpty(mDataList)){
                // The empty message depends on the concrete subclass: question lists, answer
                // lists, or a generic text for any other subclass.
                if( (this instanceof FavoriteQuestionFragment) || (this instanceof FollowingQuestionFragment)){
                    mViewController.showEmpty(getString(com.welranex.nques.common.R.string.no_question));
                }else if( (this instanceof FavoriteAnswerFragment) || (this instanceof FollowingAnswerFragment)){
                    mViewController.showEmpty(getString(com.welranex.nques.common.R.string.no_answer2));
                }else{
                    mViewController.showEmpty(getString(com.welranex.nques.common.R.string.no_data_available));
                }
            }else{
                mViewController.show();
            }
            mRefreshLayout.finishRefresh();
        }else{
            mRefreshLayout.finishLoadMore();
        }

        // Runs after the refresh or load-more has finished, so the footer reflects the latest page
        // result.
        mRefreshLayout.setNoMoreData(enableNoMore);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {return;}

        if(REQUEST_CODE_EDIT == requestCode){
            loadData(true);
        }
    }

    /**
     * Builds five text segments with a matching style per segment. Counts of 0 or 1 take the
     * singular word, so 1 upvote and 3 questions give " Upvote · " and " Questions · " between the
     * formatted numbers, followed by timeStr.
     */
    public void setUpvoteQuestionCountAndTimeTextStyle(TextView textView, int upvoteCount, int questionCount, String timeStr){
        Utils.setCountText(textView, new String[]{Utils.getCountFormatText(upvoteCount),
                        upvoteCount <= 1 ? " Upvote · " : " Upvotes · ",
                        Utils.getCountFormatText(questionCount),
                        questionCount <= 1 ? " Question · " : " Questions · ",
                        timeStr},
                new Object[][]{Utils.getCountSpanStyle(),
                        Utils.getCountSuffixSpanStyle(),
                        Utils.getCountSpanStyle(),
                        Utils.getCountSuffixSpanStyle(),
                        Utils.getCountSuffixSpanStyle()});
    }

    /**
     * Same scheme as the method above but with four segments and no time. The answer suffix
     * carries no trailing separator because it ends the text.
     */
    public void setUpvoteAnswerCountTextStyle(TextView textView, int upvoteCount, int answerCount){
        Utils.setCountText(textView, new String[]{Utils.getCountFormatText(upvoteCount),
                        upvoteCount <= 1 ? " Upvote · " : " Upvotes · ",
                        Utils.getCountFormatText(answerCount),
                        answerCount <= 1 ? " Answer" : " Answers"},
                new Object[][]{Utils.getCountSpanStyle(),
                        Utils.getCountSuffixSpanStyle(),
                        Utils.getCountSpanStyle(),
                        Utils.getCountSuffixSpanStyle()});
    }

    /**
     * Returns a new empty list for a null dto or null attachments. Video_Type is used for video
     * file names; image names and any unrecognised name both get Picture_Type.
     */
    public List<WatchMediaActivity.MediaRes> getMediaResFromData(AnswerDto answerDto){
        if(answerDto == null){
            return new ArrayList<>();
        }
        if(null == answerDto.getAttachments()){
            return new ArrayList<>();
        }
        List<WatchMediaActivity.MediaRes> mediaResList = new ArrayList<>();

        // Each attachment becomes one MediaRes in the same order, with its URL as the remote path.
        for(RemoteFile remoteFile : answerDto.getAttachments()){
            String url = remoteFile.getUrl();

            int type;
            String filename = remoteFile.getFileName();
            if(MediaFile.isImageFileType(filename)){
                type = WatchMediaActivity.MediaRes.Picture_Type;
            }else if(MediaFile.isVideoFileType(filename)){
                type = WatchMediaActivity.MediaRes.Video_Type;
            }else{
                type = WatchMediaActivity.MediaRes.Picture_Type;
            }
            WatchMediaActivity.MediaRes mediaRes = new WatchMediaActivity.MediaRes();
            mediaRes.setRemotePath(url);
            mediaRes.setType(type);

            mediaResList.add(mediaRes);
        }

        return mediaResList;
    }

    /**
     * Mirrors the AnswerDto overload for question attachments. It returns a new empty list for a
     * null dto or null attachments, and maps video file names to Video_Type and everything else to
     * Picture_Type.
     */
    public List<WatchMediaActivity.MediaRes> getMediaResFromData(QuesDto quesDto){
        if(quesDto == null){
            return new ArrayList<>();
        }
        if(null == quesDto.getAttachments()){
            return new ArrayList<>();
        }
        List<WatchMediaActivity.MediaRes> mediaResList = new ArrayList<>();

        for(RemoteFile remoteFile : quesDto.getAttachments()){
            String url = remoteFile.getUrl();

            int type;
            String filename = remoteFile.getFileName();
            if(MediaFile.isImageFileType(filename)){
                type = WatchMediaActivity.MediaRes.Picture_Type;
            }else if(MediaFile.isVideoFileType(filename)){
                type = WatchMediaActivity.MediaRes.Video_Type;
            }else{
                type = WatchMediaActivity.MediaRes.Picture_Type;
            }
            WatchMediaActivity.MediaRes mediaRes = new WatchMediaActivity.MediaRes();
            mediaRes.setRemotePath(url);
            mediaRes.setType(type);

            mediaResList.add(mediaRes);
        }

        return mediaResList;
    }
}
