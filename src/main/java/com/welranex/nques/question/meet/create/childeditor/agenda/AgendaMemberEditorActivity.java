/*
 * Form editor for one member (a speaker or poster) inside one agenda entry. In add mode, `go`
 * passes the agenda list plus agenda and member indexes; `AgendaMemberEditorPage` reads them and
 * preloads the member at `memberIndex`, or nothing for a new member. That page's `complete` or
 * `delete` then changes that agenda's member list and returns the whole list through `goBack`.
 * Form fields are filled by `toUi` and read back by `fromUi`; edits to the title and name re-run
 * `checkFormInput` to enable the assist button. A user picked in the search screen is merged into
 * the current value, and update and draft modes use their own page classes built from the intent's
 * id or draft.
 */
package com.welranex.nques.question.meet.create.childeditor.agenda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.compoment.TimeSelectView;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.nques.common.ui.SearchUserActivity;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.childeditor.ForumDraft;
import com.welranex.nques.question.meet.create.childeditor.TwoLevelBaseEditorActivity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AgendaMemberEditorActivity extends TwoLevelBaseEditorActivity {

    /**
     * Type labels shown in `mTvType`; `fromUi` stores the visible label as the member's type.
     */
    public static final String AGENDA_MEMBER_SPEAKER_TYPE = "Speaker";
    /**
     * Distinguishes the user-search result in `onActivityResult` from other results.
     */
    private static final int REQ_CODE_SEARCH_USER = 1000;

    public static final String AGENDA_MEMBER_POSTER_TYPE = "Poster";

    private EditText mEtTitle;
    private TimeSelectView mTimeSelectView;
    private TextView mTvType;
    private EditText mEtName;
    private EditText mEtEmail;
    private EditText mEtAbout;
    private TextView mTvSearchBox;
    private Button mBtnDelete;
    private AgendaMemberTypePopupWindow mAgendaMemberTypePopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delete button appears only when an existing member is being edited (index 0 or
        // above); a missing extra defaults to -1, meaning a new member.
        if (getIntent().getIntExtra("EXTRA_KEY_AGENDA_MEMBER_INDEX", -1) < 0) {
            mBtnDelete.setVisibility(View.GONE);
        } else {
            mBtnDelete.setVisibility(View.VISIBLE);
        }
        initEditorPage();
    }


    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_agenda_member_editor;
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.create_agenda_title);
    }

    @Override
    public void bindView() {
        mEtTitle = findView(R.id.et_title);
        mTimeSelectView = findView(R.id.agenda_member_time);
        mTvType = findView(R.id.tv_type);
        mEtName = findView(R.id.et_name);
        mEtEmail = findView(R.id.et_email);
        mEtAbout = findView(R.id.et_about);
        mTvSearchBox = findView(R.id.tv_search_box);
        mBtnDelete = findView(R.id.btn_delete);

        mTimeSelectView.setTitle("Presentation Time", "");
        mTimeSelectView.isRequest(true);

        // New members default to the speaker type; `toUi` later overwrites this with the stored
        // type.
        mTvType.setText(AGENDA_MEMBER_SPEAKER_TYPE);
    }

    @Override
    public void setListener() {
        mEtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the title and name fields gate the button, matching the two checks in
                // `checkFormInput`.
                enableAssistButton(checkFormInput());
            }
        });

        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableAssistButton(checkFormInput());
            }
        });

        mTvSearchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                Intent intent = new Intent(AgendaMemberEditorActivity.this, SearchUserActivity.class);
                startActivityForResult(intent, REQ_CODE_SEARCH_USER);
            }
        });

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IDeleteEditor) mEditorPager).delete();
            }
        });

        mTvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // Posting defers showing the popup to a later pass of the UI thread, after the
                // keyboard-hide request issued during the click.
                mTvType.post(new Runnable() {
                    @Override
                    public void run() {
                        showTypeSelectorPopupWindow();
                    }
                });
            }
        });
    }

    private void showTypeSelectorPopupWindow() {
        // The popup and its listener are created once, on first use, and reused afterwards.
        if (mAgendaMemberTypePopupWindow == null) {
            mAgendaMemberTypePopupWindow = new AgendaMemberTypePopupWindow(this);
            mAgendaMemberTypePopupWindow.setOnItemClickListener(new AgendaMemberTypePopupWindow.OnItemClickListener() {
                @Override
                public void speaker() {
                    mTvType.setText(AGENDA_MEMBER_SPEAKER_TYPE);
                }

                @Override
                public void poster() {
                    mTvType.setText(AGENDA_MEMBER_POSTER_TYPE);
                }
            });
        }
        mAgendaMemberTypePopupWindow.show(getWindow().getDecorView());
    }

    @Override
    public void initEditorPage() {
        // The page class is chosen by editor mode: add mode reads the list from the intent, update
        // mode uses the intent's id, and draft mode uses the serialized `ForumDraft`.
        if (mEditorMode == FLAG_ADD_MODE) {
            mEditorPager = new AgendaMemberEditorPage(this);
        } else if (mEditorMode == FLAG_UPDATE_MODE) {
            String id = getIntent().getStringExtra("EXTRA_KEY_ID");
            mEditorPager = new AgendaMemberUpdateEditorPage(this, mModel, id);
        } else if (mEditorMode == FLAG_DRAFT_MODE) {
            ForumDraft draft = (ForumDraft) getIntent().getSerializableExtra("EXTRA_KEY_DRAFT");
            mEditorPager = new AgendaMemberDraftEditorPage(this, mModel, draft);
        }

        mEditorPager.start();

    }

    @Override
    public Object transform(Object param) {
        return null;
    }

    @Override
    public void toUi(Object unit) {
        // The unit must be a `SingleAgendaValue.Member`; any other type throws
        // `ClassCastException`.
        SingleAgendaValue.Member member = (SingleAgendaValue.Member) unit;
        mEtTitle.setText(member.getTitle());
        mTimeSelectView.setSelectTime(member.getStartTime(), member.getEndTime());
        mTvType.setText(member.getType());
        mEtName.setText(member.getName());
        mEtEmail.setText(member.getEmail());
        mEtAbout.setText(member.getDescription());
    }

    @Override
    public SingleAgendaValue.Member fromUi() {
        // Reusing the page's current object keeps fields the form does not show, such as the user
        // id. A new `Member` is made only when the page holds none, as for a new member.
        SingleAgendaValue.Member member = mEditorPager.getValues() == null ? new SingleAgendaValue.Member() : (SingleAgendaValue.Member) mEditorPager.getValues();
        member.setTitle(mEtTitle.getText().toString());
        // The selector's array is read as start time at index 0 and end time at index 1.
        String[] timeRange = mTimeSelectView.getSelectTime();
        member.setStartTime(timeRange[0]);
        member.setEndTime(timeRange[1]);
        member.setType(mTvType.getText().toString());
        member.setName(mEtName.getText().toString());
        member.setEmail(mEtEmail.getText().toString());
        member.setDescription(mEtAbout.getText().toString());
        return member;
    }


    /**
     * Shared exit for `complete` and `delete`: returns the entire agenda list with `RESULT_OK` and
     * closes the editor.
     */
    public static void goBack(Activity activity, List<SingleAgendaValue> singleAgendaValues) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_KEY_AGENDAS", (Serializable) singleAgendaValues);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public boolean checkFormInput() {
        // Both title and name must be non-empty; email, description and time are not checked.
        return mEtTitle.length() != 0 && mEtName.length() != 0;
    }

    /**
     * Pass -1 as `agendaMemberIndex` to add a new member; in that case the delete button stays
     * hidden.
     */
    public static void go(Fragment fragment, List<SingleAgendaValue> singleAgendaValues, int agendaIndex, int agendaMemberIndex) {
        Intent intent = new Intent(fragment.getContext(), AgendaMemberEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
        intent.putExtra("EXTRA_KEY_AGENDAS", (Serializable) singleAgendaValues);
        intent.putExtra("EXTRA_KEY_AGENDA_INDEX", agendaIndex);
        intent.putExtra("EXTRA_KEY_AGENDA_MEMBER_INDEX", agendaMemberIndex);
        fragment.startActivityForResult(intent, AGENDA_EDITOR_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked user overwrites the user id, name and description on the page's current
        // value, leaving its other fields as they are. `toUi` then redraws the whole form from
        // that value.
        if (requestCode == REQ_CODE_SEARCH_USER && resultCode == RESULT_OK) {
            if (data != null) {
                InviteUserDto userDto = SearchUserActivity.getUserFromResultData(data);
                mEditorPager.updateValues();
                SingleAgendaValue.Member value = (SingleAgendaValue.Member) mEditorPager.getValues();
                value.setUserId(userDto.getId());
                value.setName(userDto.getName());
                value.setDescription(userDto.getDescription());
                mEditorPager.setValues(value);
                mEditorPager.toUi(value);
            }
        }
    }

    /**
     * Add-mode page holding the agenda list and both indexes read in `transform`, so `complete`
     * and `delete` can reach the same member later.
     */
    private static class AgendaMemberEditorPage extends AddEditorPage<SingleAgendaValue.Member> implements IDeleteEditor {
        private List<SingleAgendaValue> singleAgendaValues;
        private int agendaIndex;
        private int memberIndex;

        public AgendaMemberEditorPage(TwoLevelBaseEditorActivity activity) {
            super(activity);
        }

        @Override
        public SingleAgendaValue.Member transform(Object param) {
            Intent intent = (Intent) param;
            Serializable serializable = intent.getSerializableExtra("EXTRA_KEY_AGENDAS");
            agendaIndex = intent.getIntExtra("EXTRA_KEY_AGENDA_INDEX", -1);
            memberIndex = intent.getIntExtra("EXTRA_KEY_AGENDA_MEMBER_INDEX", -1);
            // A missing list, a negative agenda index or an empty list each throw before any
            // member is read.
            if (serializable == null || agendaIndex < 0) {
                throw new RuntimeException("EXTRA AGENDAS Can't be null!");
            }
            if (agendaIndex < 0) {
                throw new RuntimeException("EXTRA INDEX Can't index < 0!");
            }
            singleAgendaValues = (List<SingleAgendaValue>) serializable;
            if (singleAgendaValues.size() == 0) {
                throw new RuntimeException("List<SingleAgendaValue> size can't equal 0!");
            }
            // For example, `agendaIndex` 1 with `memberIndex` 0 edits the first member of the
            // second agenda. `memberIndex` -1 returns null, so `fromUi` builds a fresh `Member`.
            return memberIndex < 0 ? null : singleAgendaValues.get(agendaIndex).getMember().get(memberIndex);
        }

        @Override
        public void complete() {
            SingleAgendaValue.Member member = fromUi();
            List<SingleAgendaValue.Member> members = singleAgendaValues.get(agendaIndex).getMember();
            if (memberIndex < 0) {
                members.add(member);
            } else {
                // When the form value has no user id, for instance because no new user was picked
                // from search, the id of the member being replaced is carried over.
                String userId = members.get(memberIndex).getUserId();
                if (StringUtils.isEmpty(member.getUserId())) {
                    member.setUserId(userId);
                }
                members.set(memberIndex, member);
            }
            goBack(mActivity, singleAgendaValues);

        }

        @Override
        public void delete() {
            // Removes by position, and is reachable only through the delete button, which is shown
            // only for `memberIndex` 0 or above.
            singleAgendaValues.get(agendaIndex).getMember().remove(memberIndex);
            goBack(mActivity, singleAgendaValues);
        }
    }

    private static class AgendaMemberUpdateEditorPage extends UpdateEditorPage<InviteUserDto> implements IDeleteEditor {


        public AgendaMemberUpdateEditorPage(TwoLevelBaseEditorActivity activity, HttpModel model, String id) {
            super(activity, model, id);
        }

        @Override
        public InviteUserDto transform(Object param) {
            Intent intent = (Intent) param;
            // In update mode the member arrives as a serialized `InviteUserDto` under
            // `EXTRA_KEY_MEMBER`.
            return (InviteUserDto) intent.getSerializableExtra("EXTRA_KEY_MEMBER");
        }

        @Override
        public Map<String, Object> generateParams() {
            // Request parameters are built from the record id alone.
            return createParams(mId);
        }

        @Override
        public void delete() {

        }


    }

    private static class AgendaMemberDraftEditorPage extends DraftEditorPage<InviteUserDto> implements IDeleteEditor {

        public AgendaMemberDraftEditorPage(TwoLevelBaseEditorActivity activity, HttpModel model, ForumDraft draft) {
            super(activity, model, draft);
        }

        @Override
        public InviteUserDto transform(Object param) {
            return null;
        }

        @Override
        public void updateDraft(InviteUserDto inviteUserDto) {

        }

        @Override
        public void delete() {

        }
    }

    private interface IDeleteEditor {
        void delete();
    }
}
