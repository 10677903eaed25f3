/*
 * Password step of login, hosted in LoginActivity's frag_container. It receives a LoginEvent only
 * between onStart and onStop, then reads the password and hands the account and password to
 * RealLoginPresenter. The presenter reports back through the View callbacks. Loading state drives
 * the activity's btn_next, errors appear in the hint under the field, and success is forwarded to
 * LoginActivity.loginSuccess. A text watcher keeps btn_next enabled only while the password is
 * non-empty.
 */
package com.welranex.nques.user.login.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.core.inputmethod.InputMethodUtils;
import com.welranex.nques.user.EyeController;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSFragment;
import com.welranex.nques.user.login.LoginActivity;
import com.welranex.nques.user.login.LoginEvent;
import com.welranex.widget.button.WelranexButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RealLoginFragment extends AbstractSSSFragment<RealLoginContract.Presenter> implements RealLoginContract.View {

    private EditText mEtPassword;
    private ImageView mIvSeePassword;
    private EyeController mEyeController;
    private View mLineUnderPassword;
    private TextView mTvPasswordErrorHint;

    private TextWatcher mPasswordTextWatcher;

    /**
     * Binds a RealLoginPresenter that calls back into this same fragment as its View.
     */
    public static RealLoginFragment newInstance() {
        RealLoginFragment fragment = new RealLoginFragment();
        fragment.bindPresenter(new RealLoginPresenter(fragment));
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs mEtPassword and mIvSeePassword, so it must run after bindView has found them.
        mEyeController = new EyeController(mEtPassword, mIvSeePassword);
        mEyeController.init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_fragment_login;
    }

    @Override
    public void bindView() {
        mEtPassword = findView(R.id.et_password);
        mIvSeePassword = findView(R.id.iv_see_password);
        mLineUnderPassword = findView(R.id.line_under_password);
        mTvPasswordErrorHint = findView(R.id.tv_password_error_hint);
    }

    @Override
    public void setListener() {}

    @Override
    public void onClick(View v) {}

    @Override
    public void showFormErrorHint(EditText editText, String errHint) {
        // Only the password field has hint views; an error for any other EditText is ignored.
        if (editText.getId() == R.id.et_password) {
            mLineUnderPassword.setBackgroundColor(getColor(R.color.user_error_under_line_color));
            mTvPasswordErrorHint.setTextColor(getColor(R.color.common_theme_color));
            mTvPasswordErrorHint.setVisibility(View.VISIBLE);
            mTvPasswordErrorHint.setText(errHint);
        }
    }

    @Override
    public void hideFormErrorHint(EditText editText) {
    }

    @Override
    public void startLoading() {
        Activity activity = getActivity();
        if (activity != null) {
            // btn_next lives in the activity layout, not the fragment's, so it is looked up
            // through the host; nothing happens while the fragment is detached.
            WelranexButton btnNext = activity.findViewById(R.id.btn_next);
            btnNext.startLoading();
        }
    }

    @Override
    public void stopLoading() {
        Activity activity = getActivity();
        if (activity != null) {
            WelranexButton btnNext = activity.findViewById(R.id.btn_next);
            btnNext.stopLoading();
        }
    }

    @Override
    public void loginSuccess() {
        ((LoginActivity) requireActivity()).loginSuccess();
    }

    @Override
    public void loginFailure() {

    }

    /**
     * The password is read at the moment the event arrives, while the account comes from the event
     * because LoginActivity holds it.
     */
    private void login(String account) {
        mEyeController.openEye();
        String password = mEtPassword.getText().toString();

        mPresenter.login(account, password);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent loginEvent) {
        // The keyboard is hidden before the request starts.
        hideSoftInput(requireActivity());
        login(loginEvent.account);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events posted while the fragment is stopped are not
        // delivered here and it is never registered twice.
        EventBus.getDefault().register(this);
        // A new watcher is added on each start and removed on each stop, so only one is attached
        // at a time.
        mPasswordTextWatcher = bindTextWatcher(mEtPassword);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (null != mPasswordTextWatcher) {
            mEtPassword.removeTextChangedListener(mPasswordTextWatcher);
        }
    }

    private TextWatcher bindTextWatcher(EditText editText) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Update form hint if form input error found
                if (editText.getId() == R.id.et_password && mTvPasswordErrorHint.getVisibility() == View.VISIBLE) {
                    mPresenter.checkFormInput(editText, editable.toString());
                }
                //按钮是否可以点击，通过监听密码框的输入判断
                if (editable.length() == 0) {
                    getActivity().findViewById(R.id.btn_next).setEnabled(false);
                } else {
                    getActivity().findViewById(R.id.btn_next).setEnabled(true);
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
        return textWatcher;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Waits 500 ms before opening the keyboard on the password field.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.openSoftKeyboard(getActivity(), mEtPassword);
            }
        }, 500);
    }
}
