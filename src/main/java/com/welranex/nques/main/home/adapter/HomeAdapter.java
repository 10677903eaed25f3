/*
 * Assembles the home list from up to five section adapters: each setter stores one section and
 * returns this so calls can be chained, and complete() then registers the stored sections with the
 * parent adapter. Sections left unset stay null and are skipped, so the list holds only the
 * sections supplied. Setters must run before complete(), because complete() reads the fields once
 * and passes those objects on; a setter called afterwards changes only the field, not what was
 * already added.
 */
package com.welranex.nques.main.home.adapter;

import android.content.Context;

import com.welranex.nques.main.home.adapter.fake.CalendarForumsFakeAdapter;
import com.welranex.nques.main.home.adapter.fake.MultiForumsFakeAdapter;
import com.welranex.nques.main.home.adapter.fake.MultiTabFakeAdapter;
import com.welranex.nques.main.home.adapter.fake.PickForumsFakeAdapter;
import com.welranex.nques.main.home.adapter.fake.UpcomingForumsFakeAdapter;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeParentAdapter;

public class HomeAdapter extends AbsFakeParentAdapter {
    private CalendarForumsFakeAdapter mCalendarForumsFakeAdapter; // 日历会事Fake
    private UpcomingForumsFakeAdapter mUpcomingForumsFakeAdapter; // 即将到来的会事Fake
    private PickForumsFakeAdapter mPickForumsFakeAdapter; // 编辑精选
    private MultiTabFakeAdapter mMultiTabFakeAdapter; // 二层Tab标签:NEW & For You & TCCI
    private MultiForumsFakeAdapter mMultiForumsFakeAdapter; // 会事列表

    public HomeAdapter(Context context) {
        super(context);
    }

    /**
     * Each setter accepts null, which simply leaves that section out when complete() runs.
     */
    public HomeAdapter setCalendarForumsFakeAdapter(CalendarForumsFakeAdapter adapter) {
        this.mCalendarForumsFakeAdapter = adapter;
        return this;
    }

    public HomeAdapter setUpcomingForumsFakeAdapter(UpcomingForumsFakeAdapter adapter) {
        this.mUpcomingForumsFakeAdapter = adapter;
        return this;
    }

    public HomeAdapter setEditorPicksFakeAdapter(PickForumsFakeAdapter adapter) {
        this.mPickForumsFakeAdapter = adapter;
        return this;
    }

    public HomeAdapter setMultiTabFakeAdapter(MultiTabFakeAdapter adapter) {
        this.mMultiTabFakeAdapter = adapter;
        return this;
    }

    public HomeAdapter setMultiForumsFakeAdapter(MultiForumsFakeAdapter adapter) {
        this.mMultiForumsFakeAdapter = adapter;
        return this;
    }

    /**
     * The sequence of these five checks is fixed, so calendar always comes first and the forum
     * list last whatever order the setters were called in.
     */
    public void complete() {
        // 按顺序组装，先加的栏位排在前面
        if (mCalendarForumsFakeAdapter != null) {
            this.addFakeAdapter(mCalendarForumsFakeAdapter);
        }
        if (mUpcomingForumsFakeAdapter != null) {
            this.addFakeAdapter(mUpcomingForumsFakeAdapter);
        }
        if (mPickForumsFakeAdapter != null) {
            this.addFakeAdapter(mPickForumsFakeAdapter);
        }
        if (mMultiTabFakeAdapter != null) {
            this.addFakeAdapter(mMultiTabFakeAdapter);
        }
        if (mMultiForumsFakeAdapter != null) {
            this.addFakeAdapter(mMultiForumsFakeAdapter);
        }
    }
}
