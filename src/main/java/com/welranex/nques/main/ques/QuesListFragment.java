/*
 * Shows one tab of a paged question feed, chosen by an integer type given through newInstance and
 * read in onAttach. initView and initListener wire a refresh layout, a RecyclerView adapter and a
 * status controller around one shared list, mQuesList. lazyLoad then shows the disk-cached first
 * page and refreshes it. Refresh and load-more build request parameters from the type, fetch a
 * page, then enrich it with linked forum data before it reaches the list. The For-You tab also
 * fetches and caches journals. Following a question's author marks every visible row by that
 * author at once.
 */
package com.welranex.nques.main.ques;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.welranex.burypoint.BuryPoint;
import com.welranex.core.Constants;
import com.welranex.core.disklrucache.DiskCacheProxy;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.datamodel.http.dto.universal.JournalsDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.R;
import com.welranex.nques.main.ques.adapter.QuesListAdapter;
import com.welranex.widget.layout.ViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuesListFragment extends BaseSSFragment {

    public static final String ARG_TYPE_KEY = "ARG_TYPE_KEY";
    public static final int TOP_PICK_TYPE = 0;

    public static final int NEW_TYPE = 1;
    public static final int FOLLOW_TYPE = 2;
    public static final int FOR_YOU_TYPE = 3;
    public static final int ALL_TYPE = 4;

    /**
     * Prefix for the disk cache keys. Type 2 reads and writes "HOME_PAGE_CACHE/2", and every tab
     * shares "HOME_PAGE_CACHE/Journals".
     */
    private static final String PAGE_CACHE = "HOME_PAGE_CACHE";
    /**
     * Page length, sent as MaxResultCount on both refresh and load-more.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Server-side SelectedType codes, which differ from the tab type constants. getHttpReqParams
     * maps one to the other.
     */
    public static final int NEW_SELECTED_VALUE = 0;
    public static final int FOLLOW_SELECTED_VALUE = 1;
    public static final int FOR_YOU_SELECTED_VALUE = 2;
    public static final int TOP_SELECTED_VALUE = 3;

    private int mType;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvNQues;
    /**
     * The adapter is built from this same list, so the code edits it in place and then notifies
     * the adapter. It is never reassigned.
     */
    private List<QuesBoxDto> mQuesList = new ArrayList<>();
    private QuesListAdapter mNQuesAdapter;
    private TextView tv_no_more;
    private ViewController view_controller;

    /**
     * Public and empty so the system can recreate the fragment; callers use newInstance, which
     * supplies the type argument read in onAttach.
     */
    public QuesListFragment() {}

    public static QuesListFragment newInstance(int type) {
        QuesListFragment fragment = new QuesListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE_KEY, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires arguments holding ARG_TYPE_KEY, as newInstance supplies. With no arguments set,
        // getArguments() returns null.
        mType = getArguments().getInt(ARG_TYPE_KEY);
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_home_nques;
    }

    @Override
    public void initView() {
        // Uses getView(), so it must run once the fragment's view exists.
        mRefreshLayout = getView().findViewById(R.id.refresh_layout);
        mRvNQues = getView().findViewById(R.id.rv_nques);
        view_controller = getView().findViewById(R.id.view_controller);
        initRecyclerView();
        tv_no_more = getView().findViewById(R.id.tv_no_more);
        if (mType == FOLLOW_TYPE) {
            String text = getString(R.string.no_more_following_data);
            // The link phrase must appear inside the full sentence. Otherwise indexOf gives -1 and
            // setSpan gets an invalid range.
            int index = text.indexOf(getString(R.string.no_more_following_data_part_of_for_you));
            SpannableString spannableString = new SpannableString(text);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Tapping the phrase asks the parent QuesFragment to switch to the
                    // TOP_PICK_TYPE tab. It does nothing if the parent is another class.
                    if (getParentFragment() instanceof QuesFragment) {
                        ((QuesFragment) getParentFragment()).setCurrentTab(TOP_PICK_TYPE);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(getContext().getColor(R.color.common_theme_color));
                    ds.setUnderlineText(true);
                }
            };
            spannableString.setSpan(clickableSpan, index, index + getString(R.string.no_more_following_data_part_of_for_you).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_no_more.setText(spannableString);
            // Without LinkMovementMethod the TextView would not send touches to the ClickableSpan.
            tv_no_more.setMovementMethod(LinkMovementMethod.getInstance());
            // Alpha 0, so tapping the link shows no highlight background.
            tv_no_more.setHighlightColor(0x00ffffff);
        }
    }

    private void initRecyclerView() {
        mRvNQues.setLayoutManager(new LinearLayoutManager(requireContext()));
        mNQuesAdapter = new QuesListAdapter(requireContext(), mQuesList);
        mRvNQues.setAdapter(mNQuesAdapter);
        // With no item animator, the notifyItemChanged calls after a follow redraw the row at
        // once, with no change animation.
        mRvNQues.setItemAnimator(null);
    }

    @Override
    public void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadmore();
            }
        });
        mNQuesAdapter.setOnNQuesItemClickListener(new QuesListAdapter.OnNQuesItemClickListener() {
            @Override
            public void onClick(int position) {
                // Indexes mQuesList by adapter position, which assumes the adapter shows that list
                // in the same order.
                String id = mQuesList.get(position).getQuestion().getId();
                Router.QuestionRouter.goQuestion(requireActivity(), id);
            }

            @Override
            public void onFollowUser(QuesDto ques) {
                // Sends the follow request and updates the rows right away, without waiting for
                // the server's reply.
                followUser(ques.getCreatorId());
                // Only rows attached to the RecyclerView are visited. Rows off screen pick up
                // state when the adapter binds them again.
                for (int i = 0; i < mRvNQues.getChildCount(); i++) {
                    View childView = mRvNQues.getChildAt(i);
                    RecyclerView.ViewHolder childViewHolder = mRvNQues.getChildViewHolder(childView);
                    if (childViewHolder instanceof QuesListAdapter.NQuesViewHolder) {
                        QuesListAdapter.NQuesViewHolder holder = (QuesListAdapter.NQuesViewHolder) childViewHolder;
                        QuesDto itemValue = mNQuesAdapter.getItemValue(holder.getAdapterPosition());
                        // Rows with no creator id, or a different one, are left alone. Every other
                        // visible row by the same author is updated.
                        if (itemValue.getCreatorId() == null || !itemValue.getCreatorId().equals(ques.getCreatorId())) {
                            continue;
                        }
                        TextView tv_follow = holder.findView(R.id.tv_follow);
                        tv_follow.setText(getString(R.string.action_following));
                        tv_follow.setEnabled(false);
                        // Hiding the button and rebinding the row are posted, so they run after
                        // the current pass instead of inside this click handling.
                        tv_follow.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewUtils.hideView(tv_follow);
                                mNQuesAdapter.notifyItemChanged(holder.getAdapterPosition());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * With a non-empty cached page, the page shows at once and autoRefresh starts the
     * pull-to-refresh animation, which calls refresh() through the listener. With a missing page,
     * or one with zero items, the loading state shows and refresh() is called directly.
     */
    private void initData() {
        DiskCacheProxy proxy = DiskCacheProxy.getInstance(requireContext());
        String json = proxy.readStringCache(PAGE_CACHE + "/" + mType);
        String journalsJson = proxy.readStringCache(PAGE_CACHE + "/Journals");

        // Only the For-You tab uses journals, so only it restores them from the cache.
        if (mType == FOR_YOU_TYPE && !StringUtils.isEmpty(journalsJson)) {
            JournalsDto journalsDto = new Gson().fromJson(journalsJson, JournalsDto.class);
            mNQuesAdapter.setJournals(journalsDto);
        }

        if (!StringUtils.isEmpty(json)) {
            QuesBoxListDto listDto = new Gson().fromJson(json, QuesBoxListDto.class);
            mQuesList.clear();
            mQuesList.addAll(listDto.getItems());
            mNQuesAdapter.notifyDataSetChanged();
            if (mQuesList.size() == 0) {
                view_controller.load();
                refresh();
            } else {
                mRefreshLayout.autoRefresh();
            }
        } else {
            view_controller.load();
            refresh();
        }
    }

    /**
     * Traced by type: NEW_TYPE gives {SelectedType=0}, FOLLOW_TYPE gives {Type=2}, and
     * TOP_PICK_TYPE, FOR_YOU_TYPE and ALL_TYPE give an empty map. A type outside 0–4 gives
     * {SelectedType=-1}. Each call returns a new map, so callers can add paging keys to it.
     */
    private Map<String, Object> getHttpReqParams() {
        int type = mType;
        int selectedType = -1;
        switch (type) {
            case NEW_TYPE:
                selectedType = NEW_SELECTED_VALUE;
                break;
            case FOLLOW_TYPE:
                selectedType = FOLLOW_SELECTED_VALUE;
                break;
            case FOR_YOU_TYPE:
                selectedType = FOR_YOU_SELECTED_VALUE;
                break;
            case ALL_TYPE:
                break;
            case TOP_PICK_TYPE:
                selectedType = TOP_SELECTED_VALUE;
                break;
            default:
        }
        Map<String, Object> httpReqParams = new HashMap<>();
        // Of the five known tabs, only NEW_TYPE passes this test. The selectedType values set for
        // the other tabs are never sent.
        if (type != TOP_PICK_TYPE && type != FOLLOW_TYPE && type != ALL_TYPE && type != FOR_YOU_TYPE) {
            httpReqParams.put("SelectedType", selectedType);
        }
        if (mType == FOLLOW_TYPE) {
            httpReqParams.put("Type", 2);
        }
        return httpReqParams;
    }

    /**
     * Always reloads from offset 0 and replaces the whole list. Only the result of this method is
     * written to the disk cache.
     */
    private void refresh() {
        Map<String, Object> httpReqParams = getHttpReqParams();
        httpReqParams.put("SkipCount", 0);//  从头开始加载
        httpReqParams.put("MaxResultCount", PAGE_SIZE);

        if (mType == FOR_YOU_TYPE) {
            // One call returns an array. Index 0 holds the question page and index 1 the journals,
            // and each is used only if it has the expected type.
            mModel.get_qa_and_journals(httpReqParams, new ModelProxy.Response<Object[]>() {
                @Override
                public void onSuccessful(Object[] objects) {
                    if (objects[0] != null && objects[0] instanceof QuesBoxListDto) {
                        QuesBoxListDto listDto = (QuesBoxListDto) objects[0];

                        // The question page gets a second, nested request for linked forum data
                        // before it replaces the list.
                        mModel.get_link_forum_by_ques(listDto, new ModelProxy.Response<QuesBoxListDto>() {
                            @Override
                            public void onSuccessful(QuesBoxListDto quesBoxListDto) {
                                // 磁盘缓存
                                DiskCacheProxy proxy = DiskCacheProxy.getInstance(requireContext());
                                proxy.writeCache(PAGE_CACHE + "/" + mType, new Gson().toJson(quesBoxListDto));

                                mQuesList.clear();
                                mQuesList.addAll(quesBoxListDto.getItems());
                                mNQuesAdapter.notifyDataSetChanged();
                                // No more data once the loaded count reaches the server total. For
                                // example, 10 of 25 leaves load-more on, and 25 of 25 turns it
                                // off.
                                mRefreshLayout.setNoMoreData(mQuesList.size() >= quesBoxListDto.getTotalCount());
                                mRefreshLayout.finishRefresh();
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }
                        });
                    }

                    if (objects[1] != null && objects[1] instanceof JournalsDto) {
                        // 磁盘缓存
                        DiskCacheProxy proxy = DiskCacheProxy.getInstance(requireContext());
                        proxy.writeCache(PAGE_CACHE + "/Journals", new Gson().toJson(objects[1]));

                        mNQuesAdapter.setJournals((JournalsDto) objects[1]);
                        mNQuesAdapter.notifyDataSetChanged();
                    }

                    // Runs right after the nested forum request starts, before it returns, so the
                    // spinner stops and the content shows before the new list arrives.
                    mRefreshLayout.finishRefresh();
                    view_controller.show();
                }

                @Override
                public void onError(Throwable throwable) {
                    ToastUtils.show(throwable.getMessage());
                    mRefreshLayout.finishRefresh();
                    view_controller.show();
                }
            });
        } else {
            getHttpDataFromServer(mType, httpReqParams, new Callback() {
                @Override
                public void onSuccess(QuesBoxListDto quesBoxListDto) {
                    // 磁盘缓存
                    DiskCacheProxy proxy = DiskCacheProxy.getInstance(requireContext());
                    proxy.writeCache(PAGE_CACHE + "/" + mType, new Gson().toJson(quesBoxListDto));

                    mQuesList.clear();
                    mQuesList.addAll(quesBoxListDto.getItems());
                    mNQuesAdapter.notifyDataSetChanged();
                    mRefreshLayout.setNoMoreData(mQuesList.size() >= quesBoxListDto.getTotalCount());
                    mRefreshLayout.finishRefresh();
                    // An empty first page switches to the empty state. The Follow tab reuses the
                    // same no-more-following text that initView builds into a link.
                    if (mQuesList.size() == 0) {
                        if (mType == FOLLOW_TYPE) {
                            view_controller.showEmpty(getString(R.string.no_more_following_data));
                        } else {
                            view_controller.showEmpty(getString(R.string.no_data_available));
                        }
                    } else {
                        view_controller.show();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    mRefreshLayout.finishRefresh();
                    ToastUtils.show(throwable.getMessage());
                    view_controller.show();
                }
            });
        }
    }

    /**
     * Appends the next page, with the offset equal to how many items are loaded. For example, 20
     * items gives SkipCount 20 and asks for the next 10. Every tab, For-You included, loads
     * through getHttpDataFromServer here, and appended pages are never cached.
     */
    private void loadmore() {
        Map<String, Object> httpReqParams = getHttpReqParams();
        httpReqParams.put("SkipCount", mQuesList.size());//  上拉无限加载
        httpReqParams.put("MaxResultCount", PAGE_SIZE);

        getHttpDataFromServer(mType, httpReqParams, new Callback() {
            @Override
            public void onSuccess(QuesBoxListDto quesBoxListDto) {
                List<QuesBoxDto> items = quesBoxListDto.getItems();
                // The adapter count is read before addAll, so it is where the new rows start. For
                // example, 20 existing and 10 new means rows 20 to 29 are inserted.
                int itemCount = mNQuesAdapter.getItemCount();
                int newItemsCount = items.size();
                mQuesList.addAll(items);
                mNQuesAdapter.notifyItemRangeInserted(itemCount, newItemsCount);
                mRefreshLayout.setNoMoreData(mQuesList.size() >= quesBoxListDto.getTotalCount());
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.show(throwable.getMessage());
                mRefreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Chains two requests: the page for the type, then the same page enriched with linked forum
     * data. A failure in either step reaches callback.onError, and only the enriched page reaches
     * onSuccess.
     */
    private void getHttpDataFromServer(int type, Map<String, Object> httpReqParams, Callback callback) {
        mModel.get_home_page_data(type, httpReqParams, new ModelProxy.Response<QuesBoxListDto>() {
            @Override
            public void onSuccessful(QuesBoxListDto quesBoxListDto) {
                mModel.get_link_forum_by_ques(quesBoxListDto, new ModelProxy.Response<QuesBoxListDto>() {
                    @Override
                    public void onSuccessful(QuesBoxListDto link_forum_quesBoxListDto) {
                        callback.onSuccess(link_forum_quesBoxListDto);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callback.onError(throwable);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    /**
     * Builds paging and SelectedType parameters and passes the caller's callback straight to
     * get_selected_question.
     */
    private void getSelectedContentFromServer(int skipCount, int maxResultCount, int selectedType, ModelProxy.Response callback) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("SkipCount", skipCount);
        reqParams.put("MaxResultCount", maxResultCount);
        reqParams.put("SelectedType", selectedType);
        mModel.get_selected_question(reqParams , callback);
    }

    /**
     * Like the selected-content helper, but with no SelectedType, passed to get_question.
     */
    private void getAllContentFromServer(int skipCount, int maxResultCount, ModelProxy.Response callback) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("SkipCount", skipCount);
        reqParams.put("MaxResultCount", maxResultCount);
        mModel.get_question(reqParams , callback);
    }

    /**
     * Success is ignored and failure only shows a toast. Rows already marked as following stay
     * that way either way.
     */
    private void followUser(String creatorId) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("associateId", creatorId);
        reqParams.put("associateType", Constants.ASSOCIATE_USER_TYPE);
        reqParams.put("type", Constants.ACTION_FOLLOW_TYPE);
        mModel.post_action(reqParams, new ModelProxy.Response<Map<String, Object>>() {
            @Override
            public void onSuccessful(Map<String, Object> stringObjectMap) {

            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    /**
     * Data is loaded here instead of in initView, so a tab fetches only when the base class
     * triggers its lazy load.
     */
    @Override public void lazyLoad() {
        super.lazyLoad();
        initData();
    }

    /**
     * Records entering the page under the class name plus a per-tab suffix. For example,
     * FOR_YOU_TYPE logs ".../Recommend". A type outside 0–4 records nothing.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        switch (mType) {
            case ALL_TYPE:
                BuryPoint.trackEnterPage(QuesListFragment.class.getName() + "/All");
                break;
            case FOLLOW_TYPE:
                BuryPoint.trackEnterPage(QuesListFragment.class.getName() + "/Follow");
                break;
            case FOR_YOU_TYPE:
                BuryPoint.trackEnterPage(QuesListFragment.class.getName() + "/Recommend");
                break;
            case NEW_TYPE:
                BuryPoint.trackEnterPage(QuesListFragment.class.getName() + "/New");
                break;
            case TOP_PICK_TYPE:
                BuryPoint.trackEnterPage(QuesListFragment.class.getName() + "/Top");
                break;
        }
    }

    /**
     * Mirrors onVisible with the same names, so each enter event has a matching exit event.
     */
    @Override
    public void onHidden() {
        super.onHidden();
        switch (mType) {
            case ALL_TYPE:
                BuryPoint.trackExitPage(QuesListFragment.class.getName() + "/All");
                break;
            case FOLLOW_TYPE:
                BuryPoint.trackExitPage(QuesListFragment.class.getName() + "/Follow");
                break;
            case FOR_YOU_TYPE:
                BuryPoint.trackExitPage(QuesListFragment.class.getName() + "/Recommend");
                break;
            case NEW_TYPE:
                BuryPoint.trackExitPage(QuesListFragment.class.getName() + "/New");
                break;
            case TOP_PICK_TYPE:
                BuryPoint.trackExitPage(QuesListFragment.class.getName() + "/Top");
                break;
        }
    }

    /**
     * Lets refresh and load-more handle the result of the two-step fetch in getHttpDataFromServer
     * as one success or one failure.
     */
    private interface Callback {
        void onSuccess(QuesBoxListDto listDto);

        void onError(Throwable throwable);
    }
}
