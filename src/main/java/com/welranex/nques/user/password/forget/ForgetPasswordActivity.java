/*
 * Drives the forgot-password screen. It takes the login type, account and extra info from go,
 * shows where the code goes, requests a code at once, and then lets the user enter that code with
 * a new password. Input checks, code requests, the countdown and the reset call go to
 * ForgetPasswordPresenter. The View callbacks implemented here toggle the error hints, the loading
 * button and the resend button. Text watchers live from onStart to onStop and re-validate on each
 * edit to enable the next button, and the screen finishes with RESULT_OK or RESULT_CANCELED for
 * the activity that launched it.
 */
package com.welranex.nques.user.password.forget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.burypoint.BuryPoint;
import com.welranex.core.inputmethod.InputMethodUtils;
import com.welranex.nques.user.EyeController;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSActivity;
import com.welranex.nques.user.entry.AccessActivity;
import com.welranex.nques.user.utils.PhoneInputUtils;
import com.welranex.widget.button.WelranexButton;

/**
 *
 * 忘记密码功能类
 */
public class ForgetPasswordActivity extends AbstractSSSActivity<ForgetPasswordContract.Presenter> implements ForgetPasswordContract.View {

    /**
     * Extra keys shared by go and onCreate; both sides must use these same constants, or onCreate
     * reads the defaults and throws.
     */
    private static final String INTENT_KEY_LOGIN_TYPE = "INTENT_KEY_LOGIN_TYPE";
    private static final String INTENT_KEY_LOGIN_ACCOUNT = "INTENT_KEY_LOGIN_ACCOUNT";
    private static final String INTENT_KEY_LOGIN_EXTRA_INFO = "INTENT_KEY_LOGIN_EXTRA_INFO";
    /**
     * 0 means a phone account and 1 an email account; any other value, including the -1 default
     * when the extra is missing, makes onCreate throw.
     */
    private int mLoginType;
    private String mAccount;

    /**
     * For phone accounts this is shown after a plus sign in front of the number. It is always
     * passed together with mAccount to AccessActivity.getAccount, both when a code is requested
     * and when the password is reset.
     */
    private String mExtraInfo;

    private TextView mTvContact;
    private ImageView mIvSeePassword;
    private TextView mBtnResend;
    private EditText mEtVerifyCode;
    private View mLineVerifyCode;
    private TextView mTvVerifyCodeErrorHint;
    private EditText mEtPassword;
    private View mLinePassword;
    private TextView mTvPasswordErrorHint;

    private EyeController mEyeController;
    /**
     * Kept so that onStop removes exactly the watchers that onStart added.
     */
    private TextWatcher mCodeTextWatcher;
    private TextWatcher mPasswordTextWatcher;

    /**
     * Last focused EditText seen by isShouldHideInput. It stays null until a touch lands while an
     * EditText has focus, and dispatchTouchEvent uses it to clear that focus once the keyboard is
     * hidden.
     */
    EditText editText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views used below are not bound in this method, so this method expects them to be
        // ready once super.onCreate returns; otherwise setText would throw NullPointerException.
        super.onCreate(savedInstanceState);

        // The presenter must be bound before the resend click further down, because that click
        // calls mPresenter.
        bindPresenter(new ForgetPasswordPresenter(this));

        Intent intent = getIntent();
        mLoginType = intent.getIntExtra(INTENT_KEY_LOGIN_TYPE, -1);
        mAccount = intent.getStringExtra(INTENT_KEY_LOGIN_ACCOUNT);
        mExtraInfo = intent.getStringExtra(INTENT_KEY_LOGIN_EXTRA_INFO);
        // 0: 手机号登录, 1: 邮箱登录
        if (mLoginType == 0) {
            // Example: extra info "44" shows as "+44 " followed by the account as formatted by
            // PhoneInputUtils.
            mTvContact.setText("+" + mExtraInfo + " " + PhoneInputUtils.formatText(mAccount));
            ((TextView) findView(R.id.tv_normal_hint)).setText(getString(R.string.send_verification_code_to_phone));
        } else if (mLoginType == 1) {
            mTvContact.setText(mAccount);
            ((TextView) findView(R.id.tv_normal_hint)).setText(getString(R.string.send_verification_code_to_email));
        } else {
            // Fails fast, because without a known type the screen cannot say where the code was
            // sent.
            throw new RuntimeException("Login params error!");
        }

        mEyeController = new EyeController(mEtPassword, mIvSeePassword);
        mEyeController.init();

        // Requests the first code at once through the same onClick path as the resend button,
        // provided setListener has already registered that button.
        mBtnResend.performClick();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_forget_password;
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
    }

    @Override
    public void setListener() {
        // Both buttons route to onClick, which tells them apart by view id.
        setOnClickEvent(R.id.btn_resend);
        setOnClickEvent(R.id.btn_next);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_resend) {
            mPresenter.obtainVerifyCode(AccessActivity.getAccount(mAccount, mExtraInfo), false);
        } else if (v.getId() == R.id.btn_next) {
            submit();
        }
    }

    /**
     * The field is chosen by view id, so any EditText other than the code and password fields is
     * ignored. For a matched field the underline and hint take the error colours and the message
     * becomes visible.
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
        // Reverses showFormErrorHint for the given field: the underline returns to the normal
        // colour and the hint is hidden and emptied.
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

    /**
     * Uses &= instead of && so that both fields are always checked. With an empty code and a bad
     * password, both checkFormInput calls still run, so both fields can report their hints in one
     * pass.
     */
    private boolean isFormContentCorrect() {
        boolean ret;
        String code = mEtVerifyCode.getText().toString();
        String pwd = mEtPassword.getText().toString();

        ret = mPresenter.checkFormInput(mEtVerifyCode, code);
        ret &= mPresenter.checkFormInput(mEtPassword, pwd);

        return ret;
    }

    /**
     * The fields are read again only after validation passes, and the combined account, new
     * password and code go to the presenter; nothing is sent while any check fails.
     */
    private void submit() {
        if (isFormContentCorrect()) {
            mEyeController.openEye();
            String code = mEtVerifyCode.getText().toString();
            String pwd = mEtPassword.getText().toString();
            mPresenter.findAndSetPassword(AccessActivity.getAccount(mAccount, mExtraInfo), pwd, code);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Watchers are attached here and detached in onStop, so returning to the screen does not
        // stack a second copy on each field.
        mCodeTextWatcher = bindTextWatcher(mEtVerifyCode);
        mPasswordTextWatcher = bindTextWatcher(mEtPassword);
    }

    @Override
    public void onStop() {
        super.onStop();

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
                // While typing, the code field is re-checked only once its error hint is already
                // visible, whereas the password is re-checked on every edit.
                if (editText.getId() == R.id.et_code
                        && mTvVerifyCodeErrorHint.getVisibility() == View.VISIBLE) {
                    mPresenter.checkFormInput(editText, s.toString());
                } else if (editText.getId() == R.id.et_password) {
                    mPresenter.checkFormInput(editText, s.toString());
                }
                // The next button needs both fields non-empty. With both filled,
                // isFormContentCorrect runs checkFormInput on both fields, so the code field is
                // checked here even when no hint is visible.
                if (mEtPassword.length() == 0 || mEtVerifyCode.length() == 0) {
                    findViewById(R.id.btn_next).setEnabled(false);
                } else {
                    if (isFormContentCorrect()) {
                        findViewById(R.id.btn_next).setEnabled(true);
                    } else {
                        findViewById(R.id.btn_next).setEnabled(false);
                    }
                }
                // An emptied password field loses its error underline and shows the password rules
                // in the support colour as a neutral hint; the hint's visibility is left
                // unchanged.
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
        ((WelranexButton)findViewById(R.id.btn_next)).startLoading();
    }

    @Override
    public void stopLoading() {
        ((WelranexButton)findViewById(R.id.btn_next)).stopLoading();
    }

    @Override
    public void refreshByCountDown(int countDownSeconds) {
        // Shows the remaining seconds through the resend_with_count_down string; for example, 30
        // fills that template with 30. The button stays locked, with a fixed ARGB text colour,
        // until refreshByCountDownFinish.
        mBtnResend.setText(getString(R.string.resend_with_count_down, countDownSeconds));
        mBtnResend.setEnabled(false);
        mBtnResend.setClickable(false);
        mBtnResend.setTextColor(0xFFB9C7D0);
    }

    @Override
    public void refreshByCountDownFinish() {
        mBtnResend.setText(getString(R.string.resend));
        mBtnResend.setEnabled(true);
        mBtnResend.setClickable(true);
        mBtnResend.setTextColor(getColor(R.color.common_theme_color));
    }

    @Override
    public void obtainVerifyCodeSuccess() {
        // The countdown starts only after a code request is reported as successful, so a failed
        // request leaves the resend button usable.
        mPresenter.startCountDown();
    }

    @Override
    public void loginSuccess() {
        // Both outcomes finish the screen, and the caller tells them apart by the result code
        // delivered for the requestCode passed to go.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void loginFailure() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * loginType must be 0 or 1. extraInfo is displayed only for phone accounts but is always
     * passed along with the account.
     */
    public static void go(
            Activity activity,
            int requestCode,
            int loginType,
            String account,
            String extraInfo) {
        Intent intent = new Intent(activity, ForgetPasswordActivity.class);
        intent.putExtra(INTENT_KEY_LOGIN_TYPE, loginType);
        intent.putExtra(INTENT_KEY_LOGIN_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_LOGIN_EXTRA_INFO, extraInfo);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with trackExitPage in onPause, so each visit is recorded as an entry and an exit.
        BuryPoint.trackEnterPage(ForgetPasswordActivity.class.getName());
        // The keyboard is opened on the code field through the decor view's message queue after
        // 500 ms, rather than directly inside onResume.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.openSoftKeyboard(ForgetPasswordActivity.this, mEtVerifyCode);
            }
        }, 500L);

    }

    @Override
    protected void onPause() {
        super.onPause();
        BuryPoint.trackExitPage(ForgetPasswordActivity.class.getName());
    }

    /**
     * 点击其他位置键盘会掉落
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN can hide the keyboard, and it still goes through
        // super.dispatchTouchEvent so the touch reaches its view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();   // 判断手指点击的位置是否需要隐藏键盘

            if (isShouldHideInput(v, event)) {   // 获取InputMethodManager，隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    hideSoftInput(); // 隐藏键盘
                    if (editText != null) {
                        editText.clearFocus();  // 软键盘已经隐藏，清除editText的焦点
                    }
                }

            }
            return super.dispatchTouchEvent(event);
        }  // 必不可少，否则所有的组件都不会有TouchEvent了
        // For other actions this repeats what Activity.dispatchTouchEvent does after ACTION_DOWN:
        // the window's view tree gets the event first, and onTouchEvent runs only when nothing
        // consumed it.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    // 根据event的X、Y坐标判定是否需要隐藏键盘
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding; it is also stored in editText so that
        // dispatchTouchEvent can clear its focus.
        if (v != null && (v instanceof EditText)) {
            editText = (EditText) v;
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);

            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            // Compares with strict bounds in window coordinates. A field at left 40 and top 300,
            // sized 600 by 120, spans x 40 to 640 and y 300 to 420, so a touch at (100, 500) is
            // outside and this returns true; a touch exactly on an edge also counts as outside.
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

}
