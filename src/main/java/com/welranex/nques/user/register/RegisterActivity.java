/*
 * Concrete registration screen. It supplies the layout, container and next-button ids and the two
 * pages, and turns a tap on next into an EventBus event for the visible page. It also hides the
 * soft keyboard when a touch lands outside the focused text field. go starts it for a result with
 * the registration extras.
 */
package com.welranex.nques.user.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.welranex.nques.user.R;
import com.welranex.nques.user.register.event.InviteCodeEvent;
import com.welranex.nques.user.register.event.RegisterEvent;
import com.welranex.nques.user.register.fragment.invitecode.InviteCodeFragment;
import com.welranex.nques.user.register.fragment.regist.RegisterFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册Activity
 */
public class RegisterActivity extends AbsRegisterActivity {

    /**
     * Last focused EditText seen by isShouldHideInput; its focus is cleared when the keyboard is
     * hidden.
     */
    EditText editText = null;

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_register;
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.frag_container;
    }

    @Override
    public int getGoNextViewId() {
        return R.id.btn_next;
    }

    @Override
    public void initListener() {
        findViewById(getGoNextViewId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page index picks the event, so only the matching page's subscriber acts even
                // though both pages may be registered.
                if (getCurrentIndex() == INVITE_CODE_PAGE_INDEX) {
                    EventBus.getDefault().post(new InviteCodeEvent());
                } else {
                    EventBus.getDefault().post(new RegisterEvent());
                }
            }
        });
    }

    @Override
    public void initView() {


    }

    @Override
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // Order must match INVITE_CODE_PAGE_INDEX (0) and REGISTER_PAGE_INDEX (1).
        fragments.add(InviteCodeFragment.newInstance(mAccount, mExtraInfo, mLoginType));
        fragments.add(RegisterFragment.newInstance(mAccount, mExtraInfo, mLoginType));
        return fragments;
    }

    /**
     * 注册界面跳转
     * @param activity
     * @param requestCode
     * @param type
     * @param account
     * @param extraInfo
     * @param needInviteCode
     */
    public static void go(Activity activity, int requestCode, int type, String account, String
            extraInfo, boolean needInviteCode) {
        // Extras use the keys AbsRegisterActivity reads in onCreate.
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra(AbsRegisterActivity.INTENT_KEY_REGISTER_TYPE, type);
        intent.putExtra(AbsRegisterActivity.INTENT_KEY_REGISTER_ACCOUNT, account);
        intent.putExtra(AbsRegisterActivity.INTENT_KEY_REGISTER_EXTRA_INFO, extraInfo);
        intent.putExtra(AbsRegisterActivity.INTENT_KEY_REGISTER_NEED_INVITE_CODE, needInviteCode);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Keyboard hiding is checked only on ACTION_DOWN; the event is then dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    hideSoftInput();
                    if (editText != null) {
                        editText.clearFocus();
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions go straight to the window and fall back to onTouchEvent when the window
        // does not consume them.
        return getWindow().superDispatchTouchEvent(event) || onTouchEvent(event);
    }


    /**
     * Returns true when the focused view is an EditText and the touch falls outside its rectangle
     * in window coordinates. For example, a field at (40, 300) sized 600x120 covers x 40-640 and y
     * 300-420, so a tap at (100, 500) returns true. Points on the border count as outside because
     * the comparisons are strict.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && v instanceof EditText){
            editText = (EditText) v;
            int[] leftTop = { 0,  0};
            //获取输入框当前的l、t位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the whole window, then clears focus from the decor view tree.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        getWindow().getDecorView().clearFocus();
    }

}
