/*
 * Email entry step of the access flow: the user types an address, and an EmailEvent posted on
 * EventBus acts as the next-button press. That press hides the keyboard, validates the address
 * through the presenter and, if it passes, asks whether the account is registered, using empty
 * phone and region codes. The EventBus registration and the text watcher last from onStart to
 * onStop. The visibility callbacks track page entry and exit, open the keyboard on entry, and
 * clear the field on exit.
 */
package com.welranex.nques.user.entry.fragment.email;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welranex.burypoint.BuryPoint;
import com.welranex.core.inputmethod.InputMethodUtils;
import com.welranex.nques.user.R;
import com.welranex.nques.user.entry.event.EmailEvent;
import com.welranex.nques.user.entry.fragment.AbstractSubAccessFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmailAccessFragment extends AbstractSubAccessFragment<EmailAccessContract.Presenter> implements EmailAccessContract.View {
    private EditText mEtEmail;
    private View mLineUnderEmail;
    private TextView mTvEmailErrorHint;
    private TextWatcher mEmailTextWatcher;

    /**
     * Use this factory rather than the constructor, so the fragment is bound to its
     * EmailAccessPresenter.
     */
    public static EmailAccessFragment newInstance() {
        EmailAccessFragment fragment = new EmailAccessFragment();
        fragment.bindPresenter(new EmailAccessPresenter(fragment));
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_fragment_email_access;
    }

    @Override
    public void bindView() {
        mEtEmail = findView(R.id.et_email);
        mLineUnderEmail = findView(R.id.line_under_email);
        mTvEmailErrorHint = findView(R.id.tv_email_error_hint);
    }

    @Override
    public void setListener() {

    }



    @Override
    public void showFormErrorHint(EditText editText, String hint) {
        // Only the email field is handled; hints for any other EditText are ignored.
        if (editText.getId() == R.id.et_email) {
            mLineUnderEmail.setBackgroundColor(getColor(R.color.user_error_under_line_color));
            mTvEmailErrorHint.setVisibility(View.VISIBLE);
            mTvEmailErrorHint.setText(hint);
        }
    }

    @Override
    public void hideFormErrorHint(EditText editText) {
        if (editText.getId() == R.id.et_email) {
            mLineUnderEmail.setBackgroundColor(getColor(R.color.ui_component_normal_line_color));
            mTvEmailErrorHint.setVisibility(View.GONE);
            mTvEmailErrorHint.setText("");
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 完成输入验证后，点击下一步逻辑处理
     *
     */
    private void onClickNextButton(){
        boolean verifyPass = true;
        String emailAccount = mEtEmail.getText().toString();
        // The non-short-circuit & makes checkFormInput run, and so update the error hint, even if
        // verifyPass were already false.
        verifyPass = mPresenter.checkFormInput(mEtEmail, emailAccount) & verifyPass;

        // 输入正确才可以操作下一步
        if(verifyPass){
            mPresenter.isAccountHasRegister(emailAccount, "", "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmailEvent event){
        hideSoftInput(requireActivity());
        onClickNextButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, which unregisters this fragment and removes this watcher, so
        // repeated start and stop cycles do not stack watchers on the field.
        EventBus.getDefault().register(this);
        mEmailTextWatcher =  bindTextWatcher(mEtEmail);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if(mEmailTextWatcher != null){
            mEtEmail.removeTextChangedListener(mEmailTextWatcher);
        }
    }

    @Override
    public void onVisible() {
        BuryPoint.trackEnterPage(EmailAccessFragment.class.getName());
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.openSoftKeyboard(getActivity(), mEtEmail);
            }
        }, 500);
    }

    @Override
    public void onHidden() {
        BuryPoint.trackExitPage(EmailAccessFragment.class.getName());
        // Clearing the text fires the watcher if it is still attached, and an empty field disables
        // btn_next.
        mEtEmail.setText("");
    }

    private TextWatcher bindTextWatcher(final EditText editText) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getId() == R.id.et_email) {
                    // Input is re-validated while typing only once an error hint is showing. This
                    // way the hint clears as soon as the input becomes valid, but no error appears
                    // before the first next press.
                    if (mTvEmailErrorHint.getVisibility() == View.VISIBLE) {
                        mPresenter.checkFormInput(editText, s.toString());
                    }
                }

                // btn_next is enabled exactly when the field is non-empty; validity is not checked
                // here.
                if(s.length() == 0) {
                    getActivity().findViewById(R.id.btn_next).setEnabled(false);
                }else {
                    getActivity().findViewById(R.id.btn_next).setEnabled(true);
                }
            }
        };
        editText.addTextChangedListener(textWatcher);

        return textWatcher;
    }
}
