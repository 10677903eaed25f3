/*
 * Hosts a fragment-based editor for one agenda entry taken from a list that a calling fragment
 * passes in. `go` packs the list and an entry index into the launch intent.
 * `MemberEditorPage.transform` reads them back and picks the entry to edit, while `toUi` and
 * `fromUi` route that value through the `MemberEditorViewModel` shared with the child fragments.
 * Those fragments (speaker, poster, invite and description screens) are pushed onto the fragment
 * back stack. When the view model's `onSubmit` fires, the page writes the edited value back into
 * the list and returns the whole list as the activity result.
 */
package com.welranex.nques.question.meet.create.childeditor.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.childeditor.EditorUtils;
import com.welranex.nques.question.meet.create.childeditor.TwoLevelBaseEditorActivity;
import com.welranex.nques.question.meet.create.childeditor.member.MemberEditorInitFragment;
import com.welranex.nques.question.meet.create.childeditor.member.MemberEditorInviteFragment;
import com.welranex.nques.question.meet.create.childeditor.member.MemberEditorViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AgendaMemberEditor2Activity extends TwoLevelBaseEditorActivity {


    private MemberEditorViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this activity, so fragments that request the same class from
        // `requireActivity()` receive this same instance and share its agenda value and
        // description.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MemberEditorViewModel.class);
        mViewModel.setModel(mModel);
        initEditorPage();
        // On recreation the fragment manager restores its fragments itself, so the root screen is
        // added only on first creation to avoid stacking a duplicate.
        if (savedInstanceState == null) {
            EditorUtils.addFragmentToActivity(getSupportFragmentManager(), new AgendaMemberEditorInitFragment(), R.id.fragment_container, false);
        }
        findView(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `popBackStackImmediate` returns false when there is nothing left to pop, so
                // cancel steps back one sub-screen and closes the activity only from the root
                // screen.
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    finish();
                }
            }
        });
        // Every emission completes the page whatever its Boolean value, which ends the activity
        // with a result.
        mViewModel.onSubmit.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                mEditorPager.complete();
            }
        });
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.create_agenda_title);
    }

    @Override
    public void bindView() {

    }

    @Override
    public void initEditorPage() {
        // Only add mode assigns a page here; in any other mode `start()` runs on whatever
        // `mEditorPager` already holds.
        if (mEditorMode == FLAG_ADD_MODE) {
            mEditorPager = new MemberEditorPage(this);
        }

        mEditorPager.start();
    }

    @Override
    public boolean checkFormInput() {
        return true;
    }

    @Override
    public void setListener() {

    }


    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_member_editor;
    }

    public void showInviteFragment() {
        EditorUtils.addFragmentToActivity(getSupportFragmentManager(), MemberEditorInviteFragment.newInstance(), R.id.fragment_container, true);
    }

    public void showInviteFragment(int position) {
        EditorUtils.addFragmentToActivity(getSupportFragmentManager(), MemberEditorInviteFragment.newInstance(position), R.id.fragment_container, true);
    }

    @Override
    public void toUi(Object unit) {
        // The unit must be a `SingleAgendaValue`; any other type throws `ClassCastException`.
        SingleAgendaValue agendaValue = (SingleAgendaValue) unit;
        mViewModel.setAgendaValue(agendaValue);
    }

    @Override
    public SingleAgendaValue fromUi() {
        return mViewModel.getAgendaValue();
    }

    public void showSpeakerFragment() {
        EditorUtils.addFragmentToActivity(getSupportFragmentManager(), MemberEditorInitFragment.newInstance(MemberEditorInitFragment.Speaker), R.id.fragment_container, true);
    }

    public void showPosterFragment() {
        EditorUtils.addFragmentToActivity(getSupportFragmentManager(), MemberEditorInitFragment.newInstance(MemberEditorInitFragment.Poster), R.id.fragment_container, true);
    }

    public void showDescriptionFragment(String description) {
        EditorUtils.addFragmentToActivity(getSupportFragmentManager(), AgendaMemberEditorDescriptionFragment.newInstance(description), R.id.fragment_container, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The list is cast to `Serializable`, so at runtime it must be a serializable implementation
     * such as `ArrayList`. Pass -1 as `agendaIndex` to create a new agenda entry that is appended
     * on completion.
     */
    public static void go(Fragment fragment, List<SingleAgendaValue> singleAgendaValues, int agendaIndex) {
        Intent intent = new Intent(fragment.getContext(), AgendaMemberEditor2Activity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
        intent.putExtra("EXTRA_KEY_AGENDAS", (Serializable) singleAgendaValues);
        intent.putExtra("EXTRA_KEY_AGENDA_INDEX", agendaIndex);
        fragment.startActivityForResult(intent, AGENDA_EDITOR_REQUEST_CODE);
    }

    /**
     * Add-mode page that keeps the incoming agenda list and index between `transform` and
     * `complete`, so the edited entry can be put back at the right position.
     */
    private static class MemberEditorPage extends AddEditorPage<SingleAgendaValue> {
        private List<SingleAgendaValue> singleAgendaValues;
        private int agendaIndex;

        public MemberEditorPage(TwoLevelBaseEditorActivity activity) {
            super(activity);
        }

        @Override
        public SingleAgendaValue transform(Object param) {
            Intent intent = (Intent) param;
            Serializable serializable = intent.getSerializableExtra("EXTRA_KEY_AGENDAS");
            agendaIndex = intent.getIntExtra("EXTRA_KEY_AGENDA_INDEX", -1);
            // A missing extra yields an empty list and a fresh value. For example, index 2 on a
            // three-entry list edits `get(2)`, while index -1 or an empty list starts from a new
            // `SingleAgendaValue`.
            singleAgendaValues = serializable == null ? new ArrayList<SingleAgendaValue>() : (List<SingleAgendaValue>) serializable;
            return (singleAgendaValues.size() == 0 || agendaIndex < 0) ? new SingleAgendaValue() : singleAgendaValues.get(agendaIndex);
        }

        @Override
        public void complete() {
            SingleAgendaValue value = fromUi();
            // Below 0, or on an empty list, the value is appended. Otherwise it replaces the entry
            // at agendaIndex, keeping the list size.
            if (agendaIndex < 0 || singleAgendaValues.isEmpty()) {
                singleAgendaValues.add(value);
            } else {
                singleAgendaValues.set(agendaIndex, value);
            }
            Intent intent = new Intent();
            // The result carries the whole updated list rather than only the edited entry, so the
            // caller can replace its copy outright.
            intent.putExtra("EXTRA_KEY_AGENDAS", (Serializable) singleAgendaValues);
            mActivity.setResult(RESULT_OK, intent);
            mActivity.finish();

        }
    }
}
