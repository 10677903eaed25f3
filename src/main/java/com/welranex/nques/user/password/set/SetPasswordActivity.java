/*
 * Screen for changing a password, with three fields (old, new, confirm), each with a show-password
 * toggle and an error hint under an underline. Text watchers revalidate the form on every edit and
 * enable the next button only when all fields are filled and pass. The watchers are added in
 * onStart and removed in onStop. Submitting hands the old and new passwords to the presenter,
 * which calls back with loading, error, and success events. A touch outside the focused field
 * hides the keyboard and clears that field's focus.
 */
package com.welranex.nques.user.password.set;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welranex.burypoint.BuryPoint;
import com.welranex.core.inputmethod.InputMethodUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.user.EyeController;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSActivity;
import com.welranex.widget.button.WelranexButton;
import com.welranex.widget.toast.WelranexSuccess2Toast;

public class SetPasswordActivity extends AbstractSSSActivity<SetPasswordContract.Presenter> implements SetPasswordContract.View {

    private EditText mEtOldPassword, mEtNewPassword, mEtConfirmPassword;
    private View mOldLine, mNewLine, mConfirmLine;
    private TextView mTvOldErrorHint, mTvNewErrorHint, mTvConfirmErrorHint;
    private EyeController mOldEyeController, mNewEyeController, mConfirmEyeController;
    private ImageView mIvSeeOld, mIvSeeNew, mIvSeeConfirm;

    private TextWatcher mOldTextWatcher;
    private TextWatcher mNewTextWatcher;
    private TextWatcher mConfirmTextWatcher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The EyeControllers below capture the field references at this point, so the views must
        // already be bound by bindView.
        bindPresenter(new SetPasswordPresenter(this));


        mOldEyeController = new EyeController(mEtOldPassword, mIvSeeOld);
        mOldEyeController.init();
        mNewEyeController = new EyeController(mEtNewPassword, mIvSeeNew);
        mNewEyeController.init();
        mConfirmEyeController = new EyeController(mEtConfirmPassword, mIvSeeConfirm);
        mConfirmEyeController.init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_set_password;
    }

    @Override
    public void bindView() {
        mIvSeeOld = findView(R.id.iv_see_old_password);
        mEtOldPassword = findView(R.id.et_old_password);
        mOldLine = findView(R.id.line_old_password);
        mTvOldErrorHint = findView(R.id.tv_old_password_error_hint);

        mIvSeeNew = findView(R.id.iv_see_new_password);
        mEtNewPassword = findView(R.id.et_new_password);
        mNewLine = findView(R.id.line_new_password);
        mTvNewErrorHint = findView(R.id.tv_new_password_error_hint);

        mIvSeeConfirm = findView(R.id.iv_see_confirm_password);
        mEtConfirmPassword = findView(R.id.et_confirm_password);
        mConfirmLine = findView(R.id.line_confirm_password);
        mTvConfirmErrorHint = findView(R.id.tv_confirm_password_error_hint);
    }

    @Override
    public void setListener() {

        setOnClickEvent(R.id.btn_next);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_next) {
            submit();
        }
    }

    @Override
    public void showFormErrorHint(EditText editText, String errorHint) {
        if (editText.getId() == R.id.et_new_password) {
            mNewLine.setBackgroundColor(getColor(R.color.user_error_under_line_color));
            mTvNewErrorHint.setTextColor(getColor(R.color.user_error_text_color));
            mTvNewErrorHint.setVisibility(View.VISIBLE);
            mTvNewErrorHint.setText(errorHint);
        } else if (editText.getId() == R.id.et_confirm_password) {
            mConfirmLine.setBackgroundColor(getColor(R.color.user_error_under_line_color));
            mTvConfirmErrorHint.setTextColor(getColor(R.color.user_error_text_color));
            mTvConfirmErrorHint.setVisibility(View.VISIBLE);
            mTvConfirmErrorHint.setText(errorHint);
        }
    }

    @Override
    public void hideFormErrorHint(EditText editText) {
        if (editText.getId() == R.id.et_new_password) {
            mNewLine.setBackgroundColor(getColor(R.color.ui_component_normal_line_color));
            mTvNewErrorHint.setVisibility(View.GONE);
            mTvNewErrorHint.setText("");
        } else if (editText.getId() == R.id.et_confirm_password) {
            mConfirmLine.setBackgroundColor(getColor(R.color.ui_component_normal_line_color));
            mTvConfirmErrorHint.setVisibility(View.GONE);
            mTvConfirmErrorHint.setText("");
        }
    }

    /**
     * The two checks use &= rather than &&, so both checkFormInput calls run and both fields get
     * their hints updated even when the first fails. After that, an empty value or a mismatch
     * between new and confirm returns false whatever the checks gave.
     */
    private boolean isFormContentCorrect() {
        mEtOldPassword.getText().toString();
        String password = mEtNewPassword.getText().toString();
        String confirm = mEtConfirmPassword.getText().toString();
        boolean result = true;
        result &= mPresenter.checkFormInput(mEtNewPassword, password);
        result &= mPresenter.checkFormInput(mEtConfirmPassword, confirm);
        if (StringUtils.isEmpty(password) || StringUtils.isEmpty(confirm) || !password.equals(confirm)) {
            return false;
        }
        return result;
    }

    private void submit() {

        // The keyboard is hidden before validation, so hints and any toast are not covered by it.
        hideSoftInput();

        if (isFormContentCorrect()) {

            mOldEyeController.openEye();
            mNewEyeController.openEye();
            mConfirmEyeController.openEye();

            String oldPassword = mEtOldPassword.getText().toString();
            String newPassword = mEtNewPassword.getText().toString();
            String confirmPassword = mEtConfirmPassword.getText().toString();
            // A mismatch shows a toast and stops before any request is sent.
            if (!newPassword.equals(confirmPassword)) {
                ToastUtils.show(getString(R.string.different_password));
                return;
            }
            mPresenter.setPassword(oldPassword, newPassword);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mOldTextWatcher = bindTextWatcher(mEtOldPassword);
        mNewTextWatcher = bindTextWatcher(mEtNewPassword);
        mConfirmTextWatcher = bindTextWatcher(mEtConfirmPassword);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mOldTextWatcher != null) {
            mEtOldPassword.removeTextChangedListener(mOldTextWatcher);
        }
        if (mNewTextWatcher != null) {
            mEtNewPassword.removeTextChangedListener(mNewTextWatcher);
        }
        if (mConfirmTextWatcher != null) {
            mEtConfirmPassword.removeTextChangedListener(mConfirmTextWatcher);
        }
    }

    private TextWatcher bindTextWatcher(EditText editText) {
        // The same watcher body serves all three fields. The editText it was built for decides
        // only whether the new-password check runs live.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editText.getId() == R.id.et_new_password) {
                    mPresenter.checkFormInput(editText, editable.toString());
                }

                // The button is enabled only when all three fields are non-empty and
                // isFormContentCorrect passes. That call also refreshes the new and confirm hints
                // as a side effect.
                if (mEtOldPassword.length() != 0 && mEtNewPassword.length() != 0 && mEtConfirmPassword.length() != 0) {
                    if (isFormContentCorrect()) {  // 表单内容合格就可以提交
                        findViewById(R.id.btn_next).setEnabled(true);
                    } else {
                        findViewById(R.id.btn_next).setEnabled(false);
                    }
                } else {
                    findViewById(R.id.btn_next).setEnabled(false);
                }

                // When the new field is emptied, its hint shows the password rules text in the
                // support colour in place of an error.
                if (mEtNewPassword.length() == 0) {
                    mNewLine.setBackgroundColor(getColor(R.color.ui_component_normal_line_color));
                    mTvNewErrorHint.setText(getString(R.string.password_security_rules));
                    mTvNewErrorHint.setTextColor(getColor(R.color.common_text_support_color));
                }

                // This runs last, so the confirm hint reflects the latest pair of values. For
                // example, new "abc123" and confirm "abc12" shows the mismatch hint, while an
                // empty confirm clears it.
                if (mEtConfirmPassword.length() > 0 &&
                        !mEtConfirmPassword.getText().toString().equals(mEtNewPassword.getText().toString())) {
                    showFormErrorHint(mEtConfirmPassword, getString(R.string.different_password));
                } else {
                    hideFormErrorHint(mEtConfirmPassword);
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
        return textWatcher;
    }

    @Override
    public void startLoading() {
        ((WelranexButton) findViewById(R.id.btn_next)).startLoading();
    }

    @Override
    public void stopLoading() {
        ((WelranexButton) findViewById(R.id.btn_next)).stopLoading();
    }

    @Override
    public void changePasswordSuccess() {
        WelranexSuccess2Toast.show(this);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BuryPoint.trackEnterPage(SetPasswordActivity.class.getName());
        // 打开软键盘
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.openSoftKeyboard(SetPasswordActivity.this, mEtOldPassword);
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BuryPoint.trackExitPage(SetPasswordActivity.class.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftInput();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    hideSoftInput();
                    if (editText != null) {
                        editText.clearFocus();
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Holds the last focused EditText seen by isShouldHideInput. It is set even when the touch
     * falls inside the field.
     */
    EditText editText = null;
    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. The comparisons are strict, so a touch exactly on an edge counts as outside. For
     * example, a field at left 40, top 300, 600 wide and 120 tall keeps the keyboard for a touch
     * at (100, 350) but hides it for one at (100, 500).
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            editText = (EditText) v;
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
