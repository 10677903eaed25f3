/*
 * Backs the lists of the current user's questions, answers, events and event drafts. Each load
 * method refills one shared parameter map, calls the HttpModel, and posts the resulting page to
 * its own LiveData. Every load failure goes to networkError. All delete methods share
 * operationSuccess and operationFail, so an observer cannot tell which kind of item a result
 * belongs to. setModel must run before any load or delete, because it supplies both the model and
 * the user id that most requests carry, and onCleared destroys that model.
 */
package com.welranex.nques.question.meet.list;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDataDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.datamodel.http.dto.event.draft.DraftListDto;
import com.welranex.nques.common.datamodel.http.dto.event.draft.DraftListWrapDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxListDto;
import com.welranex.nques.common.http.HttpModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListDraftViewModel extends ViewModel {

    /**
     * Default value for the page size
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Receives failures from every load method, including the second step of the question load and
     * a null draft response.
     */
    public MutableLiveData<Throwable> networkError = new MutableLiveData<>();
    /**
     * Receives the raw response of whichever delete succeeded. Delete callbacks use setValue,
     * which LiveData only accepts on the main thread, while load callbacks use postValue.
     */
    public MutableLiveData<Object> operationSuccess = new MutableLiveData<>();
    public MutableLiveData<Throwable> operationFail = new MutableLiveData<>();


    public MutableLiveData<QuesBoxListDto> loadQuestionList = new MutableLiveData<>();
    public MutableLiveData<AnswerListDto> loadAnswerList = new MutableLiveData<>();
    public MutableLiveData<List<EventsDto>> loadForumWebinarList = new MutableLiveData<>();
    public MutableLiveData<List<DraftListDto>> loadForumWebinarDraftList = new MutableLiveData<>();
    /**
     * Shared by all load methods and cleared at the start of each, so a key used by one request,
     * such as Types or IncludeQuestion, is not sent with the next.
     */
    private Map<String, Object> loadDataParams = new HashMap<>();

    private HttpModel model;
    private String userId;

    public void setModel(HttpModel model) {
        this.model = model;

        UserL3Cache.User userCache = UserL3Cache.getInstance().getCache();
        // With no cached user the id becomes an empty string rather than null, and that empty
        // string is what the requests send as UserId.
        userId = (userCache == null) ? "" : userCache.getUserId();
    }

    /**
     * 拉取用户提的问题列表
     *
     * @param skipCount
     */
    public void loadQuestionList(int skipCount) {
        // Clearing first drops keys left by a different list type, for example IncludeQuestion
        // from an answer load.
        loadDataParams.clear();
        loadDataParams.put("UserId", userId);
        loadDataParams.put("SkipCount", skipCount);       //跳过n条数据
        loadDataParams.put("MaxResultCount", PAGE_SIZE);        //拉取一页的数据
        loadDataParams.put("OrderType", 1);

        // The load has two steps. The question page is first fetched and then passed to
        // get_link_forum_by_ques, and only the result of that second call reaches
        // loadQuestionList.
        model.get_question(loadDataParams, new ModelProxy.Response<QuesBoxListDto>() {
            @Override
            public void onSuccessful(QuesBoxListDto response) {
                model.get_link_forum_by_ques(response, new ModelProxy.Response<QuesBoxListDto>() {
                    @Override
                    public void onSuccessful(QuesBoxListDto response) {
                        loadQuestionList.postValue(response);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failure of the second step also lands here, so the already fetched
                        // question page is not published.
                        networkError.postValue(throwable);
                    }
                });

            }

            @Override
            public void onError(Throwable t) {
                networkError.postValue(t);
            }
        });

    }

    /**
     * 删除一条用户提的问题
     *
     * @param questionId
     */
    public void deleteQuestion(String questionId) {
        // The response type is raw, so the success value is whatever object the model returns, and
        // it is forwarded unchanged.
        model.delete_question_by_id(questionId, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object response) {
                operationSuccess.setValue(response);
            }

            @Override
            public void onError(Throwable t) {
                operationFail.setValue(t);
            }
        });

    }


    /**
     * 拉取用户答案的列表
     *
     * @param skipCount
     */
    public void loadAnswerList(int skipCount) {
        loadDataParams.clear();
        loadDataParams.put("UserId", userId);
        loadDataParams.put("SkipCount", skipCount);       //跳过n条数据
        loadDataParams.put("MaxResultCount", PAGE_SIZE);        //拉取一页的数据
        loadDataParams.put("OrderType", 1);
        // This is the only key that differs from the question load. The answer rows read the
        // embedded question and fall back to questionId and title when it is absent.
        loadDataParams.put("IncludeQuestion",true);

        model.get_answer(loadDataParams, new ModelProxy.Response<AnswerListDto>() {
            @Override
            public void onSuccessful(AnswerListDto response) {
                loadAnswerList.postValue(response);
            }

            @Override
            public void onError(Throwable t) {
                networkError.postValue(t);
            }
        });
    }

    /**
     * 删除一条用户提的答案
     *
     * @param answerId
     */
    public void deleteAnswer(String answerId) {
        // Deletes one answer. Success and failure go to the same LiveData as every other delete.
        model.delete_answer_by_id(answerId, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object response) {
                operationSuccess.setValue(response);
            }

            @Override
            public void onError(Throwable t) {
                operationFail.setValue(t);
            }
        });
    }

    /**
     * 拉取我参加团队的列表
     *
     * @param filter    true 时 Types 为 0，否则为 1
     * @param skipCount
     */
    public void loadForumWebinarList(boolean filter, int skipCount) {
        loadDataParams.clear();
        // For example, filter true sends Types 0 and filter false sends Types 1. UserId is added
        // as in the other loads.
        loadDataParams.put("Types", filter ? 0 : 1);
        loadDataParams.put("UserId", userId);

        loadDataParams.put("SkipCount", skipCount);       //跳过n条数据
        loadDataParams.put("MaxResultCount", PAGE_SIZE);        //拉取一页的数据

        model.get_activity(loadDataParams, new ModelProxy.Response<EventsDataDto>() {
            @Override
            public void onSuccessful(EventsDataDto response) {
                // Only the item list is published, not the surrounding page data.
                loadForumWebinarList.postValue(response.getItems());
            }

            @Override
            public void onError(Throwable t) {
                networkError.postValue(t);
            }
        });
    }

    /**
     * 删除一条用户的团队
     *
     * @param forumWebinarId webinar的Id
     */
    public void deleteForumWebinar(String forumWebinarId) {
        // Deletes one event by id, reporting through the shared success and failure LiveData.
        model.delete_activity_by_id(forumWebinarId, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object response) {
                operationSuccess.setValue(response);
            }

            @Override
            public void onError(Throwable t) {
                operationFail.setValue(t);
            }
        });

    }

    /**
     * 拉取草稿团队
     *
     * @param filter    未使用
     * @param skipCount
     */
    public void loadForumWebinarDraftList(boolean filter, int skipCount) {
        // Drafts are requested with paging only, without UserId or Types, and the filter argument
        // is not read.
        loadDataParams.clear();

        loadDataParams.put("SkipCount", skipCount);       //跳过n条数据
        loadDataParams.put("MaxResultCount", PAGE_SIZE);        //拉取一页的数据

        model.get_activity_draft2(loadDataParams, new ModelProxy.Response<DraftListWrapDto>() {
            @Override
            public void onSuccessful(DraftListWrapDto response) {
                // A null response is reported as a network error with the message "empty" instead
                // of as an empty list.
                if (response != null) {
                    loadForumWebinarDraftList.postValue(response.getItems());
                } else {
                    networkError.postValue(new Throwable("empty"));
                }

            }

            @Override
            public void onError(Throwable t) {
                networkError.postValue(t);
            }
        });
    }

    /**
     * Deletes one draft by meetingId and reports through the same shared success and failure
     * LiveData as the other deletes.
     */
    public void deleteForumWebinarDraft(String meetingId) {
        model.delete_activity_draft(meetingId,new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object response) {
                operationSuccess.setValue(response);
            }

            @Override
            public void onError(Throwable t) {
                operationFail.setValue(t);
            }
        });

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The model is still null if setModel was never called, so the check avoids calling
        // destroy on nothing.
        if (model != null) {
            model.destroy();
        }
    }
}
