/*
 * Backs the user micro card: onShowMicroCard posts the basic display fields, then fetches the card
 * and, for other users, their follow state. Each result arrives through its own LiveData. Request
 * errors are ignored, so a failed fetch posts nothing. The HttpModel is created with the ViewModel
 * and destroyed in onCleared.
 */
package com.welranex.onlinemeeting.live.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welranex.core.Constants;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.basic.user.MicroCardDto;
import com.welranex.nques.common.datamodel.http.dto.behaviour.UserFollowRecordDto;
import com.welranex.nques.common.http.HttpModel;

import java.util.HashMap;
import java.util.Map;

public class MicroCardViewModel extends ViewModel {
    public final MutableLiveData<Map<String, Object>> onShowMicroCard = new MutableLiveData<>();
    public final MutableLiveData<Boolean> onHasMicroCard = new MutableLiveData<>();
    public final MutableLiveData<MicroCardDto> onGetMicroCard = new MutableLiveData<>();
    public final MutableLiveData<Map<String, Object>> onFollowStatus = new MutableLiveData<>();

    public HttpModel mHttpModel = new HttpModel();
    private boolean mEnable = false;

    public void onShowMicroCard(String id, String userName, String avatarUrl, boolean dark) {
        Map<String, Object> data = new HashMap<>();
        // Values pass through StringUtils.standardPrint before display; the follow-status query
        // below still uses the raw id.
        data.put("id", StringUtils.standardPrint(id));
        data.put("userName", StringUtils.standardPrint(userName));
        data.put("avatarUrl", StringUtils.standardPrint(avatarUrl));
        data.put("dark", dark);
        onShowMicroCard.postValue(data);
        getMicroCard(id);
        // The follow state is fetched only for another user; a null id or the signed-in user's own
        // id skips it.
        if (id != null && !id.equals(UserL3Cache.getInstance().getUserId())) {
            getFollowStatus(id);
        }
    }

    public void hasMicroCard(String id) {
        // mEnable starts false, so this query does nothing until enable(true) is called.
        if (!mEnable) return;
        mHttpModel.get_microcard_exist(id, new ModelProxy.Response<Boolean>() {
            @Override
            public void onSuccessful(Boolean data) {
                onHasMicroCard.postValue(data);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public void getMicroCard(String id) {
        mHttpModel.get_microcard_by_id(id, new ModelProxy.Response<MicroCardDto>() {
            @Override
            public void onSuccessful(MicroCardDto data) {
                onGetMicroCard.postValue(data);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Fire-and-forget: a null callback is passed, so no result or error is posted. Following posts
     * an action map; unfollowing deletes by user id and follow type.
     */
    public void followUser(String userId, boolean follow) {
        if (follow) {
            Map<String, Object> params = new HashMap<>();
            params.put("associateId", userId);
            params.put("associateType", Constants.ASSOCIATE_USER_TYPE);
            params.put("type", Constants.ACTION_FOLLOW_TYPE);
            mHttpModel.post_action(params, null);
        } else {
            mHttpModel.delete_action(userId, Constants.ACTION_FOLLOW_TYPE, null);
        }
    }

    public void getFollowStatus(String id) {
        mHttpModel.get_user_follow_state(id, 2, new ModelProxy.Response<UserFollowRecordDto>() {
            @Override
            public void onSuccessful(UserFollowRecordDto data) {
                Map<String, Object> params = new HashMap<>();
                params.put("id", id);
                // Any follow record counts as following. The id is included so observers can tell
                // which user the answer belongs to.
                params.put("follow", data.getItems() != null && data.getItems().size() > 0);
                onFollowStatus.postValue(params);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * 开关微卡存在性查询（hasMicroCard）
     */
    public void enable(boolean enable) {
        mEnable = enable;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mHttpModel.destroy();
    }
}
