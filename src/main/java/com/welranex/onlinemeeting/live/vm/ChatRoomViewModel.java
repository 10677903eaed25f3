package com.welranex.onlinemeeting.live.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welranex.onlinemeeting.live.rtm.Protocol;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomViewModel extends ViewModel {
    private List<Protocol.TalkMessage> chatContent = new ArrayList<>();
    public final MutableLiveData<Protocol.TalkMessage> onAddOne = new MutableLiveData<>();

    public void addOne(Protocol.TalkMessage t) {
        // Newest message goes to index 0, so the list reads newest first; observers receive only
        // the added item. Messages arrive on the main thread, and setValue hands on each one
        // (postValue would keep only the last of a burst).
        chatContent.add(0, t);
        onAddOne.setValue(t);
    }

    public List<Protocol.TalkMessage> getChatContent() {
        return chatContent;
    }
}
