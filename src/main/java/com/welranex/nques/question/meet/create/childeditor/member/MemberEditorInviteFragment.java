/*
 * Form for one hand-entered attendee (name, email, about) in the shared MemberEditorViewModel's
 * invite list. A non-negative position argument selects an existing entry, which is prefilled and
 * replaced on confirm; without it a new entry is appended. Confirm validates the input, writes the
 * list and pops back to the previous fragment.
 */
package com.welranex.nques.question.meet.create.childeditor.member;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.hjq.toast.ToastUtils;
import com.welranex.core.inputmethod.InputMethodUtils;
import com.welranex.core.utils.RegexUtils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;

public class MemberEditorInviteFragment extends BaseSSFragment {

    private MemberEditorViewModel mViewModel;
    private EditText mEtName;
    private EditText mEtEmail;
    private EditText mEtAbout;
    /**
     * -1 means add; otherwise an index into the ViewModel's invite list, set from the "position"
     * argument in onAttach.
     */
    private int mEditPosition = -1;

    public static MemberEditorInviteFragment newInstance() {
        return new MemberEditorInviteFragment();
    }

    /**
     * Used to edit the invited user at this index.
     */
    public static MemberEditorInviteFragment newInstance(int position) {
        MemberEditorInviteFragment fragment = new MemberEditorInviteFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            mEditPosition = args.getInt("position", -1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 这种获取viewModel的方式，viewModel与宿主activity绑定在一起了
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(
                requireActivity(), // 将activity作为owner
                new ViewModelProvider.NewInstanceFactory()
        ).get(MemberEditorViewModel.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_fragment_member_editor_invite;
    }

    @Override
    public void initView() {
        mEtName = getView().findViewById(R.id.et_name);
        mEtEmail = getView().findViewById(R.id.et_email);
        mEtAbout = getView().findViewById(R.id.et_about);
        // Prefills the form only when editing an existing invited user.
        if (mEditPosition >= 0) {
            if (mViewModel.getInviteUsers().get(mEditPosition) != null) {
                CreateAttendeeDto dto = mViewModel.getInviteUsers().get(mEditPosition);
                mEtName.setText(dto.getName());
                mEtEmail.setText(dto.getEmail());
                mEtAbout.setText(dto.getIntroduction());
            }
        }
    }

    @Override
    public void initListener() {
        // Takes over the activity's shared confirm button while this form is shown.
        getActivity().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name of only spaces is rejected, but a valid name is stored untrimmed. The
                // email is optional and only checked when something was typed.
                if (mEtName.getText().toString().trim().length() == 0) {
                    ToastUtils.show(getText(R.string.input_empty_name));
                    return;
                }
                if (mEtEmail.getText().toString().length() > 0 && !RegexUtils.checkEmail(mEtEmail.getText().toString())) {
                    ToastUtils.show(getText(R.string.email_invalid));
                    return;
                }
                // A fresh object replaces the old entry, and an empty email is stored as an empty
                // string rather than null.
                CreateAttendeeDto attendee = new CreateAttendeeDto();
                attendee.setName(mEtName.getText().toString());
                attendee.setEmail(mEtEmail.getText().toString());
                attendee.setIntroduction(mEtAbout.getText().toString());
                if (mEditPosition >= 0) {
                    // An edit position holding null is not replaced; the new attendee is appended
                    // instead.
                    if (mViewModel.getInviteUsers().get(mEditPosition) != null) {
                        mViewModel.getInviteUsers().set(mEditPosition, attendee);
                    } else {
                        mViewModel.addInviteUser(attendee);
                    }
                } else {
                    mViewModel.addInviteUser(attendee);
                }
                // Returns to the previous fragment; the listener is then cleared so this form's
                // handler cannot run again.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().findViewById(R.id.tv_confirm).setOnClickListener(null);
            }
        });

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Opens the keyboard on the name field each time the form becomes visible.
        InputMethodUtils.openSoftKeyboard(requireContext(), mEtName);
    }
}
