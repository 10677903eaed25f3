/*
 * Hosts a two-page registration flow, an invite-code page and a register page, in one fragment
 * container. onCreate reads the intent extras, builds the pages through getFragments, and swaps in
 * any pages the fragment manager restored by tag. It shows the invite-code page first only when an
 * invite code is needed. goVerifyCode hides the current page and pushes the register page on the
 * back stack, and a back press pops it and shows the invite-code page again. mCurrentIndex tracks
 * the visible page and is saved across recreation.
 */
package com.welranex.nques.user.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welranex.core.context.CoreActivity;
import com.welranex.nques.user.R;
import com.welranex.widget.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

abstract public class AbsRegisterActivity extends CoreActivity {

    protected static final String INTENT_KEY_REGISTER_TYPE = "INTENT_KEY_REGISTER_TYPE";
    protected static final String INTENT_KEY_REGISTER_ACCOUNT = "INTENT_KEY_REGISTER_ACCOUNT";
    protected static final String INTENT_KEY_REGISTER_EXTRA_INFO = "INTENT_KEY_REGISTER_EXTRA_INFO";
    protected static final String INTENT_KEY_REGISTER_NEED_INVITE_CODE = "INTENT_KEY_REGISTER_NEED_INVITE_CODE";


    /**
     * Positions in the list from getFragments, so subclasses must return the invite-code page
     * first and the register page second.
     */
    protected static final int INVITE_CODE_PAGE_INDEX = 0;
    protected static final int REGISTER_PAGE_INDEX = 1;

    private static final String STATE_KEY_CURRENT_INDEX = "STATE_KEY_CURRENT_INDEX";
    private static final String FRAGMENT_TAG_PREFIX = "register_page_";

    protected int mLoginType;
    protected String mAccount;
    protected String mExtraInfo;
    protected boolean mNeedInviteCode;

    private FragmentManager mFragmentManager;
    private List<Fragment> mFragments;
    private int mCurrentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        TitleBar.init(this, R.id.title_bar);
        // On recreation the saved index is kept; initFirstFragment overwrites it only when the
        // container is empty.
        mCurrentIndex = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_KEY_CURRENT_INDEX, INVITE_CODE_PAGE_INDEX)
                : INVITE_CODE_PAGE_INDEX;
        // initView and initListener run before the intent extras are read, so they must not rely
        // on mAccount, mExtraInfo or mLoginType; getFragments runs afterwards and may use them.
        initView();
        initListener();
        Intent intent = getIntent();
        // -1 marks a missing login type.
        mLoginType = intent.getIntExtra(INTENT_KEY_REGISTER_TYPE, -1);
        mAccount = intent.getStringExtra(INTENT_KEY_REGISTER_ACCOUNT);
        mExtraInfo = intent.getStringExtra(INTENT_KEY_REGISTER_EXTRA_INFO);
        mNeedInviteCode = intent.getBooleanExtra(INTENT_KEY_REGISTER_NEED_INVITE_CODE, false);

        // Copied into an ArrayList so restored pages can replace entries with set.
        mFragments = new ArrayList<>(getFragments());
        mFragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // Use the pages the fragment manager restored instead of the newly built ones.
            for (int i = 0; i < mFragments.size(); i++) {
                // Pages are tagged with the prefix plus their index, e.g. register_page_1,
                // matching the tags used when they were added.
                Fragment restored = mFragmentManager.findFragmentByTag(FRAGMENT_TAG_PREFIX + i);
                if (restored != null) {
                    mFragments.set(i, restored);
                }
            }
        }
        initFirstFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_KEY_CURRENT_INDEX, mCurrentIndex);
    }

    private void initFirstFragment() {
        // 检查fragments,如果为空,抛异常
        if (mFragments.size() == 0) {
            throw new RuntimeException("Fragments cant' be empty!");
        }
        // 检查容器中有无Fragment,如果无,则向第一个fragment添加fragment,否则不做处理
        Fragment containerFragment = mFragmentManager.findFragmentById(getFragmentContainerId());
        // After recreation the container already holds the restored page, so nothing is added and
        // the restored index stands.
        if (containerFragment == null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            Fragment nextFragment;
            if (mNeedInviteCode) {
                nextFragment = mFragments.get(INVITE_CODE_PAGE_INDEX);
                mCurrentIndex = INVITE_CODE_PAGE_INDEX;
            } else {
                nextFragment = mFragments.get(REGISTER_PAGE_INDEX);
                mCurrentIndex = REGISTER_PAGE_INDEX;
            }
            transaction.add(getFragmentContainerId(), nextFragment, FRAGMENT_TAG_PREFIX + mCurrentIndex);
            transaction.commit();
        }
    }

    /**
     * The previous page is hidden rather than removed, so its state survives, and the back-stack
     * entry lets a back press undo the add.
     */
    public void goVerifyCode() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.hide(mFragments.get(mCurrentIndex));
        mCurrentIndex = REGISTER_PAGE_INDEX;
        Fragment nextFragment = mFragments.get(REGISTER_PAGE_INDEX);
        transaction.add(getFragmentContainerId(), nextFragment, FRAGMENT_TAG_PREFIX + REGISTER_PAGE_INDEX).addToBackStack(null);
        transaction.commit();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepts back only while a back-stack entry exists, i.e. after goVerifyCode. It pops
        // the register page, shows the invite-code page and resets the index; otherwise the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.show(mFragments.get(INVITE_CODE_PAGE_INDEX));
            transaction.commit();
            mCurrentIndex = INVITE_CODE_PAGE_INDEX;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public abstract void initView();
    public abstract void initListener();
    public abstract int getLayoutId();
    public abstract int getFragmentContainerId();
    public abstract int getGoNextViewId();
    public abstract List<Fragment> getFragments();
}
