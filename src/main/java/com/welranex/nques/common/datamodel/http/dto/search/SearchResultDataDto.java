/*
 * Groups search results into four sections, questions, answers, conferences and users, each a
 * SearchResultWrapDto. The fetch methods prepare one section at a time. They return null when the
 * section is missing or DataUtils.isEmpty reports its items empty. Otherwise they write the
 * section's total count onto its first item and return the section's own list, not a copy.
 */
package com.welranex.nques.common.datamodel.http.dto.search;

import com.welranex.core.utils.DataUtils;

import java.util.List;

/**
 * 搜索结果-数据
 */
public class SearchResultDataDto {
    private SearchResultWrapDto questions;
    private SearchResultWrapDto answers;
    private SearchResultWrapDto conferences;
    private SearchResultWrapDto users;

    public SearchResultWrapDto getQuestions() {
        return questions;
    }

    public void setQuestions(SearchResultWrapDto questions) {
        this.questions = questions;
    }

    public SearchResultWrapDto getAnswers() {
        return answers;
    }

    public void setAnswers(SearchResultWrapDto answers) {
        this.answers = answers;
    }

    public SearchResultWrapDto getConferences() {
        return conferences;
    }

    public void setConferences(SearchResultWrapDto conferences) {
        this.conferences = conferences;
    }

    public SearchResultWrapDto getUsers() {
        return users;
    }

    public void setUsers(SearchResultWrapDto users) {
        this.users = users;
    }

    /**
     * Only the first item receives typeItemCount; the others keep their own value, 0 unless set.
     * Example: questions with totalCount 37 and 5 items sets items[0].typeItemCount to 37 and
     * returns those 5 items. Calling again writes the same value.
     */
    public List<SearchResultDto> fetchQuestionsResults(){
        if(this.questions == null || DataUtils.isEmpty(this.questions.getItems())){
            return null;
        }
        this.questions.getItems().get(0).setTypeItemCount(this.questions.getTotalCount());
        return this.questions.getItems();
    }

    public List<SearchResultDto> fetchAnswersResults(){
        if(this.answers == null || DataUtils.isEmpty(this.answers.getItems())){
            return null;
        }
        this.answers.getItems().get(0).setTypeItemCount(this.answers.getTotalCount());
        return this.answers.getItems();
    }

    /**
     * Reads the conferences section despite the events name, and otherwise behaves like the other
     * fetch methods.
     */
    public List<SearchResultDto> fetchEventsResults(){
        if(this.conferences == null || DataUtils.isEmpty(this.conferences.getItems())){
            return null;
        }
        this.conferences.getItems().get(0).setTypeItemCount(this.conferences.getTotalCount());
        return this.conferences.getItems();
    }

    public List<SearchResultDto> fetchUsersResults(){
        if(this.users == null || DataUtils.isEmpty(this.users.getItems())){
            return null;
        }
        this.users.getItems().get(0).setTypeItemCount(this.users.getTotalCount());
        return this.users.getItems();
    }
}
