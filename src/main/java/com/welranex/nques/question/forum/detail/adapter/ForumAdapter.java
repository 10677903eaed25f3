/*
 * Builds one vertically scrolling RecyclerView list out of up to five child fake adapters: forum
 * title, forum main, tab info, question title and question list. A caller gets an instance from
 * create, which also attaches it to the RecyclerView. The caller then chains the setters and ends
 * with complete, which hands the chosen children to the parent base class.
 */
package com.welranex.nques.question.forum.detail.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.nques.common.fakeadapter.CommonQuesListFakeAdapter;
import com.welranex.nques.common.fakeadapter.CommonQuesTitleFakeAdapter;
import com.welranex.nques.question.forum.detail.adapter.fake.ForumMainFakeAdapter;
import com.welranex.nques.question.forum.detail.adapter.fake.ForumTabInfoFakeAdapter;
import com.welranex.nques.question.forum.detail.adapter.fake.ForumTitleFakeAdapter;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeParentAdapter;

public class ForumAdapter extends AbsFakeParentAdapter {

    /**
     * Each child stays null until its setter is called, and complete leaves out any child that is
     * still null.
     */
    private ForumTitleFakeAdapter mForumTitleFakeAdapter;
    private ForumMainFakeAdapter mForumMainFakeAdapter;
    private ForumTabInfoFakeAdapter mForumTabInfoFakeAdapter;
    private CommonQuesTitleFakeAdapter mQuestionTitleAdapter;
    private CommonQuesListFakeAdapter mQuestionListAdapter;

    public ForumAdapter(Context context) {
        super(context);
    }

    public static ForumAdapter create(Context context, RecyclerView recyclerView) {
        // The vertical, non-reversed layout stacks the sections top to bottom in the order
        // complete adds them.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        ForumAdapter adapter = new ForumAdapter(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    /**
     * The setters only store the reference and return this so calls can be chained, so nothing
     * appears in the list until complete runs.
     */
    public ForumAdapter setForumTitleFakeAdapter(ForumTitleFakeAdapter mForumTitleFakeAdapter) {
        this.mForumTitleFakeAdapter = mForumTitleFakeAdapter;
        return this;
    }

    public ForumAdapter setForumMainFakeAdapter(ForumMainFakeAdapter mForumMainFakeAdapter) {
        this.mForumMainFakeAdapter = mForumMainFakeAdapter;
        return this;
    }

    public ForumAdapter setForumTabInfoFakeAdapter(ForumTabInfoFakeAdapter mForumTabInfoFakeAdapter) {
        this.mForumTabInfoFakeAdapter = mForumTabInfoFakeAdapter;
        return this;
    }

    public ForumAdapter setCommonQuesTitleFakeAdapter(CommonQuesTitleFakeAdapter mQuestionTitleAdapter) {
        this.mQuestionTitleAdapter = mQuestionTitleAdapter;
        return this;
    }

    public ForumAdapter setCommonQuesListFakeAdapter(CommonQuesListFakeAdapter mQuestionListAdapter) {
        this.mQuestionListAdapter = mQuestionListAdapter;
        return this;
    }

    // Adds the configured child adapters in display order, skipping unset ones.
    public void complete() {
        // The setters must all be called before this point, because a child set after complete has
        // run is only stored in its field and is never added.
        if (mForumTitleFakeAdapter != null) {
            addFakeAdapter(mForumTitleFakeAdapter);
        }

        if (mForumMainFakeAdapter != null) {
            addFakeAdapter(mForumMainFakeAdapter);
        }

        if (mForumTabInfoFakeAdapter != null) {
            addFakeAdapter(mForumTabInfoFakeAdapter);
        }

        if (mQuestionTitleAdapter != null) {
            addFakeAdapter(mQuestionTitleAdapter);
        }

        if (mQuestionListAdapter != null) {
            addFakeAdapter(mQuestionListAdapter);
        }
    }

}
