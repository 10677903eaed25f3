/*
 * Edits a meeting's attendee list, used for organizers, guests or agenda members according to an
 * intent extra. Given an "id" extra, it loads that meeting's guests through CreateMeetViewModel
 * and copies them into its own intent before building the editor page. Completing in that mode
 * sends an edit request, and the activity finishes once the edit succeeds. Without an id, it edits
 * the list passed in by go() and returns it to the caller as an activity result. toUi sorts
 * attendees into the view model's selected and invited lists, and fromUi joins those lists back
 * together.
 */
package com.welranex.nques.question.meet.create.childeditor.member;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.nques.common.route.Router;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.hjq.toast.ToastUtils;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.nques.common.ui.SearchUserActivity;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.CreateMeetViewModel;
import com.welranex.nques.question.meet.create.EditMeetParams;
import com.welranex.nques.question.meet.create.childeditor.EditorUtils;
import com.welranex.nques.question.meet.create.childeditor.TwoLevelBaseEditorActivity;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Route(path = Router.EDIT_MEET_GUEST_PATH)
public class MemberEditor2Activity extends TwoLevelBaseEditorActivity {
    public static final int ORGANIZER_TYPE = 0;
    public static final int GUEST_TYPE = 1;
    public static final int AGENDA_TYPE = 2;


    private static final int REQ_CODE_SEARCH_USER = 1000;

    private MemberEditorViewModel mViewModel;
    private CreateMeetViewModel mCreateMeetViewModel;

    private String mId;
    private int mMemberType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NewInstanceFactory builds the view model with its no-argument constructor, so it gets
        // its data source only through setModel.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(MemberEditorViewModel.class);
        mViewModel.setModel(mModel);
        findView(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel first closes a stacked fragment such as the invite form, and closes the
                // activity only when nothing is left to pop.
                if (!getSupportFragmentManager().popBackStackImmediate())
                    finish();
            }
        });
        if (getIntent().hasExtra("id")) {
            // Editing the guests of an existing meeting: load them first, then show the editor
            mId = getIntent().getStringExtra("id");
            // Created only in this branch, together with mId; complete() uses it only when mId is
            // non-null.
            mCreateMeetViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(CreateMeetViewModel.class);
            mCreateMeetViewModel.setModel(new HttpModel());
            mCreateMeetViewModel.getMeetData(mId);

            mCreateMeetViewModel.getPageValuesSuccess.observe(this, new Observer<Map<String, Object>>() {
                @Override
                public void onChanged(Map<String, Object> stringObjectMap) {
                    // The cast to ArrayList below requires the loaded guests to be an ArrayList,
                    // or it throws ClassCastException.
                    List<CreateAttendeeDto> guests = (List<CreateAttendeeDto>) stringObjectMap.get("guests");
                    // These extras mirror what go() writes, so the page built next sees the same
                    // keys as when it is launched from another screen.
                    getIntent().putExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
                    getIntent().putExtra("EXTRA_KEY_MEMBER_TYPE", GUEST_TYPE);
                    getIntent().putParcelableArrayListExtra("EXTRA_KEY_MEMBER", (ArrayList<? extends Parcelable>) guests);
                    getIntent().putExtra("EXTRA_KEY_MEMBER_INDEX", -1);
                    initEditorPage();
                    EditorUtils.addFragmentToActivity(getSupportFragmentManager(), MemberEditorInitFragment.newInstance(MemberEditorInitFragment.Other),
                            R.id.fragment_container, false);
                }
            });
            mViewModel.onSubmit.observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    // With no fragment in the container there is nothing to confirm, so the
                    // activity just closes; otherwise the page completes and sends the edit.
                    if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                        finish();
                    } else {
                        mEditorPager.complete();
                    }
                }
            });
            mCreateMeetViewModel.editMeetSuccess.observe(this, new Observer<Object>() {
                @Override
                public void onChanged(Object o) {
                    finish();
                }
            });
            // Load and edit failures show the throwable's message as a toast; the activity stays
            // open.
            mCreateMeetViewModel.networkError.observe(this, new Observer<Throwable>() {
                @Override
                public void onChanged(Throwable throwable) {
                    ToastUtils.show( throwable.getMessage());
                }
            });
        } else {
            initEditorPage();
            // After recreation the fragment manager restores the existing fragment, so adding it
            // again would duplicate it.
            if (savedInstanceState == null) {
                EditorUtils.addFragmentToActivity(getSupportFragmentManager(), MemberEditorInitFragment.newInstance(MemberEditorInitFragment.Other),
                        R.id.fragment_container, false);
            }

            mViewModel.onSubmit.observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    mEditorPager.complete();
                }
            });
        }
    }

    @Override
    public String getPageTitle() {
        // Also stores the type in mMemberType as a side effect; a missing extra means organizer,
        // and an unknown code gives an empty title.
        mMemberType = getIntent().getIntExtra("EXTRA_KEY_MEMBER_TYPE", ORGANIZER_TYPE);
        if (mMemberType == ORGANIZER_TYPE) {
            return getString(R.string.create_org_title);
        } else if (mMemberType == GUEST_TYPE) {
            return getString(R.string.create_guest_title);
        } else if (mMemberType == AGENDA_TYPE) {
            return getString(R.string.create_agenda_title);
        }
        return "";
    }

    @Override
    public void initEditorPage() {
        // Only add mode creates the page here; other modes rely on mEditorPager already being set
        // before start().
        if (mEditorMode == FLAG_ADD_MODE) {
            mEditorPager = new MemberEditorPage(this);
        }
        mEditorPager.start();
    }

    @Override
    public void bindView() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_member_editor;
    }

    @Override
    public void setListener() {
    }

    @Override
    public boolean checkFormInput() {
        return true;
    }

    @Override
    public void toUi(Object pageData) {
        // Attendees with a null or empty userId are invitations by name or email; the rest are
        // existing users. For example, [A(userId "7"), B(userId "")] puts A in the selected list
        // and B in the invite list.
        ArrayList<CreateAttendeeDto> attendees = (ArrayList<CreateAttendeeDto>) pageData;
        mEditorPager.setValues(attendees);

        for (CreateAttendeeDto member : attendees) {
            if (member.getUserId() == null || member.getUserId().length() == 0) {
                mViewModel.addInviteUser(member);
            } else {
                mViewModel.addSelectedUser(member);
            }
        }
    }

    @Override
    public ArrayList<CreateAttendeeDto> fromUi() {
        // Selected users always come before invited ones, so the original mixed order is not kept.
        ArrayList<CreateAttendeeDto> pageValue = new ArrayList<CreateAttendeeDto>();
        pageValue.addAll(mViewModel.getSelectedUsers());
        pageValue.addAll(mViewModel.getInviteUsers());
        return pageValue;
    }

    public String requireKeyword() {
        TextView tv = findView(R.id.tv_search_box);
        return tv.getText().toString();
    }

    public void showInviteFragment() {
        EditorUtils.addFragmentToActivity(getSupportFragmentManager(), MemberEditorInviteFragment.newInstance(),
                R.id.fragment_container, true);
    }

    public void showInviteFragment(int position) {
        EditorUtils.addFragmentToActivity(getSupportFragmentManager(), MemberEditorInviteFragment.newInstance(position),
                R.id.fragment_container, true);
    }

    /**
     * Returns true once the edit request has been sent, which tells the page to skip setResult;
     * finishing then waits for editMeetSuccess.
     */
    public boolean complete(ArrayList<CreateAttendeeDto> pageValue) {
        if (mId != null) {
            EditMeetParams editMeetParams = new EditMeetParams(mId);
            mCreateMeetViewModel.editMeet(mId, editMeetParams.getChangeMemberParams(pageValue, GUEST_TYPE));
            return true;
        }
        return false;
    }

    private static class MemberEditorPage extends AddEditorPage<ArrayList<CreateAttendeeDto>> {
        private int memberType;
        private ArrayList<CreateAttendeeDto> attendees;

        public MemberEditorPage(TwoLevelBaseEditorActivity activity) {
            super(activity);
        }

        @Override
        public ArrayList<CreateAttendeeDto> transform(Object originData) {
            Intent in = (Intent) originData;
            // A missing type defaults to organizer, and a missing list becomes an empty, editable
            // list.
            memberType = in.getIntExtra("EXTRA_KEY_MEMBER_TYPE", ORGANIZER_TYPE);
            attendees = in.getParcelableArrayListExtra("EXTRA_KEY_MEMBER");
            if (attendees == null) {
                attendees = new ArrayList<CreateAttendeeDto>();

            }
            return attendees;
        }

        @Override
        public void complete() {
            ArrayList<CreateAttendeeDto> pageValue = fromUi();
            // Other activities that reuse this page always fall through to returning the list as a
            // result.
            if (mActivity instanceof MemberEditor2Activity) {
                boolean isCompleted = ((MemberEditor2Activity) mActivity).complete(pageValue);
                if (isCompleted)
                    return;
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("EXTRA_KEY_MEMBER", pageValue);
            intent.putExtra("EXTRA_KEY_MEMBER_TYPE", memberType);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    /**
     * Starts the editor for a result under MEMBER_REQUEST_CODE; the result carries the edited list
     * and the same member type back.
     */
    public static void go(Fragment context, int memberType, ArrayList<CreateAttendeeDto> attendees, int index) {
        Intent intent = new Intent(context.getContext(), MemberEditor2Activity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
        intent.putExtra("EXTRA_KEY_MEMBER_TYPE", memberType);
        intent.putParcelableArrayListExtra("EXTRA_KEY_MEMBER", attendees);
        intent.putExtra("EXTRA_KEY_MEMBER_INDEX", index);
        context.startActivityForResult(intent, MEMBER_REQUEST_CODE);
    }

    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A listener is removed only if one was set, so an unset field is skipped.
        if (onBackStackChangedListener != null) {
            getSupportFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a user picked on the search screen by copying that user into the attendee
        // currently being edited.
        if (requestCode == REQ_CODE_SEARCH_USER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                InviteUserDto dto = SearchUserActivity.getUserFromResultData(data);
                // Pulls the current form input into the page values first, so edits not yet saved
                // survive the overwrite below.
                mEditorPager.updateValues();
                CreateAttendeeDto value = (CreateAttendeeDto) mEditorPager.getValues();
                value.setUserId(dto.getId());
                value.setName(dto.getName());
                value.setEmail(dto.getEmail());
                // The search result's description goes into the attendee's introduction.
                value.setIntroduction(dto.getDescription());
                value.setAvatarUrl(dto.getAvatarUrl());
                mEditorPager.setValues(value);
                // Stores the updated attendee, then redraws the form from it.
                mEditorPager.toUi(value);
            }
        }
    }
}
