/*
 * Hosts the phone and email login screens in one activity. The launching intent's "index" extra
 * picks which fragment is shown and which title is set. The next button posts a PhoneEvent or an
 * EmailEvent on the default EventBus, matching that choice. A RESULT_OK coming back for request
 * code 10000 or 20000 is passed up, and this activity then finishes. A touch that lands outside
 * the focused EditText hides the soft keyboard and clears that field's focus.
 */
package com.welranex.nques.user.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welranex.core.ProxyApplication;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSActivity;
import com.welranex.nques.user.entry.event.EmailEvent;
import com.welranex.nques.user.entry.event.PhoneEvent;
import com.welranex.nques.user.entry.fragment.email.EmailAccessFragment;
import com.welranex.nques.user.entry.fragment.phone.PhoneAccessFragment;
import com.welranex.nques.user.utils.ActivityUtils;
import com.welranex.widget.titlebar.TitleBar;

import org.greenrobot.eventbus.EventBus;

public class AAccessActivity extends AbstractSSSActivity {
	/** 手机号登录 */
	public static final int PHONE_ACCESS = 0;
	/** 邮箱登录 */
	public static final int EMAIL_ACCESS = 1;
	
	/** 手机号登录活动请求参数 */
	public static final int REQ_LOGIN_CODE = 10000;
	/** 去注册活动请求参数 */
	public static final int REQ_REGISTER_CODE = 20000;

	/** 手机号登录Fragment */
	private PhoneAccessFragment mPhoneAccessFragment;
	/** 邮箱登录Fragment */
	private EmailAccessFragment mEmailAccessFragment;
	
	/** 选择了哪个Fragment */
	private int mFragIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bindView();
		// new一个Fragment
		initFragments();

		ProxyApplication.checkVersion(1, true);
	}

	@Override
	public void bindView() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.user_activity_aaccess;
	}

	@Override
	public void setListener() {
		// Registers btn_next so that onClick below receives it and routes it to goNext.
		setOnClickEvent(R.id.btn_next);
	}

	@Override
	public void onClick(View v) {//下一步按钮点击
		int id = v.getId();
		if (id == R.id.btn_next) {
			goNext();
		}
	}

	/**
	 * Skips super and writes nothing, so no state is saved, not even the fragment manager's. After
	 * recreation, onCreate builds both fragments anew.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 创建 Fragment
	 */
	private void initFragments() {
		mPhoneAccessFragment = PhoneAccessFragment.newInstance();
		mEmailAccessFragment = EmailAccessFragment.newInstance();

		Intent intent = getIntent();
		// A missing extra defaults to 0, so it opens the phone screen. For example, index 1, or
		// any value other than 0, opens the email screen.
		if (intent.getIntExtra("index", PHONE_ACCESS) == PHONE_ACCESS) {//跳转到 手机号登录
			mFragIndex = PHONE_ACCESS;
			// Both fragments are passed in each branch. Only the argument before them differs: the
			// phone fragment here and the email fragment in the other branch.
			ActivityUtils.addFragmentsToActivity(
					getSupportFragmentManager(),
					R.id.frag_container,
					mPhoneAccessFragment,
					mPhoneAccessFragment, mEmailAccessFragment);
			
			TitleBar.init(this, R.id.title_bar, getString(R.string.mobile_number_login_title));
		} else {//跳转到 邮箱登录
			mFragIndex = EMAIL_ACCESS;
			ActivityUtils.addFragmentsToActivity(
					getSupportFragmentManager(),
					R.id.frag_container,
					mEmailAccessFragment,
					mPhoneAccessFragment, mEmailAccessFragment);
			
			TitleBar.init(this, R.id.title_bar, getString(R.string.email_login_title));
		}

	}
	
	/**
	 * 发送不同的事件，由不同的Fragment订阅，处理各自不同的逻辑
	 */
	private void goNext() {
		// mFragIndex is set only in initFragments, so the event type always follows the index the
		// activity was launched with.
		if (mFragIndex == PHONE_ACCESS) {
			EventBus.getDefault().post(new PhoneEvent());
		} else if (mFragIndex == EMAIL_ACCESS) {
			EventBus.getDefault().post(new EmailEvent());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only these two request codes count, and only with RESULT_OK. The result is set without
		// the returned data, and any other outcome leaves this screen open.
		if ((requestCode == REQ_LOGIN_CODE || requestCode == REQ_REGISTER_CODE) && resultCode == RESULT_OK) {//登录成功，返回结果并关闭
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked. After the keyboard check, the event still goes on to normal
		// dispatch, so the tapped view gets the touch as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {// 点击editText控件外部时，隐藏软键盘
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// The manager is fetched only for this null check; the hiding itself is done by
				// hideSoftInput.
				if (imm != null) {
					hideSoftInput();
					// editText holds the last EditText seen by isShouldHideInput, which is the one
					// that had focus on this tap.
					if(editText!=null) {
						editText.clearFocus();
					}
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		
		return onTouchEvent(ev);
	}
	/**
	 * This field is not reset when focus moves to a view that is not an EditText, so it can still
	 * point to an older field.
	 */
	EditText editText = null;
	public  boolean isShouldHideInput(View v, MotionEvent event) {
		boolean ishide = false;
		// A null focus or a focused view that is not an EditText returns false, so the keyboard
		// stays as it is.
		if (v != null && (v instanceof EditText)) {
			editText = (EditText) v;
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds compare with strict inequalities. For example, a field at left 40, top
			// 300, 600 by 120 spans x 40 to 640 and y 300 to 420. A touch at (40, 350) counts as
			// outside and hides the keyboard.
			if (!(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)) {
				// 点击的不是输入框区域，需要隐藏软键盘
				ishide = true;
			}

		}
		return ishide;
	}

}
