/*
 * Loads the online audience for a channel and posts the result or the error through LiveData. It
 * also relays open and close requests for the micro card as events with no payload.
 */
package com.welranex.onlinemeeting.live.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.dto.rt.OnlineUserDto;
import com.welranex.nques.common.http.HttpModel;

public class OnlineUsersViewModel extends ViewModel {
    public MutableLiveData<OnlineUserDto> onOnlineUsers = new MutableLiveData<>();
    public MutableLiveData<Throwable> onError = new MutableLiveData<>();
    public MutableLiveData<Void> onOpenMicroCard = new MutableLiveData<>();
    public MutableLiveData<Void> onCloseMicroCard = new MutableLiveData<>();
    private HttpModel model;
    private OnlineUserDto mOnlineUserDto;


    public OnlineUsersViewModel() {
        model = new HttpModel();
    }

    public void getOnlineUsers(String channel) {
        model.get_online_audience(channel, new ModelProxy.Response<OnlineUserDto>() {
            @Override
            public void onSuccessful(OnlineUserDto data) {
                // Keeps the latest successful result in memory.
                mOnlineUserDto = data;
                onOnlineUsers.postValue(data);
            }

            @Override
            public void onError(Throwable e) {
                onError.postValue(e);
            }
        });
    }

    public void openMicroCard() {
        // Void events carry only null; observers react to the emission itself.
        onOpenMicroCard.postValue(null);
    }

    public void closeMicroCard() {
        onCloseMicroCard.postValue(null);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (model != null)
            model.destroy();
    }
}
