/*
 * Shows the notification settings screen: four switches for system, user, Q&A and event messages,
 * plus a panel that depends on whether the app may post notifications at all. Switch states come
 * from the presenter, first from locally stored values and then from the server. Each user toggle
 * is handed to the presenter under its preference key. Every time the screen resumes, it re-reads
 * the system notification permission and swaps between the enabled and disabled panels.
 */
package com.welranex.nques.user.setting.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welranex.core.utils.AppUtils;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSActivity;
import com.welranex.widget.checkbox.ICheckBox;
import com.welranex.widget.checkbox.WelranexSwitcher;
import com.welranex.widget.titlebar.TitleBar;

/**
 *  通知设置页
 */
public class SetNotificationActivity extends AbstractSSSActivity<SetNotificationPresenter> implements SetNotificationContact.View{

    /**
     * Shown while the app may post notifications; after each resume check, exactly one of this and
     * the disabled panel is visible.
     */
    private LinearLayout mNotificationEnableLayout;
    private LinearLayout mNotificationDisableLayout;
    private WelranexSwitcher mSystemMsgCheckBox;
    private WelranexSwitcher mUserMsgCheckBox;
    private WelranexSwitcher mQaMsgCheckBox;
    private WelranexSwitcher mEventsMsgCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must be bound before any code below uses mPresenter.
        bindPresenter(new SetNotificationPresenter(this));
        TitleBar.init(this, getTitleBarId(), getString(R.string.setting_notification_title));

        // Posted to the decor view so it runs on the UI thread after onCreate returns; the
        // switches first show the stored values, and keys never saved read as enabled.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                boolean systemFlag = mPresenter.isMsgEnable(SetNotificationPresenter.SP_KEY_SYSTEM_MSG_ENABLE);
                boolean userFlag = mPresenter.isMsgEnable(SetNotificationPresenter.SP_KEY_USER_MSG_ENABLE);
                boolean qaFlag = mPresenter.isMsgEnable(SetNotificationPresenter.SP_KEY_QA_MSG_ENABLE);
                boolean eventsFlag = mPresenter.isMsgEnable(SetNotificationPresenter.SP_KEY_EVENT_MSG_ENABLE);
                setAllNotifyCheckBoxState(systemFlag, userFlag, qaFlag, eventsFlag);
            }
        });

        // Fetches the server copy, which on success stores all four flags and sets every switch
        // again.
        mPresenter.loadNotifySetting();

    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_set_notification;
    }

    @Override
    public int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    public void bindView() {
        mNotificationEnableLayout = findView(R.id.ll_notify_enable);
        mNotificationDisableLayout = findView(R.id.ll_notify_disable);
        mSystemMsgCheckBox = findView(R.id.check_system_msg);
        mUserMsgCheckBox = findView(R.id.check_user_msg);
        mQaMsgCheckBox = findView(R.id.check_qa_msg);
        mEventsMsgCheckBox = findView(R.id.check_events_msg);
    }

    @Override
    public void setListener() {
        // Only the open-settings link goes through onClick; the switches report through their own
        // listeners.
        setOnClickEvent(R.id.tv_open_settings);

        // Each switch passes its own preference key, which the presenter uses both to pick the
        // server call and to store the value on success.
        mSystemMsgCheckBox.setOnSwitchListener(new ICheckBox.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isChecked) {
                mPresenter.enableMsgNotify(SetNotificationPresenter.SP_KEY_SYSTEM_MSG_ENABLE, isChecked);
            }
        });
        mUserMsgCheckBox.setOnSwitchListener(new ICheckBox.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isChecked) {
                mPresenter.enableMsgNotify(SetNotificationPresenter.SP_KEY_USER_MSG_ENABLE, isChecked);
            }
        });
        mQaMsgCheckBox.setOnSwitchListener(new ICheckBox.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isChecked) {
                mPresenter.enableMsgNotify(SetNotificationPresenter.SP_KEY_QA_MSG_ENABLE, isChecked);
            }
        });
        mEventsMsgCheckBox.setOnSwitchListener(new ICheckBox.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isChecked) {
                mPresenter.enableMsgNotify(SetNotificationPresenter.SP_KEY_EVENT_MSG_ENABLE, isChecked);
            }
        });
    }

    @Override
    public void setAllNotifyCheckBoxState(boolean systemFlag, boolean userFlag, boolean qaFlag, boolean eventsFlag) {
        mSystemMsgCheckBox.setChecked(systemFlag);
        mUserMsgCheckBox.setChecked(userFlag);
        mQaMsgCheckBox.setChecked(qaFlag);
        mEventsMsgCheckBox.setChecked(eventsFlag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open_settings:
                // Sends the user to the system notification settings; the outcome is picked up by
                // onResume when they come back.
                AppUtils.goToNotificationSettings(getApplicationContext());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first display, since onResume follows onCreate, and again after returning
        // from the system settings.
        checkAndChangeNotificationUI();
    }

    private void checkAndChangeNotificationUI(){
        // Skipped until bindView has filled the layouts. For example, with notifications blocked,
        // isOpen is false, so the disabled panel shows and the enabled panel hides.
        if (mNotificationDisableLayout != null){
            boolean isOpen = AppUtils.isOpenNotification(getApplicationContext());
            mNotificationDisableLayout.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            mNotificationEnableLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        }
    }

}
