/*
 * Shows the personal information protection screen: one switch for personalization and a row that
 * opens the privacy policy in the in-app web page. The presenter sets the switch's starting state
 * when it is constructed. Each toggle is saved through the presenter.
 */
package com.welranex.nques.user.setting.privacy;

import android.os.Bundle;
import android.view.View;

import com.welranex.core.Constants;
import com.welranex.nques.common.ui.WebActivity;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSActivity;
import com.welranex.widget.checkbox.ICheckBox;
import com.welranex.widget.checkbox.WelranexSwitcher;
import com.welranex.widget.titlebar.TitleBar;

/**
 * 个人信息保护
 */
public class SetPrivacyActivity extends AbstractSSSActivity<SetPrivacyPresenter> implements SetPrivacyContact.View {

    private WelranexSwitcher check_personalization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constructing the presenter immediately sets the switch from stored config, so
        // check_personalization must already be bound at this point.
        bindPresenter(new SetPrivacyPresenter(this));
        TitleBar.init(this, getTitleBarId(), getString(R.string.setting_privacy_title));
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_set_privacy;
    }

    @Override
    public int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    public void bindView() {
        check_personalization = findView(R.id.check_personalization);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.fl_privacy_policy);

        // Each toggle is saved at once, with no server call and no rollback on this screen.
        check_personalization.setOnSwitchListener(new ICheckBox.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isChecked) {
                mPresenter.setEnablePersonalization(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_privacy_policy:
                // Opens the policy address held in Constants in the web page screen.
                WebActivity.go(this, Constants.LAW_PRIVACY_POLICY_URL);
                break;
            default:
                break;
        }
    }

    @Override
    public void openPersonalization() {
        // Called by the presenter on construction when the stored flag is true;
        // closePersonalization covers false.
        check_personalization.setChecked(true);
    }

    @Override
    public void closePersonalization() {
        check_personalization.setChecked(false);
    }
}
