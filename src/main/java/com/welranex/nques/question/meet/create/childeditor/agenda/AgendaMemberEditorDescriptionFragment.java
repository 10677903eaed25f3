/*
 * Sub-screen for editing an agenda entry's description inside the host editor activity.
 * `newInstance` stores the text in the fragment arguments, `onAttach` reads it back and `initView`
 * shows it in the field. While visible, the fragment takes over the host's confirm button: a tap
 * posts the text to the shared `MemberEditorViewModel` and pops this screen off the back stack.
 */
package com.welranex.nques.question.meet.create.childeditor.agenda;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.childeditor.member.MemberEditorViewModel;

public class AgendaMemberEditorDescriptionFragment extends BaseSSFragment {

    private String mText;
    private MemberEditorViewModel mViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments `mText` stays null and the field starts out empty.
        if (getArguments() == null) {
            return;
        }
        // `Bundle.getString` with a default returns "" both when the key is absent and when null
        // was stored, so `newInstance(null)` also shows an empty field.
        mText = getArguments().getString("text", "");
    }

    public static AgendaMemberEditorDescriptionFragment newInstance(String description) {
        AgendaMemberEditorDescriptionFragment fragment = new AgendaMemberEditorDescriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", description);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to `requireActivity()` yields the same view model instance the host activity
        // uses, which is how the posted description reaches it.
        mViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(MemberEditorViewModel.class);
    }


    @Override
    public int getLayoutId() {
        return R.layout.nq_fragment_agenda_member_editor_description;
    }

    @Override
    public void initView() {
        EditText editText = getView().findViewById(R.id.et_description);
        editText.setText(mText);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Replaces any listener the host's confirm button already had, and is installed again on
        // each call to `onVisible`.
        getActivity().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = getView().findViewById(R.id.et_description);
                // `postValue` delivers to observers on the main thread later, not during this
                // click.
                mViewModel.description.postValue(editText.getText().toString());
                getActivity().getSupportFragmentManager().popBackStack();
                // Clearing the listener stops later confirm taps from acting on this popped
                // fragment.
                v.setOnClickListener(null);
            }
        });
    }
}
