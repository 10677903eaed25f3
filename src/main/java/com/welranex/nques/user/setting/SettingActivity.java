/*
 * Settings screen that lists account, notification, privacy, language, help and version entries
 * and routes each tap to another activity, a web page or the logout dialog. onCreate binds a
 * SettingPresenter and the title bar. bindView fills the version row and hides developer options
 * outside debug builds, and setListener registers the tappable rows whose ids onClick branches on.
 * Each onResume re-reads the system notification setting to switch between the enabled and
 * disabled rows, and records a page-enter event that onPause pairs with an exit event.
 */
package com.welranex.nques.user.setting;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welranex.burypoint.BuryPoint;
import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.utils.AppUtils;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.WebActivity;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSActivity;
import com.welranex.nques.user.developer.DeveloperOptionsActivity;
import com.welranex.nques.user.language.LanguageActivity;
import com.welranex.nques.user.password.set.SetPasswordActivity;
import com.welranex.nques.user.setting.cancellation.AccountCancellationActivity;
import com.welranex.nques.user.setting.notification.SetNotificationActivity;
import com.welranex.nques.user.setting.privacy.SetPrivacyActivity;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.titlebar.TitleBar;

/**
 * 设置界面
 */
@Route(path = Router.SETTING_PATH)
public class SettingActivity extends AbstractSSSActivity<SettingPresenter> implements SettingContact.View {
    /**
     * Shown while the app may post notifications; checkAndChangeNotificationUI toggles it together
     * with mNotificationDisableLayout so that only one of the two is visible.
     */
    private LinearLayout mNotificationEnableLayout;
    private LinearLayout mNotificationDisableLayout;
    /**
     * Built on the first logout request and reused for every later one.
     */
    private WelranexDialog mWelranexDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 绑定 Presenter
        bindPresenter(new SettingPresenter(this));
        // 设置标题栏
        TitleBar.init(this, getTitleBarId(), getString(R.string.setting_title));
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_setting;
    }

    @Override
    public int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    public void bindView() {
        mNotificationEnableLayout = findView(R.id.ll_notify_enable);
        mNotificationDisableLayout = findView(R.id.ll_notify_disable);

        TextView tvNewVersion = findView(R.id.tv_new_version);
        // Prefixes the installed version name with "v", so a version name of 2.3.1 is shown as
        // v2.3.1.
        tvNewVersion.setText(String.format("v%1s", AppUtils.getVersionName(getApplicationContext())));
        // With an update pending, the flag is shown and a tap on the row starts the version check.
        // Otherwise the flag is INVISIBLE, which keeps its space in the layout, and a tap only
        // shows a toast saying the app is up to date.
        if (ProxyApplication.hasNewVersion()) {
            findView(R.id.iv_new_version_flag).setVisibility(View.VISIBLE);
            findView(R.id.fl_version).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProxyApplication.checkVersion(0, true);
                }
            });
        } else {
            findView(R.id.iv_new_version_flag).setVisibility(View.INVISIBLE);
            findView(R.id.fl_version).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(getText(R.string.latest_version));
                }
            });
        }

        // Outside debug builds the developer options row is removed from the layout with GONE, so
        // the listener that setListener registers on it cannot fire.
        if (!com.welranex.core.Constants.IS_DEBUG) {
            findView(R.id.fl_develop_options).setVisibility(View.GONE);
        }
    }


    @Override
    public void setListener() {
        // Every id registered here has a branch in onClick, so a new row needs both a registration
        // here and a branch there.
        setOnClickEvent(R.id.fl_change_pwd);
        setOnClickEvent(R.id.fl_whats_new);
        setOnClickEvent(R.id.fl_faq_contact);
        setOnClickEvent(R.id.fl_team_service);
        setOnClickEvent(R.id.fl_notification);
        setOnClickEvent(R.id.fl_privacy_settings);
        setOnClickEvent(R.id.fl_account_cancellation);
        setOnClickEvent(R.id.fl_about_us);
        setOnClickEvent(R.id.fl_community_guide_lines);
        setOnClickEvent(R.id.fl_language);
        setOnClickEvent(R.id.tv_log_out);
        setOnClickEvent(R.id.fl_develop_options);
    }


    @Override
    public void onClick(View v) {
        // Rows open either a native screen through an explicit Intent or a web page through
        // WebActivity.go with a fixed URL from Constants. The logout row opens a confirmation
        // dialog instead.
        if (v.getId() == R.id.fl_change_pwd) {
            startActivity(new Intent(this, SetPasswordActivity.class));
        } else if (v.getId() == R.id.fl_whats_new) {

        } else if (v.getId() == R.id.fl_faq_contact) {

        } else if (v.getId() == R.id.fl_team_service) {
            WebActivity.go(this, Constants.LAW_SERVICE_AGREEMENT_URL);
        } else if (v.getId() == R.id.fl_notification) {
            startActivity(new Intent(this, SetNotificationActivity.class));
        } else if (v.getId() == R.id.fl_privacy_settings) {
            startActivity(new Intent(this, SetPrivacyActivity.class));
        } else if (v.getId() == R.id.fl_account_cancellation) {
            startActivity(new Intent(this, AccountCancellationActivity.class));
        } else if (v.getId() == R.id.tv_log_out) {
            showLogoutDialog();
        } else if (v.getId() == R.id.fl_about_us) {
            WebActivity.go(this, Constants.ABOUT_US_URL);
        } else if (v.getId() == R.id.fl_community_guide_lines) {
            WebActivity.go(this, Constants.COMMUNITY_GUIDE_LINES_URL);
        } else if (v.getId() == R.id.fl_language) {
            startActivity(new Intent(this, LanguageActivity.class));
        } else if (v.getId() == R.id.fl_develop_options) {
            startActivity(new Intent(this, DeveloperOptionsActivity.class));
        }
    }

    private void checkAndChangeNotificationUI() {
        // Does nothing until bindView has assigned the layouts. After that, exactly one of the two
        // rows is visible, chosen from the current system notification setting.
        if (mNotificationDisableLayout != null) {
            boolean enable = AppUtils.isOpenNotification(getApplicationContext());
            mNotificationDisableLayout.setVisibility(enable ? View.GONE : View.VISIBLE);
            mNotificationEnableLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void showLogoutDialog() {
        // The dialog and its listener are created only once; later calls just show the same
        // instance again.
        if (mWelranexDialog == null) {
            WelranexDialog.Builder builder = new WelranexDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_log_out_msg));
            builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                @Override
                public void ok() {
                    // Clears the session first, then closes settings and opens the login screen.
                    // finish only schedules destruction, so SettingActivity.this is still a usable
                    // context for the navigation call.
                    ProxyApplication.logout();
                    finish();
                    Router.UserRouter.goLogin(SettingActivity.this);
                }

                @Override
                public void cancel() {
                }
            });
            mWelranexDialog = builder.build();
        }
        mWelranexDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume because the notification permission can change while the
        // user is away, for example in the system settings.
        checkAndChangeNotificationUI();
        // Paired with trackExitPage in onPause, and both use the class name as the page key.
        BuryPoint.trackEnterPage(SettingActivity.class.getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BuryPoint.trackExitPage(SettingActivity.class.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setAllNotifyCheckBoxState(boolean isPush, boolean isSound, boolean isVibration, boolean isStyle) {
    }

}
