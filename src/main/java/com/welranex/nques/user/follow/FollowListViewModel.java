/*
 * Loads paged lists of followed or favorited forums, webinars, questions and answers, plus
 * followed users, through an HttpModel that setModel must supply before any load call. Each load
 * clears and refills one shared parameter map, then publishes the page's items on the LiveData for
 * that kind of list, and load failures go to networkError. followUser either posts or deletes a
 * follow action and reports the outcome on its own LiveData, where null means failure. onCleared
 * releases the model.
 */
package com.welranex.nques.user.follow;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welranex.core.Constants;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDataDto;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDataDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxListDto;
import com.welranex.nques.common.http.HttpModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowListViewModel extends ViewModel {

    /**
     * Sent as MaxResultCount. Callers pass the number of items already loaded as SkipCount, so
     * with 20 per page the third page starts at 40.
     */
    public static final int PAGE_SIZE = 20;
    private HttpModel model;
    /**
     * Shared by all load methods. Follow and unfollow failures are not posted here.
     */
    public MutableLiveData<Throwable> networkError = new MutableLiveData<>();
    public MutableLiveData<List<EventsDto>> followFavoriteForumList = new MutableLiveData<>();
    public MutableLiveData<List<EventsDto>> followFavoriteWebinarList = new MutableLiveData<>();
    public MutableLiveData<List<QuesBoxDto>> followFavoriteQuestionList = new MutableLiveData<>();
    public MutableLiveData<List<AnswerDto>> followFavoriteAnswerList = new MutableLiveData<>();
    /**
     * Filled by both loadFollowUserList and loadOtherFollowUserList, so an observer sees the
     * latest page from either one.
     */
    public MutableLiveData<List<InviteUserDto>> followUserList = new MutableLiveData<>();
    /**
     * Holds the post_action response, or null when following failed; unFollowUserResult works the
     * same way for deletes.
     */
    public MutableLiveData<Map<String,Object>> followUserResult = new MutableLiveData<>();
    public MutableLiveData<Map<String,Object>> unFollowUserResult = new MutableLiveData<>();

    /**
     * Reused by every request. Each method clears it first, so keys from an earlier call, such as
     * ActivityTypes or IncludeQuestion, are not sent with the next one.
     */
    private Map<String, Object> loadDataParams = new HashMap<>();
    public void setModel(HttpModel model) {
        this.model = model;
    }

    /**
     * isForum picks both the activity type that is sent and the LiveData that receives the result.
     * isFavorite maps to Type 2, otherwise 1; for example, a favorite forum page sends TYPE_FORUM
     * with Type 2.
     */
    public void loadFollowFavoriteForumWebinarList(boolean isFavorite, boolean isForum, int skipCount){
        loadDataParams.clear();
        loadDataParams.put("ActivityTypes", isForum ? EventsDto.TYPE_FORUM : EventsDto.TYPE_WEBINAR);
        loadDataParams.put("Type", isFavorite ? 2 : 1);
        loadDataParams.put("SkipCount", skipCount);
        loadDataParams.put("MaxResultCount", PAGE_SIZE);
        model.get_my_act_activity(loadDataParams, new ModelProxy.Response<EventsDataDto>() {
            @Override
            public void onSuccessful(EventsDataDto data) {
                if(isForum){
                    followFavoriteForumList.setValue(data.getItems());
                }else{
                    followFavoriteWebinarList.setValue(data.getItems());
                }
            }

            @Override
            public void onError(Throwable e) {
                networkError.postValue(e);
            }
        });
    }

    /**
     * Makes two chained requests. The page of questions is handed to get_link_forum_by_ques, and
     * only that second result is published. A failure in either step goes to networkError.
     */
    public void loadFollowFavoriteQuestionList(boolean isFavorite, int skipCount){
        loadDataParams.clear();
        loadDataParams.put("Type", isFavorite ? 2 : 1);
        loadDataParams.put("SkipCount", skipCount);
        loadDataParams.put("MaxResultCount", PAGE_SIZE);
        model.get_question_my_act(loadDataParams, new ModelProxy.Response<QuesBoxListDto>() {
            @Override
            public void onSuccessful(QuesBoxListDto data) {
                model.get_link_forum_by_ques(data, new ModelProxy.Response<QuesBoxListDto>() {
                    @Override
                    public void onSuccessful(QuesBoxListDto data) {
                        followFavoriteQuestionList.postValue(data.getItems());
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

    public void loadFollowFavoriteAnswerList(boolean isFavorite, int skipCount){
        loadDataParams.clear();
        loadDataParams.put("Type", isFavorite ? 2 : 1);
        loadDataParams.put("SkipCount", skipCount);
        loadDataParams.put("MaxResultCount", PAGE_SIZE);
        // Requests question data along with each answer. FavoriteAnswerFragment falls back to
        // questionId and title when an answer carries no question.
        loadDataParams.put("IncludeQuestion", true);
        model.get_answer_my_act(loadDataParams, new ModelProxy.Response<AnswerListDto>() {
            @Override
            public void onSuccessful(AnswerListDto data) {
                followFavoriteAnswerList.setValue(data.getItems());
            }

            @Override
            public void onError(Throwable e) {
                networkError.postValue(e);
            }
        });
    }

    /**
     * Type is fixed at 2, the same value the other loaders send when isFavorite is true.
     */
    public void loadFollowUserList(int skipCount){
        loadDataParams.clear();
        loadDataParams.put("Type", 2);
        loadDataParams.put("SkipCount", skipCount);
        loadDataParams.put("MaxResultCount", PAGE_SIZE);
        model.get_user_lookup_act(loadDataParams, new ModelProxy.Response<InviteUserDataDto>() {
            @Override
            public void onError(Throwable e) {
                networkError.postValue(e);
            }

            @Override
            public void onSuccessful(InviteUserDataDto data) {
                followUserList.setValue(data.getItems());
            }
        });
    }

    /**
     * Sends the same parameters as loadFollowUserList but through get_user_lookup_other_act, and
     * publishes to the same followUserList.
     */
    public void loadOtherFollowUserList(int skipCount){
        loadDataParams.clear();
        loadDataParams.put("Type", 2);
        loadDataParams.put("SkipCount", skipCount);
        loadDataParams.put("MaxResultCount", PAGE_SIZE);
        model.get_user_lookup_other_act(loadDataParams, new ModelProxy.Response<InviteUserDataDto>() {
            @Override
            public void onError(Throwable e) {
                networkError.postValue(e);
            }

            @Override
            public void onSuccessful(InviteUserDataDto data) {
                followUserList.setValue(data.getItems());
            }
        });
    }

    /**
     * When isFollow is true, posts a follow action built from the same keys that
     * FavoriteAnswerFragment.followUser uses. When it is false, deletes by associateId with type 2
     * and leaves loadDataParams untouched.
     */
    public void followUser(boolean isFollow,String associateId){
        if(isFollow){
            loadDataParams.clear();
            loadDataParams.put("associateId", associateId);
            loadDataParams.put("associateType", Constants.ASSOCIATE_USER_TYPE);
            loadDataParams.put("type", Constants.ACTION_FOLLOW_TYPE);
            model.post_action(loadDataParams, new ModelProxy.Response<Map<String, Object>>() {
                @Override
                public void onSuccessful(Map<String, Object> data) {
                    followUserResult.setValue(data);
                }

                @Override
                public void onError(Throwable e) {
                    // Null signals failure, and the Throwable itself is dropped.
                    followUserResult.setValue(null);
                }
            });
        }else{
            model.delete_action(associateId,2, new ModelProxy.Response<Map<String, Object>>() {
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

    @Override
    protected void onCleared() {
        super.onCleared();
        // The null check covers a ViewModel that is cleared before setModel was ever called.
        if (model != null) model.destroy();
    }
}
