/*
 * Lists the notice groups, opens a group's screen when its row is tapped, and marks every notice
 * read from the title bar. loadGroups fetches the groups through the inherited mModel and keeps
 * only the types that have an entry in GROUP_TITLES and GROUP_SCREENS. It then refreshes the
 * adapter, which reads mGroups directly, and bindGroup fills each row. A tap turns the group type
 * into a screen class and a title. The read-all button posts the request and reloads on success,
 * and onResume reloads too, so the counts are fresh after returning from a group screen.
 */
package com.welranex.nques.main.notify;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyDto;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyGroupDto;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyGroupListDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 消息通知: the notice groups with their unread counts and newest notice. A tapped group opens its
 * list, which marks the group read; the counts are reloaded on every resume.
 */
@Route(path = Router.MESSAGE_NOTICE_PATH)
public class WrapNoticeActivity extends BaseSSActivity {

    /**
     * By the group type the server lists notices under: the group's title and the screen (row
     * style) that lists it. Groups of other types are not shown.
     */
    private static final int[] GROUP_TITLES = {R.string.main_notice_group_system, R.string.main_notice_group_user,
            R.string.main_notice_group_qa, R.string.main_notice_group_events, R.string.main_notice_group_invite};
    /**
     * Lines up by index with GROUP_TITLES: entry i is the screen for group type i, so both arrays
     * must keep the same length and order. Example: type 4 opens InviteNoticeActivity with the
     * main_notice_group_invite title.
     */
    private static final List<Class<? extends AbsNoticeActivity>> GROUP_SCREENS = Arrays.<Class<? extends AbsNoticeActivity>>asList(
            EventNoticeActivity.class, NewsNoticeActivity.class, NewsNoticeActivity.class,
            EventNoticeActivity.class, InviteNoticeActivity.class);

    /**
     * Shared by the adapter's ListCounter, bindGroup and the click handler. It is refilled in
     * place on each load, so the adapter keeps the same reference.
     */
    private final List<NotifyGroupDto> mGroups = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ViewController mViewController;
    private RecyclerViewHelper.WelranexAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_wrap_notice;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.main_notice_title);
    }

    @Override
    public void bindView() {
        mRecyclerView = findView(R.id.recyclerView);
        mViewController = findView(R.id.view_controller);
        // Rows are bound by position from mGroups, so the list must change only together with a
        // notifyDataSetChanged call.
        mAdapter = RecyclerViewHelper.quickInitRecyclerView(mRecyclerView, RecyclerView.VERTICAL,
                R.layout.main_item_notice_group, new RecyclerViewHelper.ListCounter(mGroups), 1f,
                getColor(R.color.ui_component_welranex_divided_line_color), new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        bindGroup(mGroups.get(position), holder);
                    }
                });
        // Shows the loading state until the first loadGroups result calls show or error.
        mViewController.load();
    }

    @Override
    public void setListener() {
        // The assist text on the title bar acts as the read-all button.
        TitleBar.init(this, R.id.title_bar, getTitleName(), getString(R.string.main_notice_read_all),
                new TitleBar.OnAssistClickListener() {
                    @Override
                    public void onAssist() {
                        readAll();
                    }
                });
        mAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // type indexes both GROUP_SCREENS and GROUP_TITLES and is also passed to the group
                // screen. loadGroups already dropped types outside the array range, so both
                // lookups stay in bounds.
                int type = mGroups.get(position).getType();
                AbsNoticeActivity.go(WrapNoticeActivity.this, GROUP_SCREENS.get(type), type, getString(GROUP_TITLES[type]));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in bindView refreshes the counts each time the user comes back.
        // The first resume also makes the first load.
        loadGroups();
    }

    private void bindGroup(NotifyGroupDto group, RecyclerViewHelper.WelranexViewHolder holder) {
        TextView unreadView = holder.findView(R.id.tv_unread_count);
        NotifyDto last = group.getLastNotification();
        ((TextView) holder.findView(R.id.tv_title)).setText(GROUP_TITLES[group.getType()]);
        ((TextView) holder.findView(R.id.tv_message)).setText(last == null ? "" : StringUtils.standardPrint(last.getMessage()));
        ((TextView) holder.findView(R.id.tv_time)).setText(last == null ? "" : StringUtils.printNquesTimeInterval(last.getCreationTime()));
        // Same badge rule as the tabs: 1-99 as the number, 100 or more as "···", none when read.
        unreadView.setVisibility(group.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        // Example: an unread count of 7 shows "7" and 150 shows "···". A count of 0 still gets its
        // text set, but the view is hidden.
        unreadView.setText(group.getUnreadCount() < 100 ? String.valueOf(group.getUnreadCount()) : "···");
    }

    private void loadGroups() {
        mModel.get_notification_group(new ModelProxy.Response<NotifyGroupListDto>() {
            @Override
            public void onSuccessful(NotifyGroupListDto response) {
                mGroups.clear();
                for (NotifyGroupDto group : response.getItems()) {
                    // Example: types 0 to 4 are kept, while 5 or -1 is dropped, since titles and
                    // screens exist only for indices 0 to 4.
                    if (group.getType() >= 0 && group.getType() < GROUP_TITLES.length) {
                        mGroups.add(group);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Switches to the list even when no group passed the filter, and also after an
                // earlier error state.
                mViewController.show();
            }

            @Override
            public void onError(Throwable e) {
                // Keeps the groups already shown; only a first load that fails shows the error.
                if (mGroups.isEmpty()) {
                    mViewController.error();
                }
            }
        });
    }

    /**
     * The groups are reloaded only on success. A failure shows the error message as a toast and
     * leaves the list as it is.
     */
    private void readAll() {
        mModel.put_read_all_notification(new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void response) {
                loadGroups();
            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
            }
        });
    }
}
