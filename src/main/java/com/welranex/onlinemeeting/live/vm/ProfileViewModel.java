/*
 * Follows or unfollows a user and queries the follow state through an injected HttpModel, posting
 * each outcome through LiveData. setModel must be called before any request.
 */
package com.welranex.onlinemeeting.live.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welranex.core.Constants;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.dto.behaviour.UserFollowRecordDto;
import com.welranex.nques.common.http.HttpModel;

import java.util.HashMap;
import java.util.Map;

public class ProfileViewModel extends ViewModel {

    private HttpModel model;

    public MutableLiveData<Throwable> networkError = new MutableLiveData<>();
    public MutableLiveData<Map<String, Object>> followUserResult = new MutableLiveData<>();
    public MutableLiveData<Map<String, Object>> unFollowUserResult = new MutableLiveData<>();
    public MutableLiveData<Boolean> followStateResult = new MutableLiveData<>();
    private Map<String, Object> loadDataParams = new HashMap<>();

    public ProfileViewModel() {
    }

    /**
     * Not created by the constructor; the request methods dereference it directly, and onCleared
     * destroys whatever model was injected.
     */
    public void setModel(HttpModel model) {
        this.model = model;
    }

    public void followUser(boolean follow, String userId) {
        if (follow) {
            // One map is cleared and refilled for each follow request, so its contents are only
            // those of the latest call.
            loadDataParams.clear();
            loadDataParams.put("associateId", userId);
            loadDataParams.put("associateType", Constants.ASSOCIATE_USER_TYPE);
            loadDataParams.put("type", Constants.ACTION_FOLLOW_TYPE);
            model.post_action(loadDataParams, new ModelProxy.Response<Map<String, Object>>() {
                @Override
                public void onSuccessful(Map<String, Object> data) {
                    // These callbacks use setValue, which LiveData allows only on the main thread.
                    // A null value signals failure for both follow and unfollow.
                    followUserResult.setValue(data);
                }

                @Override
                public void onError(Throwable e) {
                    followUserResult.setValue(null);
                }
            });
        } else {
            model.delete_action(userId, Constants.ACTION_FOLLOW_TYPE, new ModelProxy.Response<Map<String, Object>>() {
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

    public void getFollowStatus(String userId ) {
        model.get_user_follow_state(userId, 2, new ModelProxy.Response<UserFollowRecordDto>() {
            @Override
            public void onSuccessful(UserFollowRecordDto data) {
                // True when any follow record exists; an error goes to networkError.
                followStateResult.postValue( data.getItems() != null && data.getItems().size() > 0);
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
        if (model != null)
            model.destroy();
    }
}
