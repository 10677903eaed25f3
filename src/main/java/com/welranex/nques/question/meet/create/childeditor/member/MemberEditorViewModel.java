/*
 * Holds member-editor state in memory for screens sharing one activity: the chosen attendees, a
 * separate invite list, an agenda value and several LiveData fields for observers. The lists are
 * handed out directly, so callers such as the search fragment read and change the same objects,
 * and setSelectedUsers swaps their contents in place. When the view model is cleared it destroys
 * the HTTP model if one was set.
 */
package com.welranex.nques.question.meet.create.childeditor.member;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welranex.nques.common.http.HttpModel;
import com.welranex.nques.question.meet.create.childeditor.agenda.SingleAgendaValue;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;

import java.util.ArrayList;
import java.util.List;

public class MemberEditorViewModel extends ViewModel {
    private HttpModel model;

    private List<CreateAttendeeDto> selectedUsers = new ArrayList<>();
    private List<CreateAttendeeDto> inviteUsers = new ArrayList<>();
    private SingleAgendaValue agendaValue = null;

    public MutableLiveData<Boolean> onSubmit = new MutableLiveData<>();
    public MutableLiveData<List<CreateAttendeeDto>> speakerUsers = new MutableLiveData<>();
    public MutableLiveData<List<CreateAttendeeDto>> posterUsers = new MutableLiveData<>();
    public MutableLiveData<String> description = new MutableLiveData<>();

    public void setModel(HttpModel model) {
        this.model = model;
    }

    public List<CreateAttendeeDto> getInviteUsers() {
        return inviteUsers;
    }

    public List<CreateAttendeeDto> getSelectedUsers() {
        return selectedUsers;
    }

    public void addInviteUser(CreateAttendeeDto user) {
        inviteUsers.add(user);
    }

    public void addSelectedUser(CreateAttendeeDto user) {
        selectedUsers.add(user);
    }

    /**
     * Replaces contents rather than the list object, so references returned earlier by
     * getSelectedUsers see the new selection.
     */
    public void setSelectedUsers(List<CreateAttendeeDto> users) {
        selectedUsers.clear();
        selectedUsers.addAll(users);
    }

    public void clearInviteUsers() {
        inviteUsers.clear();
    }

    public void clearSelectedUsers() {
        selectedUsers.clear();
    }

    /**
     * Both remove methods take an index, so they remove the entry at that position, not a matching
     * object.
     */
    public void removeInviteUser(int i) {
        inviteUsers.remove(i);
    }

    public void removeSelectedUser(int i) {
        selectedUsers.remove(i);
    }

    public void setAgendaValue(SingleAgendaValue value) {
        this.agendaValue = value;
    }

    public SingleAgendaValue getAgendaValue() {
        return this.agendaValue;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (model != null) {
            model.destroy();
        }
    }
}
