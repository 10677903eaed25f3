/*
 * Edits one title string in one of three modes chosen by EXTRA_KEY_MODE, which each go() overload
 * sets: add hands the text straight back, update builds a change request keyed by an id, and draft
 * writes the text into a ForumDraft. transform reads EXTRA_KEY_TITLE, toUi shows it and fromUi
 * reads it back; every page finishes by putting fromUi() under EXTRA_KEY_TITLE and returning
 * RESULT_OK.
 */
package com.welranex.nques.question.meet.create.childeditor.simple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.R;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.nques.question.meet.create.childeditor.ForumDraft;
import com.welranex.nques.question.meet.create.childeditor.TwoLevelBaseEditorActivity;

import java.util.Map;

public class TitleEditorActivity extends TwoLevelBaseEditorActivity {

    private EditText mEtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEditorPage();
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.title_edit_conference_title);
    }

    @Override
    public void initEditorPage() {
        // A missing mode extra means add mode; a mode matching none of the three branches creates
        // no page here.
        mEditorMode = getIntent().getIntExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
        if (mEditorMode == FLAG_ADD_MODE) {
            mEditorPager = new TitleEditorPage(this);
        } else if (mEditorMode == FLAG_UPDATE_MODE) {
            // Update mode needs EXTRA_KEY_ID, which only the id overload of go() puts.
            String id = getIntent().getStringExtra("EXTRA_KEY_ID");
            mEditorPager = new TitleUpdateEditorPage(this, mModel, id);
        } else if (mEditorMode == FLAG_DRAFT_MODE) {
            ForumDraft draft = (ForumDraft) getIntent().getSerializableExtra("EXTRA_KEY_DRAFT");
            mEditorPager = new TitleDraftEditorPage(this, mModel, draft);
        }
        mEditorPager.start();
    }

    @Override
    public Object transform(Object intent) {
        return ((Intent)intent).getStringExtra("EXTRA_KEY_TITLE");
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_activity_title_editor;
    }

    @Override
    public void bindView() {
        mEtTitle = findView(R.id.et_title);
    }

    @Override
    public void setListener() {
        addTextChangedListener(mEtTitle);
    }

    @Override
    public void toUi(Object name) {
        // name is the value from transform, the incoming EXTRA_KEY_TITLE, which is null when the
        // extra is absent.
        mEtTitle.setText(StringUtils.standardPrint(name));
    }

    @Override
    public String fromUi() {
        return mEtTitle.getText().toString();
    }

    @Override
    public boolean checkFormInput() {
        // Only empty text fails; a title of spaces has nonzero length and passes.
        if (mEtTitle.length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Draft-mode page: updateDraft stores the title in the draft, and completeSuccess returns it
     * to the caller.
     */
    private static class TitleDraftEditorPage extends DraftEditorPage<String> {

        public TitleDraftEditorPage(TwoLevelBaseEditorActivity activity, HttpModel httpModel, ForumDraft draft) {
            super(activity, httpModel, draft);
        }

        @Override
        public void updateDraft(String title) {
            // The title goes two levels down, into the item held by the draft's item.
            mDraft.getItem().getItem().setTitle(title);
        }

        @Override
        public void completeSuccess() {
            // Sets the result and calls finish(), like the other two pages.
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_TITLE", fromUi());
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    private static class TitleUpdateEditorPage extends UpdateEditorPage<String> {

        public TitleUpdateEditorPage(TwoLevelBaseEditorActivity activity, HttpModel httpModel, String id) {
            super(activity, httpModel, id);
        }

        @Override
        public Map<String, Object> generateParams() {
            // Params start from the record id, then carry a title change of type CR_TYPE_TITLE
            // built from editorValues.
            Map<String, Object> params = createParams(mId);
            setChangeTitleParams(params, CR_TYPE_TITLE, editorValues);
            return params;
        }

        @Override
        public void completeSuccess() {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_TITLE", fromUi());
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    private static class TitleEditorPage extends AddEditorPage<String> {

        public TitleEditorPage(TwoLevelBaseEditorActivity activity) {
            super(activity);
        }

        @Override
        public void complete() {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_TITLE", fromUi());
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    /**
     * Add mode carries no id or draft; the result arrives under TITLE_EDITOR_REQUEST_CODE.
     */
    public static void go(Fragment fragment, String name) {
        Intent intent = new Intent(fragment.getContext(), TitleEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
        intent.putExtra("EXTRA_KEY_TITLE", name);
        fragment.startActivityForResult(intent, TITLE_EDITOR_REQUEST_CODE);
    }

    /**
     * Update mode: the id reaches createParams in generateParams. A literal null second argument
     * matches both this and the draft overload and does not compile.
     */
    public static void go(Fragment fragment, String id, String name) {
        Intent intent = new Intent(fragment.getContext(), TitleEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_UPDATE_MODE);
        intent.putExtra("EXTRA_KEY_ID", id);
        intent.putExtra("EXTRA_KEY_TITLE", name);
        fragment.startActivityForResult(intent, TITLE_EDITOR_REQUEST_CODE);
    }

    /**
     * Draft mode: the draft goes in as a Serializable extra, and initEditorPage casts it back to
     * ForumDraft.
     */
    public static void go(Fragment fragment, ForumDraft draft, String name) {
        Intent intent = new Intent(fragment.getContext(), TitleEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_DRAFT_MODE);
        intent.putExtra("EXTRA_KEY_DRAFT", draft);
        intent.putExtra("EXTRA_KEY_TITLE", name);
        fragment.startActivityForResult(intent, TITLE_EDITOR_REQUEST_CODE);
    }
}
