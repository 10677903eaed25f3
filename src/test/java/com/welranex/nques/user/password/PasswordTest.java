/*
 * Covers both ways a password changes: resetting a forgotten one with a sent code from the login
 * screen, and changing it while logged in. Each test signs up a fresh account with a known
 * password. It then checks through UserSteps.canLogIn that the old password is refused and the new
 * one accepted.
 */
package com.welranex.nques.user.password;

import static com.welranex.nques.user.UserSteps.click;
import static com.welranex.nques.user.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.testing.StandInServer;
import com.welranex.nques.user.R;
import com.welranex.nques.user.UserSteps;
import com.welranex.nques.user.password.forget.ForgetPasswordActivity;
import com.welranex.nques.user.password.set.SetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PasswordTest {

    /** From the password step, a forgotten password is reset with the sent code, and the user is logged in. */
    @Test
    public void aForgottenPasswordIsResetAndLogsIn() {
        Accounts.Account account = Accounts.signUp("forgot123");
        AppDriver driver = UserSteps.startLoggedOut();
        Activity page = UserSteps.openAccountPage(driver, true);
        Activity login = UserSteps.enterAccount(driver, page, "China", account.userName.substring(3));
        // The forget-password link is on the password step that enterAccount reaches.
        click(login, R.id.btn_forget_password);
        Activity forget = driver.settle();
        assertEquals(ForgetPasswordActivity.class, forget.getClass());

        // The code arrives asynchronously, so the test polls StandInServer until one is recorded
        // for the user name, then types that code.
        UserSteps.waitFor(driver, () -> StandInServer.get().latestCode(account.userName) != null);
        type(forget, R.id.et_code, StandInServer.get().latestCode(account.userName));
        type(forget, R.id.et_password, "remember123");
        click(forget, R.id.btn_next);

        // The account was given no profile, so a successful reset lands on choosing an identity
        // rather than on the main page.
        UserSteps.routedTo(driver, UserSteps.CHOOSE_IDENTITY);
        assertTrue(TokenL3Cache.isLogin());
        assertFalse(UserSteps.canLogIn(account.userName, "forgot123"));
        assertTrue(UserSteps.canLogIn(account.userName, "remember123"));
    }

    /** A logged-in user changes the password; the new one works and the old one is refused. */
    @Test
    public void aChangedPasswordWorksAndTheOldOneIsRefused() {
        Accounts.Account account = Accounts.signUp("before123");
        Accounts.logInApp(account);
        // The screen is built directly with Robolectric instead of through the app's navigation,
        // since the user is already logged in.
        Activity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(set, R.id.et_old_password, "before123");
        type(set, R.id.et_new_password, "after1234");
        type(set, R.id.et_confirm_password, "after1234");
        click(set, R.id.btn_next);

        // A null driver is passed to waitFor, and the screen finishing is taken as the change
        // having been accepted.
        UserSteps.waitFor(null, set::isFinishing);
        assertFalse(UserSteps.canLogIn(account.userName, "before123"));
        assertTrue(UserSteps.canLogIn(account.userName, "after1234"));
    }
}
