/*
 * Loads the data for a user's profile screen through an HttpModel and publishes each result on a
 * public LiveData field for the UI to observe. setModel must be called before any request method,
 * because every method uses the model without checking it. The paged loads (questions, answers,
 * forums, webinars) all fill one shared parameter map before each call. Most failures are posted
 * to networkError, but follow and unfollow failures post null on their own result field, and a 404
 * for another user's profile is posted to cancellationAccount. onCleared destroys the model when
 * the ViewModel is cleared.
 */
package com.welranex.nques.user.profile.see;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welranex.core.Constants;
import com.welranex.core.http.retrofit.exception.ServerException;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;
import com.welranex.nques.common.datamodel.http.dto.behaviour.UserFollowRecordDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDataDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxListDto;
import com.welranex.nques.common.http.HttpModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileViewModel extends ViewModel {
    /**
     * Sent as MaxResultCount by every paged load, so a page starting at offset n*20 is page n,
     * counting from zero.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Failure channel shared by the list loads, the profile loads and the follow-state query.
     */
    public MutableLiveData<Throwable> networkError = new MutableLiveData<>();
    public MutableLiveData<UserDto> loadMineProfile = new MutableLiveData<>();
    public MutableLiveData<UserDto> loadOtherProfile = new MutableLiveData<>();
    public MutableLiveData<QuesBoxListDto> loadQuestionList = new MutableLiveData<>();
    public MutableLiveData<AnswerListDto> loadAnswerList = new MutableLiveData<>();
    public MutableLiveData<List<EventsDto>> loadForumList = new MutableLiveData<>();
    public MutableLiveData<List<EventsDto>> loadWebinarList = new MutableLiveData<>();
    public MutableLiveData<Map<String, Object>> followUserResult = new MutableLiveData<>();
    public MutableLiveData<Map<String, Object>> unFollowUserResult = new MutableLiveData<>();
    public MutableLiveData<Boolean> followStateResult = new MutableLiveData<>();
    /**
     * Carries no payload; a null value is posted only to signal that another user's profile
     * returned 404.
     */
    public MutableLiveData<Void> cancellationAccount = new MutableLiveData<>();
    private HttpModel model;
    /**
     * Reused by every request that sends parameters; each such method clears it first so keys from
     * an earlier call, such as IncludeQuestion or Types, are not sent with the next one.
     */
    private Map<String, Object> loadDataParams = new HashMap<>();

    public void setModel(HttpModel model) {
        this.model = model;
    }

    /**
     * Runs two requests in sequence: it fetches the question page, then passes it to
     * get_link_forum_by_ques, and only that second result is published; a failure in either step
     * goes to networkError.
     */
    public void loadQuestionList(int offset, String tUserId){
        loadDataParams.clear();
        loadDataParams.put("UserId",tUserId);
        // SkipCount is an item count, not a page number: for example, offset 40 skips two pages
        // and requests items 41 to 60.
        loadDataParams.put("SkipCount", offset);
        loadDataParams.put("MaxResultCount", PAGE_SIZE);
        loadDataParams.put("OrderType", 1);

        model.get_question(loadDataParams, new ModelProxy.Response<QuesBoxListDto>() {
            @Override
            public void onSuccessful(QuesBoxListDto quesBoxListDto) {
                model.get_link_forum_by_ques(quesBoxListDto, new ModelProxy.Response<QuesBoxListDto>() {
                    @Override
                    public void onSuccessful(QuesBoxListDto data) {
                        loadQuestionList.postValue(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        networkError.postValue(e);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                networkError.postValue(e);
            }
        });
    }

    /**
     * Uses the same paging as loadQuestionList and also sets IncludeQuestion, which
     * loadQuestionList never sends.
     */
    public void loadAnswerList(int offset,String tUserId){
        loadDataParams.clear();
        loadDataParams.put("UserId",tUserId);
        loadDataParams.put("SkipCount", offset);
        loadDataParams.put("MaxResultCount", PAGE_SIZE);
        loadDataParams.put("OrderType", 1);
        loadDataParams.put("IncludeQuestion",true);

        model.get_answer(loadDataParams, new ModelProxy.Response<AnswerListDto>() {
            @Override
            public void onSuccessful(AnswerListDto answerListDto) {
                loadAnswerList.postValue(answerListDto);
            }

            @Override
            public void onError(Throwable e) {
                networkError.postValue(e);
            }
        });
    }

    public void loadForumWebinarList(boolean isForum,int offset,String tUserId){
        loadDataParams.clear();
        // isForum sets the Types filter and also decides, in the callback, which LiveData receives
        // the items, so forum and webinar pages go to separate observers.
        loadDataParams.put("Types",isForum ? EventsDto.TYPE_FORUM : EventsDto.TYPE_WEBINAR);
        loadDataParams.put("UserId",tUserId);
        loadDataParams.put("SkipCount", offset);
        loadDataParams.put("MaxResultCount", PAGE_SIZE);

        model.get_activity(loadDataParams, new ModelProxy.Response<EventsDataDto>() {
            @Override
            public void onSuccessful(EventsDataDto eventsDataDto) {
                if(isForum){
                    loadForumList.postValue(eventsDataDto.getItems());
                }else {
                    loadWebinarList.postValue(eventsDataDto.getItems());
                }
            }

            @Override
            public void onError(Throwable e) {
                networkError.postValue(e);
            }
        });
    }

    public void getMineProfile(){
        model.get_user(new ModelProxy.Response<UserDto>() {
            @Override
            public void onSuccessful(UserDto data) {
                // LiveData.setValue must run on the main thread, so this relies on the response
                // callback being delivered there; most other callbacks use postValue.
                loadMineProfile.setValue(data);
            }

            @Override
            public void onError(Throwable e) {
                networkError.postValue(e);
            }
        });
    }

    public void getOtherProfile(String tUserId){
        model.get_other(tUserId, new ModelProxy.Response<UserDto>() {
            @Override
            public void onSuccessful(UserDto data) {
                loadOtherProfile.setValue(data);
            }

            @Override
            public void onError(Throwable e) {
                // Only a ServerException with HTTP status 404 is treated as a deleted account;
                // every other error, including other status codes, falls through to networkError.
                if(e instanceof ServerException){
                    if(((ServerException) e).getHttpStatusCode() == 404){
                        // 用户已注销，请刷新列表
                        cancellationAccount.postValue(null);
                        return;
                    }
                }
                networkError.postValue(e);
            }
        });
    }

    /**
     * When toFollow is true, a follow action is created from the shared map; when false, the
     * action is deleted by user id and follow type, and the map is not touched. On failure, null
     * is set on the matching result field, so a null value there marks the error.
     */
    public void followUser(boolean toFollow,String tUserId){
        if(toFollow){
            loadDataParams.clear();
            loadDataParams.put("associateId",tUserId);
            loadDataParams.put("associateType",Constants.ASSOCIATE_USER_TYPE);
            loadDataParams.put("type",Constants.ACTION_FOLLOW_TYPE);
            model.post_action(loadDataParams, new ModelProxy.Response<Map<String, Object>>() {
                @Override
                public void onSuccessful(Map<String, Object> data) {
                    followUserResult.setValue(data);
                }

                @Override
                public void onError(Throwable e) {
                    followUserResult.setValue(null);
                }
            });
        }else {
            // The unfollow request sends no paging or type parameters, so leaving loadDataParams
            // as it is has no effect on this call.
            model.delete_action(tUserId, Constants.ACTION_FOLLOW_TYPE, new ModelProxy.Response<Map<String, Object>>() {
                @Override
                public void onSuccessful(Map<String, Object> data) {
                    unFollowUserResult.setValue(data);
                }

                @Override
                public void onError(Throwable e) {
                    unFollowUserResult.setValue(null);
                }
            });
        }

    }

    public void getFollowStatus(String tUserId){
        model.get_user_follow_state(tUserId, 2, new ModelProxy.Response<UserFollowRecordDto>() {
            @Override
            public void onSuccessful(UserFollowRecordDto data) {
                // Set to true only when items is non-null and non-empty; a null list and an empty
                // list both give false.
                boolean followRecord = false;
                if(data.getItems() != null){
                    if(data.getItems().size() > 0){
                        followRecord = true;
                    }
                }
                followStateResult.postValue(followRecord);
            }

            @Override
            public void onError(Throwable e) {
                networkError.postValue(e);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // model is still null if setModel was never called, and this check prevents a
        // NullPointerException when the ViewModel is cleared.
        if(model != null)
            model.destroy();
    }
}
