/*
 * Builds a vertical list for an agenda screen by stacking optional section adapters inside one
 * parent RecyclerView adapter. The caller gets the adapter from create, sets whichever sections it
 * needs with the chained setters, and then calls complete. Only complete registers the sections
 * with the parent, in a fixed order.
 */
package com.welranex.nques.question.forum.agenda.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.nques.common.fakeadapter.CommonQuesListFakeAdapter;
import com.welranex.nques.common.fakeadapter.CommonQuesTitleFakeAdapter;
import com.welranex.nques.question.forum.agenda.adapter.fake.AgendaMainFakeAdapter;
import com.welranex.nques.question.forum.agenda.adapter.fake.AgendaTitleFakeAdapter;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeParentAdapter;

public class AgendaAdapter extends AbsFakeParentAdapter{

    private AgendaTitleFakeAdapter mAgendaTitleFakeAdapter;
    private AgendaMainFakeAdapter mAgendaMainFakeAdapter;
    private CommonQuesTitleFakeAdapter mCommonQuesTitleFakeAdapter;
    private CommonQuesListFakeAdapter mCommonQuesListFakeAdapter;

    public AgendaAdapter(Context context) {
        super(context);
    }

    /**
     * Attaches a new vertical, non-reversed LinearLayoutManager and the new adapter to the given
     * RecyclerView before returning the adapter. The adapter starts with no sections, so the list
     * stays empty until the setters and complete have run.
     */
    public static AgendaAdapter create(Context context, RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context,  LinearLayoutManager.VERTICAL, false);
        AgendaAdapter adapter = new AgendaAdapter(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    /**
     * Each setter only stores its section and returns this for chaining. Nothing reaches the
     * parent until complete runs, so a section set after complete is not added by that call.
     */
    public AgendaAdapter setAgendaTitleFakeAdapter(AgendaTitleFakeAdapter adapter) {
        mAgendaTitleFakeAdapter = adapter;
        return this;
    }


    public AgendaAdapter setAgendaMainFakeAdapter(AgendaMainFakeAdapter adapter) {
        mAgendaMainFakeAdapter = adapter;
        return this;
    }

    public AgendaAdapter setCommonQuesTitleFakeAdapter(CommonQuesTitleFakeAdapter adapter) {
        mCommonQuesTitleFakeAdapter = adapter;
        return this;
    }

    public AgendaAdapter setCommonQuesListFakeAdapter(CommonQuesListFakeAdapter adapter) {
        mCommonQuesListFakeAdapter = adapter;
        return this;
    }


    /**
     * Adds the sections in a fixed top-to-bottom order: agenda title, agenda main, common question
     * title, common question list. The order of the setter calls has no effect. A section left
     * null is skipped, so with only the title and the question list set, those two become the
     * first and second sections.
     */
    public void complete() {
        if(mAgendaTitleFakeAdapter != null) {
            addFakeAdapter(mAgendaTitleFakeAdapter);
        }
        if(mAgendaMainFakeAdapter != null) {
            addFakeAdapter(mAgendaMainFakeAdapter);
        }
        if(mCommonQuesTitleFakeAdapter != null) {
            addFakeAdapter(mCommonQuesTitleFakeAdapter);
        }
        if(mCommonQuesListFakeAdapter != null) {
            addFakeAdapter(mCommonQuesListFakeAdapter);
        }
    }
}
