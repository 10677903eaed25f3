/*
 * Registration screen that shows where a verification code was sent, asks for that code plus a new
 * password, and hands the work to a RegisterPresenter through RegisterContract. Once the activity
 * is created it fills in the contact line and requests a code at once; a successful request starts
 * the presenter's countdown, which then drives the resend button through refreshByCountDown. Text
 * watchers added in onStart and removed in onStop recheck the fields and enable or disable the
 * host activity's btn_next. A RegisterEvent received between onStart and onStop starts
 * registration, and the presenter's result closes the host activity with RESULT_OK or
 * RESULT_CANCELED.
 */
package com.welranex.nques.user.register.fragment.regist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.burypoint.BuryPoint;
import com.welranex.core.inputmethod.InputMethodUtils;
import com.welranex.nques.user.EyeController;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSFragment;
import com.welranex.nques.user.entry.AccessActivity;
import com.welranex.nques.user.register.event.RegisterEvent;
import com.welranex.nques.user.utils.PhoneInputUtils;
import com.welranex.widget.button.WelranexButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterFragment extends AbstractSSSFragment<RegisterContract.Presenter> implements RegisterContract.View {

    private String mAccount; //phone / Email
    private String mExtra;
    /**
     * 0 means phone and 1 means email; any other value makes onActivityCreated throw.
     */
    private int mType;

    /**
     * 文本
     */
    private TextView mTvContact;

    /**
     * 验证码输入框
     */
    private TextView mBtnResend;
    private EditText mEtVerifyCode;
    private View mLineVerifyCode;
    private TextView mTvVerifyCodeErrorHint;

    /**
     * 密码输入框
     */
    private EditText mEtPassword;
    private ImageView mIvSeePassword;
    private View mLinePassword;
    private TextView mTvPasswordErrorHint;

    private View contact;

    /**
     * 密码可见性控制
     */
    private EyeController mEyeController;

    /**
     * Kept so that onStop can remove exactly the watcher that onStart added.
     */
    private TextWatcher mCodeTextWatcher;

    private TextWatcher mPasswordTextWatcher;

    /**
     * The arguments bundle outlives recreation of the fragment, but the presenter bound here does
     * not, which is why onAttach binds a new one when needed.
     */
    public static RegisterFragment newInstance(String account,String extra, int type) {
       RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString("account", account);
        args.putString("extra", extra);
        args.putInt("type", type);
        fragment.setArguments(args);
        fragment.bindPresenter(new RegisterPresenter(fragment));
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment that the system restored was not made by newInstance.
        if (mPresenter == null)
            bindPresenter(new RegisterPresenter(this));

        // These are read here so that they are set before onActivityCreated formats the contact
        // line with them.
        mAccount = getArguments().getString("account");
        mExtra = getArguments().getString("extra");
        mType = getArguments().getInt("type");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 0: phone, 1: email
        if (mType == 0) {
            // For a phone, mExtra is printed after a plus sign, ahead of the formatted number,
            // separated by a space.
            mTvContact.setText("+" + mExtra + " " + PhoneInputUtils.formatText(mAccount));
            ((TextView)findView(R.id.tv_normal_hint)).setText(getString(R.string.send_verification_code_to_phone));
        } else if (mType == 1) {
            mTvContact.setText(mAccount);
            ((TextView)findView(R.id.tv_normal_hint)).setText(getString(R.string.send_verification_code_to_email));
        } else {
            throw new RuntimeException("Login params error!");
        }
        mEyeController = new EyeController(mEtPassword, mIvSeePassword);
        mEyeController.init();
        // btn_next belongs to the host activity and stays disabled until the text watchers find
        // both fields filled and valid.
        getActivity().findViewById(R.id.btn_next).setEnabled(false);

        // Goes through the click listener set in setListener into onClick, so a code is requested
        // as soon as the screen opens, by the same path a tap on resend takes.
        mBtnResend.performClick();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_frgment_register;
    }

    @Override
    public void bindView() {
        mTvContact = findView(R.id.tv_contact);

        mIvSeePassword = findView(R.id.iv_see_password);
        mBtnResend = findView(R.id.btn_resend);
        mEtVerifyCode = findView(R.id.et_code);
        mLineVerifyCode = findView(R.id.line_code);
        mTvVerifyCodeErrorHint = findView(R.id.tv_code_error_hint);
        mEtPassword = findView(R.id.et_password);
        mLinePassword = findView(R.id.line_password);
        mTvPasswordErrorHint = findView(R.id.tv_password_error_hint);
        contact = findView(R.id.contact_container);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.btn_resend);
    }

    @Override
    public void onClick(View v) {
        //重新发送验证码
        if (v.getId() == R.id.btn_resend) {
            // The account is passed as a plain value; registration later combines it with mExtra.
            mPresenter.obtainVerifyCode(mAccount, false);
        }
    }

    /**
     * Only the code and password fields have hint views; for any other field nothing changes.
     */
    @Override
    public void showFormErrorHint(EditText editText, String message) {
        if (editText.getId() == R.id.et_code) {
            mLineVerifyCode.setBackgroundColor(getColor(R.color.user_error_under_line_color));
            mTvVerifyCodeErrorHint.setTextColor(getColor(R.color.user_error_text_color));
            mTvVerifyCodeErrorHint.setVisibility(View.VISIBLE);
            mTvVerifyCodeErrorHint.setText(message);
        } else if (editText.getId() == R.id.et_password) {
            mLinePassword.setBackgroundColor(getColor(R.color.user_error_under_line_color));
            mTvPasswordErrorHint.setTextColor(getColor(R.color.user_error_text_color));
            mTvPasswordErrorHint.setVisibility(View.VISIBLE);
            mTvPasswordErrorHint.setText(message);
        }
    }

    @Override
    public void hideFormErrorHint(EditText editText) {
        if (editText.getId() == R.id.et_code) {
            mLineVerifyCode.setBackgroundColor(getColor(R.color.ui_component_normal_line_color));
            mTvVerifyCodeErrorHint.setVisibility(View.GONE);
            mTvVerifyCodeErrorHint.setText("");
        } else if (editText.getId() == R.id.et_password) {
            mLinePassword.setBackgroundColor(getColor(R.color.ui_component_normal_line_color));
            mTvPasswordErrorHint.setVisibility(View.GONE);
            mTvPasswordErrorHint.setText("");
        }
    }

    @Override
    public void obtainVerifyCodeSuccess() {
        // The countdown starts only after the server accepts the request, so a failed request
        // leaves the resend button usable.
        mPresenter.startCountDown();
    }

    /**
     * 判断表单内容是否正确
     *
     * @return 是否正确
     */
    private boolean isFormContentCorrect() {
        String verifyCode = mEtVerifyCode.getText().toString();
        String password = mEtPassword.getText().toString();

        // The &= form evaluates both checks even when the first one fails, so both fields show
        // their error hints at the same time.
        boolean isOk = true;
        isOk &= mPresenter.checkFormInput(mEtVerifyCode, verifyCode);
        isOk &= mPresenter.checkFormInput(mEtPassword, password);
        return isOk;
    }

    private void register(){
        if (isFormContentCorrect()) {
            mEyeController.openEye();
                String verifyCode = mEtVerifyCode.getText().toString();

                String password = mEtPassword.getText().toString();
                // The account sent to the server is built by AccessActivity.getAccount from both
                // mAccount and mExtra, not from mAccount alone.
                mPresenter.register(AccessActivity.getAccount(mAccount, mExtra), password, verifyCode);

        }
    }

    @Override
    public void loginSuccess() {
        requireActivity().setResult(Activity.RESULT_OK);
        requireActivity().finish();
    }

    @Override
    public void loginFailure() {
        requireActivity().setResult(Activity.RESULT_CANCELED);
        requireActivity().finish();
    }

    /**
     * Delivered on the main thread, and only while registered, that is between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RegisterEvent event) {

        hideSoftInput(requireActivity());
        register();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // Watchers are added on each start and removed on each stop, so repeated start and stop
        // cycles never leave two watchers on one field.
        mCodeTextWatcher = bindTextWatcher(mEtVerifyCode);
        mPasswordTextWatcher = bindTextWatcher(mEtPassword);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (mCodeTextWatcher != null) {
            mEtVerifyCode.removeTextChangedListener(mCodeTextWatcher);
        }
        if (mPasswordTextWatcher != null) {
            mEtPassword.removeTextChangedListener(mPasswordTextWatcher);
        }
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
                //输入验证码的情况下，判断验证码是否合法
                if (editText.getId() == R.id.et_code && mTvVerifyCodeErrorHint.getVisibility() == View.VISIBLE) {
                    mPresenter.checkFormInput(editText, s.toString());
                } else if (editText.getId() == R.id.et_password) {
                    mPresenter.checkFormInput(editText, s.toString());
                }
                // Empty fields disable the button without a full check; otherwise
                // isFormContentCorrect validates both fields, which also refreshes both error
                // hints, and its result sets the button.
                if(mEtPassword.length() == 0 || mEtVerifyCode.length() == 0) {
                    getActivity().findViewById(R.id.btn_next).setEnabled(false);
                } else {
                    if (isFormContentCorrect()) {
                        getActivity().findViewById(R.id.btn_next).setEnabled(true);
                    } else {
                        getActivity().findViewById(R.id.btn_next).setEnabled(false);
                    }
                }
                // An empty password overrides the text and colour that checkFormInput just set,
                // showing the neutral password rules instead; the hint's visibility is left as it
                // was.
                if (mEtPassword.length() == 0) {
                    mLinePassword.setBackgroundColor(getColor(R.color.ui_component_normal_line_color));
                    mTvPasswordErrorHint.setText(getString(R.string.password_security_rules));
                    mTvPasswordErrorHint.setTextColor(getColor(R.color.common_text_support_color));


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
    public void refreshByCountDown(int seconds) {
        // Receives the seconds left, which are formatted into the resend label while the button is
        // greyed out and cannot be clicked.
        mBtnResend.setText(getString(R.string.resend_with_count_down, seconds));
        mBtnResend.setEnabled(false);
        mBtnResend.setClickable(false);
        mBtnResend.setTextColor(0xFFB9C7D0);
    }

    @Override
    public void refreshByCountDownFinish() {
        // Restores the resend button so the user can ask for another code.
        mBtnResend.setText(getString(R.string.resend));
        mBtnResend.setEnabled(true);
        mBtnResend.setClickable(true);
        mBtnResend.setTextColor(getColor(R.color.common_theme_color));
    }

    @Override
    public void onVisible() {
        super.onVisible();
        BuryPoint.trackEnterPage(RegisterFragment.class.getName());
        // Posted with a 500 ms delay on the decor view rather than run at once, so the keyboard
        // opens after the page has become visible.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.openSoftKeyboard(getActivity(), mEtVerifyCode);
            }
        }, 500);
        ((TextView)getActivity().findViewById(R.id.tv_title)).setText(getString(R.string.register));
        ((TextView)getActivity().findViewById(R.id.tv_title)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onHidden() {
        BuryPoint.trackExitPage(RegisterFragment.class.getName());
    }
}
