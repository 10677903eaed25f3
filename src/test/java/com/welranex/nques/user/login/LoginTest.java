package com.welranex.nques.user.login;

import static com.welranex.nques.user.UserSteps.click;
import static com.welranex.nques.user.UserSteps.text;
import static com.welranex.nques.user.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welranex.core.ProxyApplication;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.R;
import com.welranex.nques.user.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginTest {

    /** J5: after a logout, a user with a profile logs in by password, is cached and goes to the main screen. */
    @Test
    public void logsInByPasswordAfterLogoutAndGoesToMain() {
        Accounts.Account account = Accounts.signUp("first1234");
        Accounts.call("PUT", "/api/base/profile/personal-basic", null, account, "{\"name\":\"Ada Lovelace\"}");
        Accounts.logInApp(account);
        ProxyApplication.logout();

        AppDriver driver = UserSteps.startLoggedOut();
        Activity page = UserSteps.openAccountPage(driver, true);
        Activity login = UserSteps.enterAccount(driver, page, "China", account.userName.substring(3));
        type(login, R.id.et_password, "first1234");
        click(login, R.id.btn_next);

        UserSteps.routedTo(driver, UserSteps.MAIN);
        assertTrue(TokenL3Cache.isLogin());
        assertEquals("Ada Lovelace", UserL3Cache.getInstance().getCache().getDisplayName());
    }

    /** An empty number and a wrong password each show the app's message and go no further. */
    @Test
    public void anEmptyNumberAndAWrongPasswordAreRefusedWithAMessage() {
        Accounts.Account account = Accounts.signUp("right1234");
        AppDriver driver = UserSteps.startLoggedOut();
        Activity page = UserSteps.openAccountPage(driver, true);
        UserSteps.pickRegion(page, "China");
        click(page, R.id.btn_next);
        assertEquals(page.getString(R.string.invalid_phone_number), text(page, R.id.tv_phone_error_hint));
        assertSame(page, driver.settle());

        Activity login = UserSteps.enterAccount(driver, page, "China", account.userName.substring(3));
        type(login, R.id.et_password, "wrong1234");
        click(login, R.id.btn_next);
        UserSteps.waitFor(driver, () -> "Invalid username or password!".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(login, driver.top());
        assertFalse(TokenL3Cache.isLogin());
    }
}
