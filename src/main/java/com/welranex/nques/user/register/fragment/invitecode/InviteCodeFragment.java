/*
 * Invite-code page of registration. A tap on next arrives as an InviteCodeEvent while the page is
 * started. The fragment hides the keyboard, lets the presenter check that the field is not empty,
 * and then asks it to verify the code. Verification drives the shared next button's loading state
 * and, on success, moves the host activity to the register page. A text watcher keeps next enabled
 * only while the field has text and re-checks the field while an error is shown.
 */
package com.welranex.nques.user.register.fragment.invitecode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welranex.core.inputmethod.InputMethodUtils;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSFragment;
import com.welranex.nques.user.register.RegisterActivity;
import com.welranex.nques.user.register.event.InviteCodeEvent;
import com.welranex.widget.button.WelranexButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 工程模块描述: 填写邀请码页面
 */
public class InviteCodeFragment extends AbstractSSSFragment<InviteCodeContract.Presenter> implements InviteCodeContract.View  {

    private TextWatcher mInviteCodeTextWatcher;
    private TextView mTvInviteCodeErrorHint;
    private EditText mEtInviteCode;
    private View mLineInviteCode;
    private String mAccount;
    private String mExtra;
    private int mType;

    /**
     * Arguments carry the registration data; the presenter is bound here for fresh instances and
     * in onAttach for restored ones.
     */
    public static InviteCodeFragment newInstance(String account, String extra, int type) {
        InviteCodeFragment fragment = new InviteCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putString("extra", extra);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        fragment.bindPresenter(new InviteCodePresenter(fragment));
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment that the system restored was not made by newInstance.
        if (mPresenter == null)
            bindPresenter(new InviteCodePresenter(this));
        // getArguments must be non-null, which holds when newInstance created the fragment or the
        // system restored it with its arguments.
        mAccount = getArguments().getString("account");
        mExtra = getArguments().getString("extra");
        mType = getArguments().getInt("type");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public int getLayoutId() {
        return R.layout.user_fragment_invite_code;
    }

    @Override
    public void bindView() {
        mEtInviteCode = findView(R.id.et_invite_code);
        mLineInviteCode = findView(R.id.line_invite_code);
        mTvInviteCodeErrorHint = findView(R.id.tv_invite_code_error_hint);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 显示邀请码错误提示
     * @param editText
     * @param hint
     */
    @Override
    public void showFormErrorHint(EditText editText, String hint) {
        if (editText.getId() == R.id.et_invite_code) {
            mLineInviteCode.setBackgroundColor(getColor(R.color.user_error_under_line_color));
            mTvInviteCodeErrorHint.setVisibility(View.VISIBLE);
            mTvInviteCodeErrorHint.setText(hint);
        }
    }

    /**
     * 隐藏邀请码错误提示
     * @param editText
     */
    @Override
    public void hideFormErrorHint(EditText editText) {
        if (editText.getId() == R.id.et_invite_code) {
            mLineInviteCode.setBackgroundColor(getColor(R.color.ui_component_normal_line_color));
            mTvInviteCodeErrorHint.setVisibility(View.GONE);
            mTvInviteCodeErrorHint.setText("");
        }
    }

    /**
     * 校验邀请码逻辑
     */
    private void verifyInviteCode() {
        boolean isFormPass = true;
        String inviteCode = mEtInviteCode.getText().toString();
        // With a single check the &= just takes its result, so the request is sent only when the
        // field is non-empty.
        isFormPass &= mPresenter.checkFormInput(mEtInviteCode, inviteCode);
        if (isFormPass) {
            mPresenter.verifyInviteCode(mExtra, mAccount, inviteCode);
        }
    }

    @Override
    public void verifyInviteCodeSuccess() {
        stopLoading();
        ((RegisterActivity) requireActivity()).goVerifyCode();
    }

    @Override
    public void verifyInviteCodeFailure(Throwable throwable) {
        // On failure only the loading state ends, and the user stays on this page.
        stopLoading();
    }

    /**
     * Delivered on the main thread because the handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InviteCodeEvent event) {
        hideSoftInput(requireActivity());
        verifyInviteCode();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop. A page hidden by goVerifyCode stays started,
        // so RegisterActivity's index check keeps it from acting on taps meant for the register
        // page.
        EventBus.getDefault().register(this);
        // A new watcher is added on each start and removed on stop, so only one is attached at a
        // time.
        mInviteCodeTextWatcher = bindTextWatcher(mEtInviteCode);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (mInviteCodeTextWatcher != null) {
            mEtInviteCode.removeTextChangedListener(mInviteCodeTextWatcher);
        }
    }

    /**
     * 表单输入框监听器
     * @param editText
     * @return
     */
    private TextWatcher bindTextWatcher(final EditText editText) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editText.getId() == R.id.et_invite_code) {
                    // Re-validates only while an error is visible, so the hint clears as soon as
                    // text is typed without flagging an untouched field.
                    if (mTvInviteCodeErrorHint.getVisibility() == View.VISIBLE) {
                        mPresenter.checkFormInput(editText, editable.toString());
                    }
                }
                // Next is enabled only when the field has text; an empty field disables it.
                if (editable.length()==0){
                    getActivity().findViewById(R.id.btn_next).setEnabled(false);
                }else {
                    getActivity().findViewById(R.id.btn_next).setEnabled(true);
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
        return textWatcher;
    }

    @Override
    public void startLoading() {
        Activity activity = getActivity();
        if (activity != null) {
            ((WelranexButton) activity.findViewById(R.id.btn_next)).startLoading();
        }
    }

    @Override
    public void stopLoading() {
        Activity activity = getActivity();
        if (activity != null) {
            ((WelranexButton) activity.findViewById(R.id.btn_next)).stopLoading();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        WelranexButton btn = getActivity().findViewById(R.id.btn_next);
        // When the page is shown again, e.g. after going back from the register page, the next
        // button is reset from this field's content.
        if(!hidden && mEtInviteCode!=null && btn!=null) {
            if (mEtInviteCode.length()==0){
                getActivity().findViewById(R.id.btn_next).setEnabled(false);
            }else {
                getActivity().findViewById(R.id.btn_next).setEnabled(true);
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Opens the keyboard 500 ms later through the decor view, then sets and shows the shared
        // title.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.openSoftKeyboard(getActivity(), mEtInviteCode);
            }
        }, 500);
        ((TextView)getActivity().findViewById(R.id.tv_title)).setText(getString(R.string.invitation_code));
        ((TextView)getActivity().findViewById(R.id.tv_title)).setVisibility(View.VISIBLE);
    }
}
