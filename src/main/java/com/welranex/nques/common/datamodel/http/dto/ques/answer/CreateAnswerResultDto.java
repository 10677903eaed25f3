/*
 * Groups an id, an answer count and one AnswerDto item behind plain getters and setters. It does
 * not implement Parcelable, so unlike the AnswerDto it holds, it cannot be written to a Parcel as
 * is.
 */
package com.welranex.nques.common.datamodel.http.dto.ques.answer;

public class CreateAnswerResultDto {
    private String      id;
    private int         answerCount;
    private AnswerDto item;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public AnswerDto getItem() {
        return item;
    }

    public void setItem(final AnswerDto item) {
        this.item = item;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(final int answerCount) {
        this.answerCount = answerCount;
    }
}
