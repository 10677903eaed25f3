/*
 * Walks the settings hub and its pages. Each test logs in a fresh user, starts the app and routes
 * to the hub, then opens pages by tapping rows and closes them with finish followed by settle.
 * Notification and privacy choices are checked again after the page is reopened, and notification
 * switches also against the server's /api/notify/setting.
 */
package com.welranex.nques.user.setting;

import static com.welranex.nques.user.UserSteps.click;
import static com.welranex.nques.user.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welranex.core.Constants;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.WebActivity;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.R;
import com.welranex.nques.user.UserSteps;
import com.welranex.nques.user.developer.DeveloperOptionsActivity;
import com.welranex.nques.user.entry.AccessActivity;
import com.welranex.nques.user.language.LanguageActivity;
import com.welranex.nques.user.password.set.SetPasswordActivity;
import com.welranex.nques.user.setting.cancellation.AccountCancellationActivity;
import com.welranex.nques.user.setting.notification.SetNotificationActivity;
import com.welranex.nques.user.setting.privacy.SetPrivacyActivity;
import com.welranex.widget.checkbox.WelranexSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SettingTest {

    /** The hub opens each of its pages, tells the version, and its logout returns to the login entry. */
    @Test
    public void theHubOpensItsPagesAndLogoutReturnsToTheLoginEntry() {
        SettingsSteps.loggedInUser("Grace Hopper", "hub12345");
        AppDriver driver = SettingsSteps.start();
        Activity settings = SettingsSteps.open(driver, Router.UserRouter::goSetting);
        assertEquals(SettingActivity.class, settings.getClass());

        // Each pair joins a hub row to the activity it must open; the loop finishes every page and
        // requires settle to give back the hub, so the next row is tapped from the hub again.
        Object[][] entries = {{R.id.fl_change_pwd, SetPasswordActivity.class}, {R.id.fl_notification, SetNotificationActivity.class},
                {R.id.fl_privacy_settings, SetPrivacyActivity.class}, {R.id.fl_account_cancellation, AccountCancellationActivity.class},
                {R.id.fl_language, LanguageActivity.class}, {R.id.fl_develop_options, DeveloperOptionsActivity.class},
                {R.id.fl_about_us, WebActivity.class}};
        for (Object[] entry : entries) {
            click(settings, (Integer) entry[0]);
            Activity page = driver.settle();
            assertEquals(entry[1], page.getClass());
            page.finish();
            assertEquals(settings, driver.settle());
        }
        click(settings, R.id.fl_community_guide_lines);
        // The community guidelines row opens a screen whose url extra is the guidelines constant.
        assertEquals(Constants.COMMUNITY_GUIDE_LINES_URL, driver.settle().getIntent().getStringExtra("url"));
        driver.top().finish();
        driver.settle();

        // With no newer version cached, the row reads v1.0 and tapping it shows the latest_version
        // toast.
        assertEquals("v1.0", text(settings, R.id.tv_new_version));
        click(settings, R.id.fl_version);
        assertEquals(settings.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());

        // Logout asks for confirmation; after submitting, the app lands on AccessActivity and the
        // token is gone.
        click(settings, R.id.tv_log_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        assertEquals(AccessActivity.class, driver.settle().getClass());
        assertFalse(TokenL3Cache.isLogin());
    }

    /** The four switches are changed, kept on the server, and read back by a fresh start of the page. */
    @Test
    public void notificationSwitchesAreKeptAndReadBack() {
        Accounts.Account account = SettingsSteps.loggedInUser("Alan Turing", "notify123");
        AppDriver driver = SettingsSteps.start();
        Activity settings = SettingsSteps.open(driver, Router.UserRouter::goSetting);
        click(settings, R.id.fl_notification);
        Activity page = driver.settle();
        // The order of ids is the order of the expected array used further down.
        int[] ids = {R.id.check_system_msg, R.id.check_user_msg, R.id.check_qa_msg, R.id.check_events_msg};
        // Waiting for the events switch to be checked lets the page finish loading its state
        // before any switch is tapped.
        UserSteps.waitFor(driver, () -> switcher(page, R.id.check_events_msg).isChecked());

        for (int id : new int[]{R.id.check_system_msg, R.id.check_qa_msg}) {
            ((ViewGroup) page.findViewById(id)).getChildAt(0).performClick();
        }
        // Polls the server until the system and Q&A flags both read false, which shows the two
        // taps were sent.
        UserSteps.waitFor(driver, () -> {
            JsonObject server = JsonParser.parseString(Accounts.call("GET", "/api/notify/setting", null, account, null)).getAsJsonObject();
            return !server.get("systemMessageEnabled").getAsBoolean() && !server.get("qAndAMessageEnabled").getAsBoolean();
        });
        page.finish();
        driver.settle();

        // a restart with nothing kept on the device reads the switches from the server
        RuntimeEnvironment.getApplication().getSharedPreferences("Notify-Setting", Context.MODE_PRIVATE).edit().clear().commit();
        // The page is reopened after its local preferences were cleared.
        click(settings, R.id.fl_notification);
        Activity again = driver.settle();
        UserSteps.waitFor(driver, () -> !switcher(again, R.id.check_system_msg).isChecked());
        // System off, user on, Q&A off, events on: only the two tapped switches changed.
        boolean[] expected = {false, true, false, true};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], switcher(again, ids[i]).isChecked());
        }
        // System notifications are still on, so the page shows its switches rather than the
        // turn-on row.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_notify_enable).getVisibility());
    }

    /** The privacy page keeps the personalization choice and opens the policy; developer options show the environment. */
    @Test
    public void privacyAndDeveloperOptionsPages() {
        SettingsSteps.loggedInUser("Edsger Dijkstra", "privacy12");
        AppDriver driver = SettingsSteps.start();
        Activity settings = SettingsSteps.open(driver, Router.UserRouter::goSetting);
        click(settings, R.id.fl_privacy_settings);
        Activity privacy = driver.settle();
        // The state before the tap is kept; reopening the page later must show the opposite.
        boolean before = switcher(privacy, R.id.check_personalization).isChecked();
        ((ViewGroup) privacy.findViewById(R.id.check_personalization)).getChildAt(0).performClick();
        click(privacy, R.id.fl_privacy_policy);
        assertEquals(Constants.LAW_PRIVACY_POLICY_URL, driver.settle().getIntent().getStringExtra("url"));
        // Both the policy screen and the privacy page are closed before the privacy page is opened
        // again, so that it reads the stored choice afresh.
        driver.top().finish();
        privacy.finish();
        driver.settle();
        click(settings, R.id.fl_privacy_settings);
        assertEquals(!before, switcher(driver.settle(), R.id.check_personalization).isChecked());
        driver.top().finish();
        driver.settle();

        click(settings, R.id.fl_develop_options);
        String shown = text(driver.settle(), R.id.tv_environment);
        // The shown text is the failure message, so a mismatch prints what the screen held.
        assertTrue(shown, shown.contains("API_SERVER_URL:" + Constants.API_SERVER_URL));
    }

    /**
     * findViewById is generic, so the view is cast to WelranexSwitcher on return, and a different
     * view type at that id fails with ClassCastException.
     */
    static WelranexSwitcher switcher(Activity page, int id) {
        return page.findViewById(id);
    }
}
