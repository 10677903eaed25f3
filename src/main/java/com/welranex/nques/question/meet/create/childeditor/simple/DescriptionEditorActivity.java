/*
 * Edits one free-text description and returns it to the launching fragment. The class has the same
 * shape as the about editor: three go overloads, three nested page objects and the same hooks and
 * layout. It differs in the result key (EXTRA_KEY_DESCRIPTION), the request code, the page title,
 * the absence of a hint, and the draft page writing its value through setPart. In every mode the
 * text comes back with RESULT_OK under EXTRA_KEY_DESCRIPTION.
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

public class DescriptionEditorActivity extends TwoLevelBaseEditorActivity {
    private EditText mEtDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is chosen and started only after super.onCreate has returned.
        initEditorPage();
    }

    @Override
    public void initEditorPage() {
        // Unlike the about editor, this method never reads EXTRA_KEY_MODE from the Intent. It
        // branches on whatever mEditorMode already holds when it runs.
        if (mEditorMode == FLAG_ADD_MODE) {
            mEditorPager = new DescEditorPage(this);
        } else if (mEditorMode == FLAG_UPDATE_MODE) {
            String id = getIntent().getStringExtra("EXTRA_KEY_ID");
            mEditorPager = new DescUpdateEditorPage(this, mModel, id);
        } else if (mEditorMode == FLAG_DRAFT_MODE) {
            // The cast depends on go having stored the draft as a Serializable extra.
            ForumDraft forumDraft = (ForumDraft) getIntent().getSerializableExtra("EXTRA_KEY_DRAFT");
            mEditorPager = new DescDraftEditorPage(this, mModel, forumDraft);
        }
        mEditorPager.start();
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.cm_description);
    }

    @Override
    public Object transform(Object o) {
        Intent data = (Intent) o;
        // The same key carries the starting text in the launch Intent and the edited text in every
        // result Intent, so one transform serves both directions.
        return data.getStringExtra("EXTRA_KEY_DESCRIPTION");
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_activity_description_editor;
    }

    @Override
    public void bindView() {
        // No hint is set here, so whatever the shared layout defines is shown.
        mEtDescription = findView(R.id.et_description);
    }

    @Override
    public void setListener() {
        addTextChangedListener(mEtDescription);
    }

    @Override
    public void toUi(Object data) {
        mEtDescription.setText(StringUtils.standardPrint(data));
    }

    @Override
    public String fromUi() {
        return mEtDescription.getText().toString();
    }

    @Override
    public boolean checkFormInput() {
        // length counts characters, so an empty field fails and a field holding only spaces or
        // newlines passes.
        if (mEtDescription.length() == 0) {
            return false;
        }

        return true;
    }

    private static class DescEditorPage extends AddEditorPage<String> {

        public DescEditorPage(TwoLevelBaseEditorActivity context) {
            super(context);
        }

        @Override
        public void complete() {
            Intent intent = new Intent();
            // The caller matches this result by DESCRIPTION_EDITOR_REQUEST_CODE and reads the text
            // back under EXTRA_KEY_DESCRIPTION.
            intent.putExtra("EXTRA_KEY_DESCRIPTION", fromUi());
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }


    private static class DescUpdateEditorPage extends UpdateEditorPage<String> {

        public DescUpdateEditorPage(TwoLevelBaseEditorActivity context, HttpModel httpModel, String id) {
            super(context, httpModel, id);
        }

        @Override
        public Map<String, Object> generateParams() {
            // The map is keyed to the record id from EXTRA_KEY_ID. The helper then writes the
            // edited values into that same map before it is returned.
            Map<String, Object> params = createParams(mId);
            setChangeTitleParams(params, 0, editorValues);
            return params;
        }

        @Override
        public void completeSuccess() {
            // This uses the same key and result code as the add page, so the caller does not need
            // to know which mode produced the text.
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_DESCRIPTION", fromUi());
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    private static class DescDraftEditorPage extends DraftEditorPage<String> {

        public DescDraftEditorPage(TwoLevelBaseEditorActivity context, HttpModel httpModel, ForumDraft draft) {
            super(context, httpModel, draft);
        }

        @Override
        public void updateDraft(String s) {
            // The new text goes into the item nested two levels inside the draft, through its
            // setPart setter.
            mDraft.getItem().getItem().setPart(s);
        }

        @Override
        public void completeSuccess() {
            Intent intent = new Intent();
            // The result again carries only the text. The draft object is not placed in the
            // returned Intent.
            intent.putExtra("EXTRA_KEY_DESCRIPTION", fromUi());
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    /**
     * Add mode needs no id or draft, only the starting text that transform later reads.
     */
    public static void go(Fragment fragment, String desc) {
        Intent intent = new Intent(fragment.getContext(), DescriptionEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
        intent.putExtra("EXTRA_KEY_DESCRIPTION", desc);
        fragment.startActivityForResult(intent, DESCRIPTION_EDITOR_REQUEST_CODE);
    }

    /**
     * In update mode the id travels alongside the starting text, and DescUpdateEditorPage reads it
     * for its request parameters.
     */
    public static void go(Fragment fragment, String id, String desc) {
        Intent intent = new Intent(fragment.getContext(), DescriptionEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_UPDATE_MODE);
        intent.putExtra("EXTRA_KEY_ID", id);
        intent.putExtra("EXTRA_KEY_DESCRIPTION", desc);
        fragment.startActivityForResult(intent, DESCRIPTION_EDITOR_REQUEST_CODE);
    }

    /**
     * In draft mode the ForumDraft travels as an extra, and DescDraftEditorPage writes the edited
     * text back into it.
     */
    public static void go(Fragment fragment, ForumDraft draft, String desc) {
        Intent intent = new Intent(fragment.getContext(), DescriptionEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_DRAFT_MODE);
        intent.putExtra("EXTRA_KEY_DRAFT", draft);
        intent.putExtra("EXTRA_KEY_DESCRIPTION", desc);
        fragment.startActivityForResult(intent, DESCRIPTION_EDITOR_REQUEST_CODE);
    }
}
