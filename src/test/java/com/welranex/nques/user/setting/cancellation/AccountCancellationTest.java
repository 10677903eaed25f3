/*
 * Checks cancelling an account from the settings hub. Each test logs in a new user, opens the
 * cancellation page and types into its password field. A correct password must be accepted before
 * the confirmation step appears. Its confirm and cancel views either delete the account and log
 * out, or close the page and keep everything. Whether the account still exists is checked with
 * fresh log-in attempts through UserSteps.canLogIn.
 */
package com.welranex.nques.user.setting.cancellation;

import static com.welranex.nques.user.UserSteps.click;
import static com.welranex.nques.user.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.R;
import com.welranex.nques.user.UserSteps;
import com.welranex.nques.user.setting.SettingsSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AccountCancellationTest {

    /** A wrong password is refused; the right one leads to the confirmation, which cancels the account and logs out. */
    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneCancelsTheAccount() {
        Accounts.Account account = SettingsSteps.loggedInUser("Ada Byron", "cancel123");
        AppDriver driver = SettingsSteps.start();
        Activity settings = SettingsSteps.open(driver, Router.UserRouter::goSetting);
        click(settings, R.id.fl_account_cancellation);
        Activity page = driver.settle();
        assertEquals(AccountCancellationActivity.class, page.getClass());
        // The password field is polled for because the page fills its content after opening.
        UserSteps.waitFor(driver, () -> page.findViewById(R.id.et_password) != null);
        // The contact line must show the account's own user name.
        assertEquals(account.userName, UserSteps.text(page, R.id.tv_contact));
        assertFalse(page.findViewById(R.id.btn_next).isEnabled());

        type(page, R.id.et_password, "wrong1234");
        click(page, R.id.btn_next);
        // Waits for any toast, then requires the exact refusal text, with no confirmation view
        // shown.
        UserSteps.waitFor(driver, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The password is not correct.", ShadowToast.getTextOfLatestToast());
        assertNull(page.findViewById(R.id.view_confirm));

        type(page, R.id.et_password, "cancel123");
        click(page, R.id.btn_next);
        UserSteps.waitFor(driver, () -> page.findViewById(R.id.view_confirm) != null);
        // Logging in still works right up to the confirmation, so the failed log-in afterwards can
        // only come from the confirm tap.
        assertTrue(UserSteps.canLogIn(account.userName, "cancel123"));
        click(page, R.id.view_confirm);
        UserSteps.waitFor(driver, () -> !TokenL3Cache.isLogin());
        assertFalse(UserSteps.canLogIn(account.userName, "cancel123"));
    }

    /** Next stays off while the password is empty; keeping the account at the confirmation closes the page and cancels nothing. */
    @Test
    public void keepingTheAccountCancelsNothing() {
        Accounts.Account account = SettingsSteps.loggedInUser("Kay Keep", "keep12345");
        AppDriver driver = SettingsSteps.start();
        Activity settings = SettingsSteps.open(driver, Router.UserRouter::goSetting);
        click(settings, R.id.fl_account_cancellation);
        Activity page = driver.settle();
        UserSteps.waitFor(driver, () -> page.findViewById(R.id.et_password) != null);
        type(page, R.id.et_password, "keep12345");
        // Next follows the field's content: it turns on with text typed and goes off again once
        // the field is empty.
        assertTrue(page.findViewById(R.id.btn_next).isEnabled());
        type(page, R.id.et_password, "");
        assertFalse(page.findViewById(R.id.btn_next).isEnabled());

        type(page, R.id.et_password, "keep12345");
        click(page, R.id.btn_next);
        UserSteps.waitFor(driver, () -> page.findViewById(R.id.view_cancel) != null);
        // Choosing to keep the account returns to the hub, and both the app's login and a fresh
        // log-in still work.
        click(page, R.id.view_cancel);
        assertEquals(settings, driver.settle());
        assertTrue(TokenL3Cache.isLogin());
        assertTrue(UserSteps.canLogIn(account.userName, "keep12345"));
    }
}
