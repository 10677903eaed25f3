package com.welranex.nques.user.login;

import static com.welranex.nques.user.UserSteps.click;
import static com.welranex.nques.user.UserSteps.text;
import static com.welranex.nques.user.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.welranex.core.ProxyApplication;
import com.welranex.core.disklrucache.DiskCacheProxy;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.route.Router;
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

    /** After a logout, a user with a profile logs in by password, is cached and goes to the main screen. */
    @Test
    public void logsInByPasswordAfterLogoutAndGoesToMain() {
        Accounts.Account account = Accounts.signUp("first1234");
        Intent main = logInAfterLogout(account, account);

        assertTrue(TokenL3Cache.isLogin());
        assertEquals("Ada Lovelace", UserL3Cache.getInstance().getCache().getDisplayName());
        // the same user again: the cached pages stay and the main page is not reset
        assertEquals("pages", DiskCacheProxy.getInstance(ProxyApplication.get()).readStringCache("cached"));
        assertEquals(0, main.getIntExtra(Router.MainRouter.INTENT_KEY_MAIN_ACTION, -1));
    }

    /** Another user logging in after a logout wipes the first one's cached pages, and the main page opens reset on home. */
    @Test
    public void anotherUserAfterALogoutWipesTheCacheAndResetsMain() {
        Intent main = logInAfterLogout(Accounts.signUp("other1234"), Accounts.signUp("first1234"));

        assertNull(DiskCacheProxy.getInstance(ProxyApplication.get()).readStringCache("cached"));
        assertEquals(Router.MainRouter.INTENT_VALUE_MAIN_WHERE_HOME_CODE, main.getIntExtra(Router.MainRouter.INTENT_KEY_MAIN_WHERE, -1));
        assertEquals(Router.MainRouter.INTENT_VALUE_MAIN_ACTION_RESET_CODE, main.getIntExtra(Router.MainRouter.INTENT_KEY_MAIN_ACTION, -1));
    }

    /** before logs in and out with a page cached, then account (password first1234) logs in on the login screen. */
    private static Intent logInAfterLogout(Accounts.Account before, Accounts.Account account) {
        Accounts.call("PUT", "/api/base/profile/personal-basic", null, account, "{\"name\":\"Ada Lovelace\"}");
        Accounts.logInApp(before);
        DiskCacheProxy.getInstance(ProxyApplication.get()).writeCache("cached", "pages");
        ProxyApplication.logout();

        AppDriver driver = UserSteps.startLoggedOut();
        Activity page = UserSteps.openAccountPage(driver, true);
        Activity login = UserSteps.enterAccount(driver, page, "China", account.userName.substring(3));
        type(login, R.id.et_password, "first1234");
        click(login, R.id.btn_next);
        return UserSteps.routedTo(driver, UserSteps.MAIN);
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
