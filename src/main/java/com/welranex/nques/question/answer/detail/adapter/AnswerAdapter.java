/*
 * Assembles the answer detail list from up to four child fake adapters handed in through chained
 * setters. complete() registers each child that was set, in a fixed order: answer title, web
 * content, question title, then question list, so the rows appear in that order and unset sections
 * are skipped. Call the setters first and complete() afterwards, since a child set later is not
 * registered until complete() runs again.
 */
package com.welranex.nques.question.answer.detail.adapter;

import android.content.Context;

import com.welranex.nques.common.fakeadapter.CommonQuesListFakeAdapter;
import com.welranex.nques.common.fakeadapter.CommonQuesTitleFakeAdapter;
import com.welranex.nques.common.fakeadapter.CommonWebFakeAdapter;
import com.welranex.nques.question.answer.detail.adapter.fake.AnswerTitleFakeAdapter;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeParentAdapter;

public class AnswerAdapter extends AbsFakeParentAdapter {

    private AnswerTitleFakeAdapter mAnswerTitleFakeAdapter;
    private CommonWebFakeAdapter mCommonWebFakeAdapter;
    private CommonQuesTitleFakeAdapter mCommonQuesTitleFakeAdapter;
    private CommonQuesListFakeAdapter mCommonQuesListFakeAdapter;

    public AnswerAdapter(Context context) {
        super(context);
    }

    /**
     * Each setter only stores its child and returns this, so calls can be chained before
     * complete().
     */
    public AnswerAdapter setAnswerTitleFakeAdapter(AnswerTitleFakeAdapter answerTitleFakeAdapter) {
        mAnswerTitleFakeAdapter = answerTitleFakeAdapter;
        return this;
    }

    public AnswerAdapter setCommonWebFakeAdapter(CommonWebFakeAdapter commonWebFakeAdapter) {
        mCommonWebFakeAdapter = commonWebFakeAdapter;
        return this;
    }

    public AnswerAdapter setCommonQuesTitleFakeAdapter(CommonQuesTitleFakeAdapter commonQuesTitleFakeAdapter) {
        mCommonQuesTitleFakeAdapter = commonQuesTitleFakeAdapter;
        return this;
    }

    public AnswerAdapter setCommonQuesListFakeAdapter(CommonQuesListFakeAdapter commonQuesListFakeAdapter) {
        mCommonQuesListFakeAdapter = commonQuesListFakeAdapter;
        return this;
    }

    /**
     * The order of these calls fixes the order of the sections in the list, and the null checks
     * let a screen leave out any section.
     */
    public void complete() {
        if (mAnswerTitleFakeAdapter != null) addFakeAdapter(mAnswerTitleFakeAdapter);
        if (mCommonWebFakeAdapter != null) addFakeAdapter(mCommonWebFakeAdapter);
        if (mCommonQuesTitleFakeAdapter != null) addFakeAdapter(mCommonQuesTitleFakeAdapter);
        if (mCommonQuesListFakeAdapter != null) addFakeAdapter(mCommonQuesListFakeAdapter);
    }

}
