/*
 * Base screen that shows a paged list of questions tied to one target, which subclasses supply,
 * under a title section holding sort tabs and a status. getQuesFromServer fetches pages into the
 * shared mQuesList: a reload replaces its contents and load-more appends to it. Changing tabs
 * reloads from the start, the refresh layout's load-more fetches the next page, and results from
 * the create and edit screens patch the list locally without a fetch. Subclasses provide the
 * RecyclerView, its adapter, and the target's id, title, type and url.
 */
package com.welranex.nques.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.welranex.core.Constants;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.R;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.fakeadapter.CommonQuesListFakeAdapter;
import com.welranex.nques.common.fakeadapter.CommonQuesTitleFakeAdapter;
import com.welranex.nques.common.route.Router;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeParentAdapter;
import com.welranex.widget.recyclerview.adapter.fakeadapter.FakeAdapter;
import com.welranex.widget.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 内容 [ [活动][频道] ]
 */
public abstract class AbsEventActivity extends BaseSSActivity {

    /**
     * 提问题的请求码
     */
    public static final int REQUEST_CODE_CREATE_QUES = 10000;

    /**
     * 编辑问题的请求码
     */
    public static final int REQUEST_CODE_EDIT_QUES = 700;

    /**
     * Given to the list adapter when it is created and indexed by position in the click handlers;
     * its size is also the skip count when loading more.
     */
    public ArrayList<QuesBoxDto> mQuesList = new ArrayList<>();

    private SmartRefreshLayout mRefreshLayout;

    protected TitleBar mTitleBar;

    public CommonQuesTitleFakeAdapter mCommonQuesTitleFakeAdapter;
    public CommonQuesListFakeAdapter mCommonQuesListFakeAdapter;


    /**
     * Rows asked for per request, sent as MaxResultCount.
     */
    private static final int PAGE_SIZE = 15;



    /**
     * Sets up the title bar, both list adapters and all listeners. The layout must contain
     * refresh_layout and tv_ask_ques. This method does not start the first load itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar = TitleBar.init(this, getTitleBarId());
        mCommonQuesTitleFakeAdapter = new CommonQuesTitleFakeAdapter(this);
        mCommonQuesListFakeAdapter = new CommonQuesListFakeAdapter(this, mQuesList);
        /**
         * item点击事件
         */
        mCommonQuesListFakeAdapter.setOnItemClickListener(new AbsFakeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Opens the question with the edit request code, so onActivityResult can apply an
                // edit or a delete made there.
                QuesBoxDto itemValue = mQuesList.get(position);
                String quesId = itemValue.getQuestion().getId();
                Router.QuestionRouter.goQuestion(AbsEventActivity.this, REQUEST_CODE_EDIT_QUES, quesId);
            }
        });

        /**
         * 设置问题列表点击回调
         */
        mCommonQuesListFakeAdapter.setOnNQuesItemClickListener(new  CommonQuesListFakeAdapter.OnNQuesItemClickListener(){

            @Override
            public void onClick(int position) {

                QuesBoxDto itemValue = mQuesList.get(position);
                String quesId = itemValue. getQuestion().getId();
                Router.QuestionRouter.goQuestion(AbsEventActivity.this, REQUEST_CODE_EDIT_QUES, quesId);
            }

            @Override
            public void onFollowUser(QuesDto quesDto) {
                //follow 用戶
                followUser(quesDto.getCreatorId());
                //update adapter
                RecyclerView recyclerView = getRecyclerView();
                // Only attached child views are walked; rows that are off screen are not updated
                // here.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {

                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                    if(viewHolder instanceof  RecyclerViewHelper.WelranexViewHolder) {
                        RecyclerViewHelper.WelranexViewHolder sViewHolder = (RecyclerViewHelper.WelranexViewHolder) viewHolder;
                        int adapterPosition = sViewHolder.getAdapterPosition();

                        if(getAdapter() instanceof  AbsFakeParentAdapter) {
                            AbsFakeParentAdapter parentAdapter = (AbsFakeParentAdapter) getAdapter();
                            // Finds which child adapter of the parent adapter owns this row; only
                            // rows of the question list adapter are checked.
                            FakeAdapter itemFakeAdapterByPosition = parentAdapter.getItemFakeAdapterByPosition(adapterPosition);
if(itemFakeAdapterByPosition instanceof  CommonQuesListFakeAdapter) {
    CommonQuesListFakeAdapter quesListAdapter = (CommonQuesListFakeAdapter) itemFakeAdapterByPosition;
    // The parent position becomes the list adapter's own index by subtracting the start of its
    // range: with the range starting at 1 and adapterPosition 4, item 3 is compared.
    if(quesListAdapter.getItemValue(adapterPosition -parentAdapter.getItemFakeAdapterViewTypeRange(quesListAdapter).getStart()).getCreatorId().equals(quesDto.getCreatorId())) {

        // The label changes to following and is disabled at once; hiding it and refreshing the row
        // wait for the posted runnable.
        TextView tvFollow = sViewHolder.findView(R.id.tv_follow);
        tvFollow.setText(getString(R.string.action_following));
        tvFollow.setEnabled(false);
        tvFollow.post(new Runnable() {

            @Override
            public void run() {

                ViewUtils.hideView(tvFollow);
                // Reads the holder's position again when the runnable runs, instead of reusing
                // adapterPosition captured earlier.
                getAdapter().notifyItemChanged(sViewHolder.getAdapterPosition());
            }
        });
    }

}

                        }

                    }

                }

            }

        });


        findView(R.id.tv_ask_ques).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until the subclass has a target.
                if (getTarget() == null) return;
                Router.QuestionRouter.goCreateQuestion(AbsEventActivity.this, REQUEST_CODE_CREATE_QUES ,
                        getTargetId(), getTargetTitle(), getTargetType(), getTargetUrl());
            }
        });




        mRefreshLayout = findView(R.id.refresh_layout);
        /**
         * 处理加载更多
         */
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {


            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

                // Appends the next page after the rows already held.
                getQuesFromServer(true);
            }
        });

        mCommonQuesTitleFakeAdapter.setOnTabChangedListener(new CommonQuesTitleFakeAdapter.OnTabChangedListener() {
            @Override
            public void onChanged(int orderType) {

                // A new sort tab reloads from the first page with a progress indicator;
                // getQuesFromServer reads the tab type itself.
                showProgressLoading(true);
                getQuesFromServer(false);

            }

        });



    }

    public abstract RecyclerView.Adapter getAdapter();


    public abstract RecyclerView getRecyclerView();


    /**
     * When isMore is false this reloads: it skips 0 rows and, on success, clears the list. When
     * isMore is true it fetches the next page: it skips the rows already held, so with 30 rows and
     * PAGE_SIZE 15 it asks for rows 30 to 44.
     */
    public void getQuesFromServer(boolean isMore) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ReferenceId", getTargetId());
        if (isMore) {
            params.put("SkipCount", mQuesList.size());
        } else {
            params.put("SkipCount", 0);
        }
        params.put("MaxResultCount", PAGE_SIZE);
        // The current tab's type is sent as the sort order.
        params.put("OrderType", mCommonQuesTitleFakeAdapter.getTabType());

        mModel.get_question(params, new ModelProxy.Response<QuesBoxListDto>() {
            @Override
            public void onSuccessful(QuesBoxListDto quesBoxListDto) {
                dismissProgressLoading();

                // The list is cleared only once the reply arrives, so a reload keeps the old rows
                // until then.
                if (!isMore) mQuesList.clear();
                // After the rows are added, a reload refreshes the whole adapter, while a page
                // refreshes from the first new row, offset by the title adapter's start index, for
                // the new rows plus one. For example, with start index 0 and 30 rows held after 15
                // were added, positions 15 to 30 are refreshed.
                mQuesList.addAll(quesBoxListDto.getItems());

                /**
                 * 刷新adapter
                 */
                                if (!isMore) getAdapter().notifyDataSetChanged();
                                else getAdapter().notifyItemRangeChanged(
                                        mCommonQuesTitleFakeAdapter.getStartIndex() + mQuesList.size() - quesBoxListDto.getItems().size(),
                                        quesBoxListDto.getItems().size() + 1
                                );

                if (mQuesList.size() == 0) {
                    // An empty result sets status EMPTY, hides the list and turns off load-more. Any
                    // rows set status NONE.
                    mCommonQuesTitleFakeAdapter.setStatus(CommonQuesTitleFakeAdapter.EMPTY);
                    mCommonQuesListFakeAdapter.hide();
                    mRefreshLayout.setEnableLoadMore(false);

                } else {
                    mCommonQuesTitleFakeAdapter.setStatus(CommonQuesTitleFakeAdapter.NONE);
                    mCommonQuesListFakeAdapter.show();
                    mRefreshLayout.setEnableLoadMore(true);

                    // Load-more stops once the rows held reach the server's total, for example 45
                    // held of 45.
                    if (mQuesList.size() >= quesBoxListDto.getTotalCount()) {
                        mRefreshLayout.setNoMoreData(true);
                    } else {
                        mRefreshLayout.setNoMoreData(false);

                    }

                    // Only a page load ends the load-more animation here; a reload ends its
                    // progress with dismissProgressLoading above.
                    if (isMore) {
                        mRefreshLayout.finishLoadMore();
                    }

                }

            }

            @Override
            public void onError(Throwable e) {
                dismissProgressLoading();

                // A failed page keeps the rows already shown. Status ERROR is set only when a reload
                // fails with no rows at all.
                if (!isMore) {
                    // Every failed reload refreshes the title row, whether or not rows remain.
                    getAdapter().notifyItemChanged(mCommonQuesTitleFakeAdapter.getStartIndex());
                    if (mQuesList.size() == 0) {
                        mCommonQuesTitleFakeAdapter.setStatus(CommonQuesTitleFakeAdapter.ERROR);
                        mCommonQuesListFakeAdapter.hide();
                        mRefreshLayout.setEnableLoadMore(false);
                    }
                }

                // Runs on both paths, so a failed page also ends the load-more animation.
                mRefreshLayout.finishLoadMore();
            }


        });
    }


    /**
     * Posts a follow action for the given user. A failure only shows the error message as a toast
     * and success does nothing, so the label change made in onFollowUser stays in both cases.
     */
    private void followUser(String associateId) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("associateId", associateId);
        params.put("associateType", Constants.ASSOCIATE_USER_TYPE);
        params.put("type", Constants.ACTION_FOLLOW_TYPE);


        mModel.post_action(params, new ModelProxy.Response<Map<String, Object>>() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.show(e.getMessage());
            }

            @Override
            public void onSuccessful(Map<String, Object> stringObjectMap) {
            }


        });
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A newly created question is put at the top of the list and the title status is reset.
        // After 500 ms the question is opened with the edit request code, so its later edit or
        // delete also comes back here.
        if (requestCode == REQUEST_CODE_CREATE_QUES && resultCode == RESULT_OK) {

            // A result without an intent is ignored.
            if (data == null) return;
            final QuesDto question = data.getParcelableExtra("result_question");
            /**
             * 处理本地刷新数据
             */
            mCommonQuesListFakeAdapter.insert(0, question);
            mCommonQuesTitleFakeAdapter.setStatus(CommonQuesTitleFakeAdapter.NONE);
            mCommonQuesListFakeAdapter.show();
            final RecyclerView.Adapter adapter = getAdapter();

            // The adapter comes from the subclass and is checked for null before use.
            if (adapter != null) adapter.notifyDataSetChanged();
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Router.QuestionRouter.goQuestion(AbsEventActivity.this, REQUEST_CODE_EDIT_QUES, question.getId());
                }
            }, 500);

        } else if (requestCode == REQUEST_CODE_EDIT_QUES && resultCode == RESULT_OK) {
            if (data == null) return;
            // The edit screen returns the question under data and a delete flag; without the flag
            // the question is replaced by id.
            QuesDto question = data.getParcelableExtra("data");
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            // The question is deleted by id. When the last one goes, the title shows status EMPTY,
            // the same as an empty load.
            if (isDelete) {
                mCommonQuesListFakeAdapter.removeById(question.getId());
                if (mCommonQuesListFakeAdapter.getCount() == 0) {

                    mCommonQuesTitleFakeAdapter.setStatus(CommonQuesTitleFakeAdapter.EMPTY);

                    mCommonQuesTitleFakeAdapter.notifySelfDataSetChanged();


                }

            } else {
                mCommonQuesListFakeAdapter.editById(question.getId(), question);

            }

            // The list adapter refreshes itself after either a delete or an edit.
            mCommonQuesListFakeAdapter.notifySelfDataSetChanged();



        }
    }


    /**
     * While this returns null the ask button does nothing.
     */
    public abstract Object getTarget();

    public abstract String getTargetTitle();

    public abstract String getTargetId();

    public abstract int getTargetType();

    /**
     * Empty by default and passed to the create screen; subclasses may return a real url.
     */
    public String getTargetUrl() {
        return "";
    }

}
