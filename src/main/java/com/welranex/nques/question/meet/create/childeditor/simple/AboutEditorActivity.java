/*
 * Edits one free-text string for a webinar's "about" field and returns it to the launching
 * fragment. One of three static go overloads starts the activity for a result and writes a mode
 * flag, the starting text and, for update or draft, a record id or a ForumDraft into the Intent.
 * initEditorPage reads that flag and picks one of three nested page objects, then starts it. The
 * overridden hooks connect the single EditText to the inherited editor base. Every page ends the
 * same way: RESULT_OK with the text under EXTRA_KEY_ABOUT, then finish.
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

public class AboutEditorActivity extends TwoLevelBaseEditorActivity {
    private EditText mEtAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires super.onCreate first, so the page is chosen and started only after that
        // call.
        super.onCreate(savedInstanceState);
        initEditorPage();
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.title_edit_webinar_about);
    }

    @Override
    public void initEditorPage() {
        // An Intent with no mode extra falls back to add mode, so a plain launch acts like
        // go(fragment, info).
        mEditorMode = getIntent().getIntExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
        if (mEditorMode == FLAG_ADD_MODE) {
            mEditorPager = new TitleEditorPage(this);
        } else if (mEditorMode == FLAG_UPDATE_MODE) {
            String id = getIntent().getStringExtra("EXTRA_KEY_ID");
            mEditorPager = new TitleUpdateEditorPage(this, mModel, id);
        } else if (mEditorMode == FLAG_DRAFT_MODE) {
            // The draft goes in through putExtra and comes back through getSerializableExtra, so
            // ForumDraft must be Serializable for this cast to receive it.
            ForumDraft forumDraft = (ForumDraft) getIntent().getSerializableExtra("EXTRA_KEY_DRAFT");
            mEditorPager = new TitleDraftEditorPage(this, mModel, forumDraft);
        }
        mEditorPager.start();

    }

    @Override
    public Object transform(Object o) {
        // Reads the text under the same key that the go methods use for the starting value and
        // that every page uses for its result. A missing extra gives null.
        Intent data = (Intent) o;
        return data.getStringExtra("EXTRA_KEY_ABOUT");
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_activity_description_editor;
    }

    @Override
    public void bindView() {
        mEtAbout = findView(R.id.et_description);
        // This hint overrides whatever the layout sets, since DescriptionEditorActivity uses the
        // same layout.
        mEtAbout.setHint("About this webinar");
    }

    @Override
    public void setListener() {
        addTextChangedListener(mEtAbout);
    }

    @Override
    public void toUi(Object value) {
        mEtAbout.setText(StringUtils.standardPrint(value));
    }

    @Override
    public String fromUi() {
        return mEtAbout.getText().toString();
    }

    @Override
    public boolean checkFormInput() {
        // Only an empty field fails the check. Whitespace still counts as input, so "   " has
        // length 3 and passes.
        if (mEtAbout.length() == 0) {
            return false;
        }
        return true;
    }

    private static class TitleEditorPage extends AddEditorPage<String> {

        public TitleEditorPage(TwoLevelBaseEditorActivity context) {
            super(context);
        }

        @Override
        public void complete() {
            // A fresh result Intent carries only the edited text. The caller receives it under
            // WEBINAR_ABOUT_EDITOR_REQUEST_CODE.
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_ABOUT", fromUi());
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    private static class TitleUpdateEditorPage extends UpdateEditorPage<String> {

        public TitleUpdateEditorPage(TwoLevelBaseEditorActivity context, HttpModel httpModel, String id) {
            super(context, httpModel, id);
        }

        @Override
        public Map<String, Object> generateParams() {
            // The request parameters start from the id passed in through EXTRA_KEY_ID, and the
            // shared helper then adds the edited values to the same map.
            Map<String, Object> params = createParams(mId);
            setChangeTitleParams(params, 0, editorValues);
            return params;
        }

        @Override
        public void completeSuccess() {
            // The result matches the add page in key and code, so the caller handles both modes
            // with one branch.
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_ABOUT", fromUi());
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();

        }
    }

    private static class TitleDraftEditorPage extends DraftEditorPage<String> {

        public TitleDraftEditorPage(TwoLevelBaseEditorActivity context, HttpModel httpModel, ForumDraft draft) {
            super(context, httpModel, draft);
        }

        @Override
        public void updateDraft(String s) {
            mDraft.getItem().getItem().setTitle(s);
        }

        @Override
        public void completeSuccess() {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_ABOUT", fromUi());
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    /**
     * The three overloads are told apart only by parameter types. A literal null as the second
     * argument of a three-argument call matches both the String and ForumDraft versions, so it
     * needs a cast.
     */
    public static void go(Fragment fragment, String info) {
        Intent intent = new Intent(fragment.getContext(), AboutEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
        intent.putExtra("EXTRA_KEY_ABOUT", info);
        fragment.startActivityForResult(intent, WEBINAR_ABOUT_EDITOR_REQUEST_CODE);
    }

    /**
     * Update mode needs the id, because TitleUpdateEditorPage builds its request parameters from
     * it.
     */
    public static void go(Fragment fragment, String id, String desc) {
        Intent intent = new Intent(fragment.getContext(), AboutEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_UPDATE_MODE);
        intent.putExtra("EXTRA_KEY_ID", id);
        intent.putExtra("EXTRA_KEY_ABOUT", desc);
        fragment.startActivityForResult(intent, WEBINAR_ABOUT_EDITOR_REQUEST_CODE);
    }

    public static void go(Fragment fragment, ForumDraft draft, String desc) {
        Intent intent = new Intent(fragment.getContext(), AboutEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_DRAFT_MODE);
        intent.putExtra("EXTRA_KEY_DRAFT", draft);
        intent.putExtra("EXTRA_KEY_ABOUT", desc);
        fragment.startActivityForResult(intent, WEBINAR_ABOUT_EDITOR_REQUEST_CODE);
    }
}
