/*
 * Shows one type of notification as a paged list and opens the matching screen when a row is
 * tapped. A caller starts a concrete subclass through go(), which stores the type and title as
 * Intent extras. onCreate then reads the title, sets up the list, requests the first page and
 * marks that type as read. Subclasses supply the row layout and bind rows in onBindView, reading
 * the shared mData list that the load, refresh and load-more callbacks fill. Every list request
 * sends the type from getType() with a skip count and the page size.
 */
package com.welranex.nques.main.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyDto;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyListDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class AbsNoticeActivity
        extends BaseSSActivity
        implements
        RecyclerViewHelper.BindViewHolderProxy {

    /**
     * Keys for the extras written by go() and read back in onCreate and getType; both sides must
     * use the same key.
     */
    private static String INTENT_KEY_NOTIFY_TYPE = "INTENT_KEY_NOTIFY_TYPE";
    private static String INTENT_KEY_NOTIFY_TITLE = "INTENT_KEY_NOTIFY_TITLE";
    /**
     * Items requested per page; with 15, the second page request skips 15 and the third skips 30.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Rows currently shown, read by subclasses in onBindView and by the item click handler by
     * position. It is cleared and refilled in place, never reassigned, so it stays the same list
     * object handed to the adapter's counter in initRecyclerView.
     */
    public List<NotifyDto> mData = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private ViewController mViewController;
    private RecyclerViewHelper.WelranexAdapter mAdapter;


    @Override
    public int getLayoutId() {
        return R.layout.main_activity_notify;
    }

    @Override
    public void bindView() {
        mRecyclerView = findView(R.id.recyclerView);
        mViewController = findView(R.id.view_controller);
        mRefreshLayout = findView(R.id.refresh_layout);
    }

    @Override
    public void setListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        // The pull-down gesture is switched off, so rows change through the first load and
        // load-more; the refresh listener stays registered.
        mRefreshLayout.setEnableRefresh(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes from the extra set by go() and passes through StringUtils.standardPrint
        // before display.
        TitleBar.init(this, R.id.title_bar, StringUtils.standardPrint(getIntent().getStringExtra(INTENT_KEY_NOTIFY_TITLE)));
        initRecyclerView();
        // Puts the view controller into its loading state before the first request; loadData's
        // callbacks later switch it to show or error. initRecyclerView must run first because
        // those callbacks use mAdapter.
        mViewController.load();
        loadData();
        // Marks this type as read on the server at once, whether or not the list itself loads.
        putRead();
    }

    /**
     * Row layout used by the adapter; the subclass's onBindView must look up only views that exist
     * in this layout.
     */
    abstract public int getItemLayoutId();

    private void initRecyclerView() {
        // Passing this as the bind proxy sends each row to the subclass's onBindView, and the item
        // count is taken from mData.
        mAdapter = RecyclerViewHelper.quickInitRecyclerView(
                mRecyclerView,
                RecyclerView.VERTICAL,
                getItemLayoutId(),
                new RecyclerViewHelper.ListCounter(mData),
                0f,
                0,
                this
        );
        mAdapter.setOnItemClickListener(
                new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // position indexes mData directly, so the list and the adapter must stay
                        // in step.
                        AbsNoticeActivity.onNotifyEvent(AbsNoticeActivity.this, mData.get(position));
                    }
                }
        );

    }

    /**
     * Maps a notification to a destination screen by its event type. Event-related types go to the
     * forum when activityType is 0 and to the online meeting otherwise. Most cases open dataKey,
     * but a new answer, an answer turned into a question and a new event question open
     * eventSourceKey instead. Types with no case do nothing. A null event type makes the String
     * switch throw NullPointerException, and eventData is dereferenced before the switch is
     * reached.
     */
    public static void onNotifyEvent(Activity activity, NotifyDto notifyDto) {
        NotifyDto.EventDataDto eventData = notifyDto.getEventData();
        String eventType = notifyDto.getEventType();
        String dataKey = eventData.getDataKey();
        String eventSourceKey = eventData.getEventSourceKey();
        int activityType = eventData.getActivityType();

        switch (eventType) {
            case EventType.Owner_Events_NewAttender:
            case EventType.Events_AsAnOrganizer:
            case EventType.Events_AsASpeaker:
            case EventType.Owner_Events_NewFollower:
            case EventType.Interested_Events_Changed_AddedOrganizer:
            case EventType.Interested_Events_Changed_AddedSpeaker:
            case EventType.Interested_Events_Changed_Content:
            case EventType.Interested_Events_Changed_Address:
            case EventType.Interested_Events_Changed_Time:
            case EventType.Owner_Events_BeApproved:
            case EventType.Concerned_Events_Changed_Link:
                if (activityType == 0) {
                    Router.MeetRouter.goForum(activity, dataKey);
                } else {
                    Router.OnlineMeetingRouter.goOnlineMeeting(activity, dataKey);
                }
                break;
            case EventType.Owner_QAndA_Answer_NewFollower:
            case EventType.Owner_QAndA_Answer_BeApproved:
                Router.QuestionRouter.goAnswer(activity, dataKey);
                break;
            case EventType.QAndA_BeInvited:
            case EventType.Owner_QAndA_Question_NewFollower:
            case EventType.Owner_QAndA_Question_BeApproved:
                Router.QuestionRouter.goQuestion(activity, dataKey);
                break;
            case EventType.Owner_QAndA_Question_NewAnswer:
                Router.QuestionRouter.goAnswer(activity, eventSourceKey);
                break;
            case EventType.Owner_QAndA_Answer_BeAQuestion:
            case EventType.Owner_Events_NewQuestion:
                Router.QuestionRouter.goQuestion(activity, eventSourceKey);
                break;
            case EventType.User_NewFollower:
                Router.UserRouter.goSeeOtherProfile(activity, dataKey);
                break;
        }
    }


    //******************************网络请求*********************************************************
    private void loadData() {
        // First page for the initial load: skip 0, take PAGE_SIZE, filtered by this screen's type.
        Map map = new HashMap();
        map.put("SkipCount", 0);
        map.put("MaxResultCount", PAGE_SIZE);
        map.put("Type", getType());
        mModel.get_notification(
                map,
                new ModelProxy.Response<NotifyListDto>() {
                    @Override
                    public void onSuccessful(NotifyListDto response) {
                        // On success the list is replaced wholesale with the first page; on
                        // failure the view controller shows its error state instead.
                        mViewController.show();
                        List<NotifyDto> list = response.getItems();
                        mData.clear();
                        mData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mViewController.error();
                    }
                }
        );
    }

    /**
     * Same first-page request as loadData, but it leaves the view controller alone and only ends
     * the refresh animation, on success and on error alike, so the header never stays spinning.
     */
    private void refresh() {
        Map map = new HashMap();
        map.put("SkipCount", 0);
        map.put("MaxResultCount", PAGE_SIZE);
        map.put("Type", getType());
        mModel.get_notification(
                map,
                new ModelProxy.Response<NotifyListDto>() {
                    @Override
                    public void onSuccessful(NotifyListDto response) {
                        List<NotifyDto> list = response.getItems();
                        mData.clear();
                        mData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        mRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mRefreshLayout.finishRefresh();
                    }
                }
        );
    }

    private void loadMore() {
        Map map = new HashMap();
        // The skip count is the number of rows already held; with 15 loaded, the server is asked
        // for items 16 to 30.
        map.put("SkipCount", mData.size());
        map.put("MaxResultCount", PAGE_SIZE);
        map.put("Type", getType());
        mModel.get_notification(
                map,
                new ModelProxy.Response<NotifyListDto>() {
                    @Override
                    public void onSuccessful(NotifyListDto response) {
                        List<NotifyDto> list = response.getItems();
                        // Appends without clearing; finishLoadMore runs on both success and error
                        // so the footer is released either way.
                        mData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mRefreshLayout.finishLoadMore();
                    }
                }
        );
    }

    private void putRead() {
        Map map = new HashMap();
        // Uses the key type in lower case, unlike the list requests' Type. Both callbacks are
        // empty, so success and failure alike leave the screen unchanged.
        map.put("type", getType());
        mModel.put_read_notification(
                map,
                new ModelProxy.Response<Void>() {
                    @Override
                    public void onSuccessful(Void response) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }
        );
    }

    //*****************************工具区************************************************************
    public int getType() {
        // Returns -1 when the activity was started without the extra, that is, not through go().
        return getIntent().getIntExtra(INTENT_KEY_NOTIFY_TYPE, -1);
    }

    /**
     * Entry point for every notification screen: cls picks the subclass and so the row style, type
     * filters the list and is the type marked read, and title goes to the title bar.
     */
    public static void go(@NonNull Context context, @NonNull Class<? extends AbsNoticeActivity> cls, int type, String title) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(INTENT_KEY_NOTIFY_TYPE, type);
        intent.putExtra(INTENT_KEY_NOTIFY_TITLE, title);
        context.startActivity(intent);
    }
}
