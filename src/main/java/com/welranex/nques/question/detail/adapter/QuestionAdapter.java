/*
 * Binds up to six section adapters of a question detail page into one parent adapter. The setters
 * only store references and return this so they can be chained. Nothing reaches the parent until
 * complete() passes each section that was set to addFakeAdapter. Sections go in a fixed order
 * (question title, web content, main body, trace, answer header, answer list), and any section
 * left unset is skipped.
 */
package com.welranex.nques.question.detail.adapter;

import android.content.Context;

import com.welranex.nques.common.fakeadapter.CommonTraceFakeAdapter;
import com.welranex.nques.common.fakeadapter.CommonWebFakeAdapter;
import com.welranex.nques.question.detail.adapter.fake.QuesAnswerListFakeAdapter;
import com.welranex.nques.question.detail.adapter.fake.QuesAnswerTitleFakeAdapter;
import com.welranex.nques.question.detail.adapter.fake.QuesMainFakeAdapter;
import com.welranex.nques.question.detail.adapter.fake.QuesTitleFakeAdapter;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeParentAdapter;

public class QuestionAdapter extends AbsFakeParentAdapter {

    /**
     * Each field stays null until its setter is called, and complete() leaves null sections out of
     * the parent.
     */
    private QuesTitleFakeAdapter mQuesTitleFakeAdapter;
    private CommonWebFakeAdapter mCommonWebFakeAdapter;
    private QuesMainFakeAdapter mQuesMainFakeAdapter;
    private CommonTraceFakeAdapter mCommonTraceFakeAdapter;
    private QuesAnswerTitleFakeAdapter mQuesAnswerTitleFakeAdapter;
    private QuesAnswerListFakeAdapter mQuesAnswerListFakeAdapter;

    public QuestionAdapter(Context context) {
        super(context);
    }

    public QuestionAdapter setQuesTitleFakeAdapter(QuesTitleFakeAdapter quesTitleFakeAdapter) {
        mQuesTitleFakeAdapter = quesTitleFakeAdapter;
        return this;
    }

    public QuestionAdapter setCommonWebFakeAdapter(CommonWebFakeAdapter commonWebFakeAdapter) {
        mCommonWebFakeAdapter = commonWebFakeAdapter;
        return this;
    }

    public QuestionAdapter setQuesMainFakeAdapter(QuesMainFakeAdapter quesMainFakeAdapter) {
        mQuesMainFakeAdapter = quesMainFakeAdapter;
        return this;
    }

    public QuestionAdapter setCommonTraceFakeAdapter(CommonTraceFakeAdapter commonTraceFakeAdapter) {
        mCommonTraceFakeAdapter = commonTraceFakeAdapter;
        return this;
    }

    public QuestionAdapter setQuesAnswerTitleFakeAdapter(QuesAnswerTitleFakeAdapter quesAnswerTitleFakeAdapter) {
        mQuesAnswerTitleFakeAdapter = quesAnswerTitleFakeAdapter;
        return this;
    }

    public QuestionAdapter setQuesAnswerListFakeAdapter(QuesAnswerListFakeAdapter quesAnswerListFakeAdapter) {
        mQuesAnswerListFakeAdapter = quesAnswerListFakeAdapter;
        return this;
    }

    /**
     * Call after all setters, because it reads the fields only at this moment; a setter called
     * afterwards changes nothing already registered. The order of these checks fixes the order in
     * which the sections are handed to addFakeAdapter.
     */
    public void complete() {
        if(mQuesTitleFakeAdapter != null) {
            addFakeAdapter(mQuesTitleFakeAdapter);
        }
        if(mCommonWebFakeAdapter != null) {
            addFakeAdapter(mCommonWebFakeAdapter);
        }
        if(mQuesMainFakeAdapter != null) {
            addFakeAdapter(mQuesMainFakeAdapter);
        }
        if(mCommonTraceFakeAdapter != null) {
            addFakeAdapter(mCommonTraceFakeAdapter);
        }
        if(mQuesAnswerTitleFakeAdapter != null){
            addFakeAdapter(mQuesAnswerTitleFakeAdapter);
        }
        if(mQuesAnswerListFakeAdapter != null){
            addFakeAdapter(mQuesAnswerListFakeAdapter);
        }
    }
}
