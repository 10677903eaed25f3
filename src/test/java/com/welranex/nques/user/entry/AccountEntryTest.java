/*
 * Drives the logged-out entry flow under Robolectric. UserSteps.startLoggedOut launches the app to
 * AccessActivity with its consent dialog open. From there the tests continue either to the phone
 * page or to the failure screen shown when the user cannot be loaded after login. Accounts.signUp
 * supplies the user name and tokens up front, so the typed number and saved tokens belong to a
 * real account. Native graphics mode lets AppDriver.screenshot render the phone page.
 */
package com.welranex.nques.user.entry;

import static com.welranex.nques.user.UserSteps.click;
import static com.welranex.nques.user.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.R;
import com.welranex.nques.user.UserSteps;
import com.welranex.nques.user.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountEntryTest {

    /** Consent on first start, the region list, the number as typed, and a known account goes on to its password. */
    @Test
    public void aKnownPhoneNumberGoesOnToThePasswordStep() throws Exception {
        Accounts.Account account = Accounts.signUp("secret123");
        AppDriver driver = UserSteps.startLoggedOut();
        // The consent dialog is still open at this point; openAccountPage agrees to it before
        // choosing the phone page.
        TextView consent = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message);
        assertTrue(consent.getText().toString().contains("Privacy Policy"));

        Activity page = UserSteps.openAccountPage(driver, true);
        UserSteps.pickRegion(page, "China");
        // substring(3) drops the "+86" prefix, which the region pick supplies as the area code
        // shown beside the field.
        UserSteps.type(page, R.id.et_phone, account.userName.substring(3));
        assertEquals("+86", text(page, R.id.tv_area_code));
        String typed = text(page, R.id.et_phone);
        // The field groups the digits as three, four and the rest, so 13900000001 shows as "139
        // 0000 0001".
        assertEquals(account.userName.substring(3, 6) + " " + account.userName.substring(6, 10) + " " + account.userName.substring(10), typed);
        AppDriver.screenshot(page, new File("target/screens/user-entry-phone.png"));

        click(page, R.id.btn_next);
        // The account check runs against the server, so the test waits for a new top screen
        // instead of reading it at once.
        Activity login = UserSteps.waitFor(driver, () -> driver.top() != page);
        assertEquals(LoginActivity.class, login.getClass());
        // The password step shows the area code and the grouped number together as the contact.
        assertEquals("+86 " + typed, text(login, R.id.tv_contact));
    }

    /** The login's profile request failed; Try again loads the user and goes on. */
    @Test
    public void tryAgainLoadsTheUserAndGoesOn() {
        Accounts.Account account = Accounts.signUp("secret123");
        AppDriver driver = UserSteps.startLoggedOut();
        Activity page = UserSteps.openAccountPage(driver, false);
        // A valid token is saved before the account page finishes with RESULT_OK, so the screen
        // that settles next is the one the entry flow opens after a login.
        TokenL3Cache.getInstance().saveCache(new TokenL3Cache.Token("Bearer", account.accessToken, account.refreshToken, 3600, "openid"));
        page.setResult(Activity.RESULT_OK);
        page.finish();

        Activity failure = driver.settle();
        assertEquals(ObtainUserFailureActivity.class, failure.getClass());
        assertEquals(View.VISIBLE, failure.findViewById(R.id.group_error).getVisibility());
        click(failure, R.id.try_again);
        // Try again must load the user into UserL3Cache and route on to the identity choice
        // screen. The driver holds that screen and records its intent instead of starting it.
        UserSteps.routedTo(driver, UserSteps.CHOOSE_IDENTITY);
        assertTrue(UserL3Cache.getInstance().hasCache());
    }
}
