/*
 * Edits the topic of one item in an agenda list. go() passes the whole list and an index;
 * TopicEditorPage.transform stores both and returns that item's topic for display, and complete
 * writes the edited text into the same item and returns the entire list under EXTRA_KEY_AGENDAS.
 * complete relies on that transform having run first, because it reads the list and index that
 * transform stores.
 */
package com.welranex.nques.question.meet.create.childeditor.simple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.welranex.core.utils.StringUtils;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.childeditor.TwoLevelBaseEditorActivity;
import com.welranex.nques.question.meet.create.childeditor.agenda.SingleAgendaValue;

import java.io.Serializable;
import java.util.List;

public class TopicEditorActivity extends TwoLevelBaseEditorActivity {

    private EditText mEtTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEditorPage();
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.title_edit_presentation_topic);
    }

    @Override
    public void initEditorPage() {
        // Only add mode builds a page; go() always sends FLAG_ADD_MODE.
        if (mEditorMode == FLAG_ADD_MODE) {
            mEditorPager = new TopicEditorPage(this);
        }
        mEditorPager.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_forum_edit_agenda_topic;
    }

    @Override
    public void bindView() {
        mEtTopic = findView(R.id.et_topic);
    }

    @Override
    public void setListener() {
        addTextChangedListener(mEtTopic);
    }

    @Override
    public void toUi(Object name) {
        mEtTopic.setText(StringUtils.standardPrint(name));
    }

    @Override
    public String fromUi() {
        return mEtTopic.getText().toString();
    }

    @Override
    public boolean checkFormInput() {
        // Empty text fails; whitespace alone passes.
        if (mEtTopic.length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public static void go(Fragment fragment, List<SingleAgendaValue> agendaValues, int index) {
        Intent intent = new Intent(fragment.getContext(), TopicEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
        // The cast lets the list go in as a Serializable extra; a list class that is not
        // Serializable throws ClassCastException here.
        intent.putExtra("EXTRA_KEY_AGENDAS", (Serializable) agendaValues);
        intent.putExtra("EXTRA_KEY_AGENDA_INDEX", index);
        fragment.startActivityForResult(intent, AGENDA_EDITOR_REQUEST_CODE);
    }

    @Override
    public Object transform(Object data) {
        // Returns null; the page's own transform reads the intent instead.
        return null;
    }

    private static class TopicEditorPage extends AddEditorPage<String> {

        private List<SingleAgendaValue> agendaValues;
        private int index;

        public TopicEditorPage(TwoLevelBaseEditorActivity activity) {
            super(activity);
        }

        @Override
        public String transform(Object intent) {
            List<SingleAgendaValue> agendaValues = (List<SingleAgendaValue>) ((Intent)intent).getSerializableExtra("EXTRA_KEY_AGENDAS");
            this.agendaValues = agendaValues;
            // With no index extra, index is -1 and the get below throws.
            int index = ((Intent)intent).getIntExtra("EXTRA_KEY_AGENDA_INDEX", -1);
            this.index = index;
            return StringUtils.standardPrint(agendaValues.get(index).getTopic());
        }

        @Override
        public void complete() {
            String topic = fromUi();
            // The change is made in place on the list taken from the intent, so the returned list
            // keeps every item, with this one's topic replaced.
            agendaValues.get(index).setTopic(topic);

            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_AGENDAS", (Serializable) agendaValues);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }
}
