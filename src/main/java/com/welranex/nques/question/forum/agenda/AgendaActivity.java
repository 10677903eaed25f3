/*
 * Displays one forum topic (an agenda) as a single RecyclerView built from several section
 * adapters. The title and main sections belong to this class, and the two common-question sections
 * come from inherited fields. onCreate reads the topic id from the router, wires the sections into
 * AgendaAdapter, then starts three independent requests: topic, trace and questions. The topic
 * success sets the title and main data. The trace success adds trace items to the main section.
 * Each success notifies the whole adapter, and a failure of either request in this class switches
 * the view controller to its error state.
 */
package com.welranex.nques.question.forum.agenda;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaBoxDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaDto;
import com.welranex.nques.common.datamodel.http.dto.ques.trace.OddTraceListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.trace.TraceDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.AbsEventActivity;
import com.welranex.nques.question.R;
import com.welranex.nques.question.forum.agenda.adapter.AgendaAdapter;
import com.welranex.nques.question.forum.agenda.adapter.fake.AgendaMainFakeAdapter;
import com.welranex.nques.question.forum.agenda.adapter.fake.AgendaTitleFakeAdapter;
import com.welranex.widget.layout.ViewController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = Router.TOPIC_PATH)
public class AgendaActivity extends AbsEventActivity {

    private AgendaAdapter mAgendaAdapter;
    private String mTopicId;
    private RecyclerView mRvBody;
    private ViewController mViewController;

    /**
     * Null until the topic request succeeds; getTargetTitle dereferences it, so calling that
     * earlier throws.
     */
    private AgendaDto mForumTopic;
    private AgendaTitleFakeAdapter mAgendaTitleFakeAdapter;
    private AgendaMainFakeAdapter mAgendaMainFakeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else because getTargetId and every request below key on this id.
        mTopicId = Router.MeetRouter.getTopicId(this);
        initView();
        // Each request fills only its own section and then refreshes the whole adapter, so the
        // responses may arrive in any order.
        getTopicFromServer();
        getTraceFromServer();
        getQuesFromServer(false);
    }

    private void initView() {
        mAgendaAdapter = AgendaAdapter.create(this, mRvBody);
        mAgendaTitleFakeAdapter = new AgendaTitleFakeAdapter(this, "");
        mAgendaMainFakeAdapter = new AgendaMainFakeAdapter(this);

        // All four section adapters are set before complete() is called.
        // mCommonQuesTitleFakeAdapter and mCommonQuesListFakeAdapter are not declared here, so
        // they come from the superclass.
        mAgendaAdapter
            .setAgendaTitleFakeAdapter(mAgendaTitleFakeAdapter)
            .setAgendaMainFakeAdapter(mAgendaMainFakeAdapter)
            .setCommonQuesTitleFakeAdapter(mCommonQuesTitleFakeAdapter)
            .setCommonQuesListFakeAdapter(mCommonQuesListFakeAdapter)
            .complete();
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return mAgendaAdapter;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return null;
    }

    @Override
    public String getTargetId() {
        return mTopicId;
    }

    @Override
    public String getTargetTitle() {
        // Valid only after getTopicFromServer has succeeded.
        return mForumTopic.getTitle();
    }

    @Override
    public Object getTarget() {
        return null;
    }

    @Override
    public int getTargetType() {
        return 0;
    }

    @Override
    public void setListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_agenda;
    }

    @Override
    public void bindView() {
        mRvBody = findView(R.id.rv_body);
        mViewController = findView(R.id.view_controller);
    }

    private void getTopicFromServer() {
        mModel.get_topic_by_id(mTopicId, new ModelProxy.Response<AgendaBoxDto>() {
            @Override
            public void onSuccessful(AgendaBoxDto result) {
                // Shows content on topic success even if the trace request has already failed.
                // Likewise, a later trace failure switches back to the error state.
                mViewController.show();
                mForumTopic = result.getItem();
                mAgendaTitleFakeAdapter.setTitle(mForumTopic.getTitle());
                mAgendaMainFakeAdapter.setData(mForumTopic);
                mAgendaAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable t) {
                mViewController.error();
            }
        });
    }

    private void getTraceFromServer() {
        Map<String, Object> parameter = new HashMap<>();
        // The trace list is queried by "ReferenceId", set to the same topic id used for the topic
        // request.
        parameter.put("ReferenceId", mTopicId);
        mModel.get_trace(parameter, new ModelProxy.Response<OddTraceListDto>() {
            @Override
            public void onSuccessful(OddTraceListDto result) {
                List<TraceDto> traceList = result.getItems();
                // Only the main section gets the trace items; the full refresh below redraws them
                // alongside whatever topic data has already arrived.
                mAgendaMainFakeAdapter.setTraceData(traceList);
                mAgendaAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable t) {
                mViewController.error();
            }
        });
    }
}
