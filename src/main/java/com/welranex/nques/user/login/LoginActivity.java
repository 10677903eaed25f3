/*
 * Second login step: shows the account chosen earlier and hosts RealLoginFragment, which holds the
 * password field. The next button posts a LoginEvent through EventBus. The fragment receives it,
 * logs in through its presenter, and calls loginSuccess here, which returns RESULT_OK to the
 * caller. A successful forgot-password flow also finishes with RESULT_OK. A touch outside the
 * focused text field hides the soft keyboard.
 */
package com.welranex.nques.user.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welranex.core.ProxyApplication;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSActivity;
import com.welranex.nques.user.entry.AccessActivity;
import com.welranex.nques.user.login.fragment.RealLoginFragment;
import com.welranex.nques.user.password.forget.ForgetPasswordActivity;
import com.welranex.nques.user.utils.ActivityUtils;
import com.welranex.nques.user.utils.PhoneInputUtils;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends AbstractSSSActivity {

    /**
     * Request code that onActivityResult matches to recognise the forgot-password result.
     */
    private static final int FORGET_PASSWORD_REQ_CODE = 10000;

    private static final String INTENT_KEY_LOGIN_TYPE = "INTENT_KEY_LOGIN_TYPE";
    private static final String INTENT_KEY_LOGIN_ACCOUNT = "INTENT_KEY_LOGIN_ACCOUNT";
    private static final String INTENT_KEY_LOGIN_EXTRA_INFO = "INTENT_KEY_LOGIN_EXTRA_INFO";

    private int mLoginType;
    private String mAccount;
    private String mExtraInfo;
    private TextView mTvContact;

    private RealLoginFragment mTraditionLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any stored token is cleared on entry, so requests made from here carry none until login
        // saves a new token.
        TokenL3Cache.getInstance().clear();
        bindView();
        initFragments();
        Intent intent = getIntent();
        // The default of -1, used when the extra is missing, reaches the default branch and
        // throws, so callers must use go() with type 0 or 1.
        mLoginType = intent.getIntExtra(INTENT_KEY_LOGIN_TYPE, -1);
        mAccount = intent.getStringExtra(INTENT_KEY_LOGIN_ACCOUNT);
        mExtraInfo = intent.getStringExtra(INTENT_KEY_LOGIN_EXTRA_INFO);
        switch (mLoginType) {
            case 0:
                // Type 0 shows the extra info as a plus-prefixed code before the formatted
                // account; extra info 44 gives "+44 " followed by the formatted account.
                mTvContact.setText("+" + mExtraInfo + " " + PhoneInputUtils.formatText(mAccount));
                break;
            case 1:
                mTvContact.setText(mAccount);
                break;
            default:
                throw new RuntimeException("Login params error!");
        }

        try {
            // The class is looked up by name; if it is not present, the exception is printed and
            // onCreate carries on.
            Class<?> serviceClass = Class.forName("com.welranex.onlinemeeting.live.core.LivingService");
            stopService(new Intent(this, serviceClass));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        ProxyApplication.checkVersion(1, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_login;
    }

    @Override
    public void bindView() {
        mTvContact = (TextView) findView(R.id.tv_contact);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.btn_forget_password);
        setOnClickEvent(R.id.btn_next);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            goLogin();
        } else if (v.getId() == R.id.btn_forget_password) {
            goForgetPassword();
        }
    }

    private void initFragments() {
        mTraditionLoginFragment = RealLoginFragment.newInstance();
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), R.id.frag_container, mTraditionLoginFragment);
    }


    private void goLogin() {
        // The account is built from both the raw account and the extra info; the fragment
        // subscribed to LoginEvent reads it and adds the password.
        EventBus.getDefault().post(new LoginEvent(AccessActivity.getAccount(mAccount, mExtraInfo)));
    }

    private void goForgetPassword() {
        // The same three values are passed on, so the next screen can show the same account.
        ForgetPasswordActivity.go(this, FORGET_PASSWORD_REQ_CODE, mLoginType, mAccount, mExtraInfo);
    }

    /**
     * Called by the fragment once login completes; RESULT_OK tells the activity that called go()
     * that the user is signed in.
     */
    public void loginSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    public static void go(Activity from, int requestCode, int loginType, String account, String extraInfo) {
        Intent intent = new Intent(from, LoginActivity.class);
        intent.putExtra(INTENT_KEY_LOGIN_TYPE, loginType);
        intent.putExtra(INTENT_KEY_LOGIN_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_LOGIN_EXTRA_INFO, extraInfo);
        // The screen must be started for result, because success is reported only through
        // setResult.
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful reset in the forgot-password screen counts as signing in, so this screen
        // closes with the same result.
        if (requestCode == FORGET_PASSWORD_REQ_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Holds the last EditText seen by isShouldHideInput, so its focus can be cleared after the
     * keyboard is hidden.
     */
    EditText editText = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked for hiding the keyboard; the event still goes through normal
        // dispatch, so the touched view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获取当前有焦点的View
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // The manager is only null-checked; the hiding itself is done by hideSoftInput.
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
        //获取触屏事件传递到Window
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;

        }
        //触屏事件普通处理
        return onTouchEvent(ev);
    }


    //判断是否应该隐藏软键盘
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean ret = false;
        // Any focused view that is not an EditText returns false, so the keyboard stays open for
        // it.
        if (v != null && (v instanceof EditText)) {
            editText = ((EditText) v);
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict. A field at left 100 and top 200, 300 wide and 50 high,
            // spans x 100 to 400 and y 200 to 250, so a touch at x 50, or exactly at x 100, counts
            // as outside and returns true.
            ret = !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved.
    }
}
