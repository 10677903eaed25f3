/*
 * Holds two counts as received; each reads 0 when the response leaves it out.
 */
package com.welranex.nques.common.datamodel.http.dto.ques.question;

/**
 * Question and answer totals.
 */
public class QuesSummaryDto {
    private int questionCount;
    private int answerCount;

    public int getQuestionCount() {
        return questionCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }
}
