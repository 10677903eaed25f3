/*
 * Edits one organizer or speaker entry inside a list of attendees that the calling fragment passes
 * in through the launch Intent. After super.onCreate binds the views, initEditorPage creates a
 * MemberEditorPage, and its transform reads the list, the index and the member type from that
 * Intent. Picking a user in SearchUserActivity fills the form, and fromUi reads the fields back
 * into the page's attendee object. complete appends or updates the entry and delete removes it.
 * Both finish with the whole list and the member type as a RESULT_OK result for the caller.
 */
package com.welranex.nques.question.meet.create.childeditor.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hjq.toast.ToastUtils;
import com.welranex.core.utils.RegexUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.R;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.ui.SearchUserActivity;
import com.welranex.nques.question.meet.create.childeditor.TwoLevelBaseEditorActivity;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;

import java.util.ArrayList;

@Deprecated
public class MemberEditorActivity extends TwoLevelBaseEditorActivity {

    private EditText mEtName;
    private EditText mEtEmail;
    private EditText mEtAbout;
    private TextView mTvSearchBox;
    private Button mBtnDelete;

    /**
     * Read from EXTRA_KEY_MEMBER_TYPE in bindView; it only picks the title text, the name label
     * and the first delete-button visibility.
     */
    private int mMemberType;

    /**
     * Values for EXTRA_KEY_MEMBER_TYPE; a missing extra falls back to ORGANIZER_TYPE here and in
     * MemberEditorPage.transform.
     */
    public static final int ORGANIZER_TYPE = 0;
    public static final int WEBINAR_SPEAKER_TYPE = 1;
    public static final int FORUM_SPEAKER_TYPE = 2;

    /**
     * Lets onActivityResult tell the search result apart from other results.
     */
    private static final int REQ_CODE_SEARCH_USER = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mBtnDelete is used right after this, so bindView must have run inside super.onCreate.
        initEditorPage();

        // This runs after bindView, so the index alone decides visibility: a speaker opened with
        // index -1 still ends with the button hidden.
        int index = getIntent().getIntExtra("EXTRA_KEY_MEMBER_INDEX", -1);
        if (index < 0) {
            mBtnDelete.setVisibility(View.GONE);
        } else {
            mBtnDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEditorPage() {
        // go always passes FLAG_ADD_MODE, so every launch through go builds the page here.
        if (mEditorMode == FLAG_ADD_MODE) {
            mEditorPager = new MemberEditorPage(this);
        }
        mEditorPager.start();
    }

    /**
     * Pass index -1 to add a new entry, or a valid position in members to edit that entry; the
     * result comes back to the fragment under MEMBER_REQUEST_CODE.
     */
    public static void go(Fragment fragment, int memberType, ArrayList<CreateAttendeeDto> members, int index) {
        Intent intent = new Intent(fragment.getContext(), MemberEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
        intent.putExtra("EXTRA_KEY_MEMBER_TYPE", memberType);
        intent.putParcelableArrayListExtra("EXTRA_KEY_MEMBER", members);
        intent.putExtra("EXTRA_KEY_MEMBER_INDEX", index);
        fragment.startActivityForResult(intent, MEMBER_REQUEST_CODE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_activity_member_editor;
    }

    @Override
    public void bindView() {
        mEtName = findView(R.id.et_name);
        mEtEmail = findView(R.id.et_email);
        mEtAbout = findView(R.id.et_about);
        mTvSearchBox = findView(R.id.tv_search_box);

        mMemberType = getIntent().getIntExtra("EXTRA_KEY_MEMBER_TYPE", ORGANIZER_TYPE);
        mBtnDelete = findView(R.id.btn_delete);

        TextView mTvTitle = findView(R.id.tv_title);
        TextView mTvNameLabel = findView(R.id.tv_name_label);
        if (mMemberType == ORGANIZER_TYPE) {
            mTvTitle.setText("Add Organizers");
            mTvNameLabel.setText("Organizer Name");
            mBtnDelete.setVisibility(View.GONE);
        } else if (mMemberType == WEBINAR_SPEAKER_TYPE) {
            mTvTitle.setText("Add Speakers");
            mTvNameLabel.setText("Speaker Name");
            mBtnDelete.setVisibility(View.VISIBLE);
        } else if (mMemberType == FORUM_SPEAKER_TYPE) {
            mTvTitle.setText("Add Speakers");
            mTvNameLabel.setText("Speaker Name");
            mBtnDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        addTextChangedListener(mEtName);
        mTvSearchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the search screen covers this one.
                hideSoftInput();
                Intent intent = new Intent(MemberEditorActivity.this, SearchUserActivity.class);
                startActivityForResult(intent, REQ_CODE_SEARCH_USER);
            }
        });

        // The cast works because MemberEditorPage implements IDeleteEditor; delete finishes the
        // activity with the shortened list.
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IDeleteEditor) mEditorPager).delete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search or an empty result leaves the form unchanged.
        if (requestCode == REQ_CODE_SEARCH_USER && resultCode == RESULT_OK && data != null) {
            InviteUserDto dto = SearchUserActivity.getUserFromResultData(data);
            // The page's values are refreshed first, then only the user id, name, email,
            // introduction and avatar from the search are overwritten; setValues and toUi then
            // push the merged object back into the page and the fields.
            mEditorPager.updateValues();
            CreateAttendeeDto value = (CreateAttendeeDto) mEditorPager.getValues();
            value.setUserId(dto.getId());
            value.setName(dto.getName());
            value.setEmail(dto.getEmail());
            value.setIntroduction(dto.getDescription());
            value.setAvatarUrl(dto.getAvatarUrl());
            mEditorPager.setValues(value);
            mEditorPager.toUi(value);
        }
    }

    @Override
    public boolean checkFormInput() {
        // Only the name is required here; the email format is checked later in complete.
        return mEtName.length() != 0;
    }

    @Override
    public void toUi(Object values) {
        CreateAttendeeDto member = (CreateAttendeeDto) values;
        mEtName.setText(member.getName());
        mEtEmail.setText(member.getEmail());
        mEtAbout.setText(member.getIntroduction());
        // Stores the object shown as the page's values, so a later fromUi edits this same
        // instance.
        mEditorPager.setValues(member);
    }

    @Override
    public CreateAttendeeDto fromUi() {
        CreateAttendeeDto member;
        // Reusing the page's object keeps fields that have no input box, such as the user id and
        // avatar from a search.
        if (mEditorPager.getValues() == null) {
            member = new CreateAttendeeDto();
        } else {
            member = (CreateAttendeeDto) mEditorPager.getValues();
        }
        member.setName(mEtName.getText().toString());
        // An empty email becomes null, and complete skips the format check for null.
        member.setEmail(mEtEmail.length() == 0 ? null : mEtEmail.getText().toString());
        member.setIntroduction(mEtAbout.getText().toString());
        return member;
    }

    @Override
    public String getPageTitle() {
        return "";
    }

    /**
     * Lets the delete button reach the page through the mEditorPager reference without knowing its
     * concrete class.
     */
    private interface IDeleteEditor {
        void delete();
    }

    /**
     * Keeps the caller's list, the edited index and the member type between transform and complete
     * or delete.
     */
    private static class MemberEditorPage extends AddEditorPage<CreateAttendeeDto> implements IDeleteEditor {

        private ArrayList<CreateAttendeeDto> members;
        private int index;
        private int memberType;

        public MemberEditorPage(TwoLevelBaseEditorActivity mActivity) {
            super(mActivity);
        }

        @Override
        public CreateAttendeeDto transform(Object data) {
            Intent intent = (Intent) data;
            memberType = intent.getIntExtra("EXTRA_KEY_MEMBER_TYPE", ORGANIZER_TYPE);
            members = intent.getParcelableArrayListExtra("EXTRA_KEY_MEMBER");
            if (members == null) {
                members = new ArrayList<>();
            }

            index = intent.getIntExtra("EXTRA_KEY_MEMBER_INDEX", -1);
            if (members == null || index < 0) {
                return null;
            }
            return members.get(index);
        }

        @Override
        public void complete() {
            CreateAttendeeDto member = fromUi();
            // Example: "a@b" fails checkEmail and the page stays open with a toast; a null email
            // passes.
            if (member.getEmail() != null && !RegexUtils.checkEmail(member.getEmail())) {
                ToastUtils.show("email is invalid");
                return;
            }
            // A negative index appends the new attendee. Otherwise the existing entry is updated
            // field by field. The user id is only replaced when the form carries a non-empty one,
            // so an edit without a search keeps the old id.
            if (index < 0) {
                members.add(member);
            } else {
                CreateAttendeeDto attendee = members.get(index);
                if (!StringUtils.isEmpty(member.getUserId())) {
                    attendee.setUserId(member.getUserId());
                }
                attendee.setName(member.getName());
                attendee.setEmail(member.getEmail());
                attendee.setIntroduction(member.getIntroduction());
            }

            // The whole list is returned, so the caller replaces its copy. The member type tells
            // the caller which list it was.
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("EXTRA_KEY_MEMBER", members);
            // for activity result
            intent.putExtra("EXTRA_KEY_MEMBER_TYPE", memberType);
            mActivity.setResult(RESULT_OK, intent);
            mActivity.finish();
        }

        @Override
        public void delete() {
            // With a negative index nothing is removed, but the unchanged list is still returned
            // with RESULT_OK.
            if (members != null && index >= 0) {
                members.remove(index);
            }

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("EXTRA_KEY_MEMBER", members);
            // for activity result
            intent.putExtra("EXTRA_KEY_MEMBER_TYPE", memberType);
            mActivity.setResult(RESULT_OK, intent);
            mActivity.finish();
        }
    }
}
