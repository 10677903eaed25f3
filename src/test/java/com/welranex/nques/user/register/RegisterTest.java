/*
 * Registers a new phone number or e-mail address through the UI while the test server requires
 * invitation codes. register takes an inviter's invitationCode from /mine and switches the
 * requirement on. registerInvited then fills the account, invite code, the verification code the
 * server recorded and a password. Finally it checks that the app routed to the identity choice
 * with a login token and a cached user.
 */
package com.welranex.nques.user.register;

import static com.welranex.nques.user.UserSteps.click;
import static com.welranex.nques.user.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonParser;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.testing.StandInServer;
import com.welranex.nques.user.R;
import com.welranex.nques.user.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class RegisterTest {

    /** A new phone number registers with an invitation code and the code sent to it, and lands logged in. */
    @Test
    public void aNewPhoneNumberRegistersWithAnInvitation() {
        // The region selects phone entry, and the prefix is joined to the number to find the code
        // the server recorded, for example +86 followed by the phone number.
        register("China", Accounts.newPhone(), "+86");
    }

    /** The same for a new e-mail address. */
    @Test
    public void aNewEmailAddressRegistersWithAnInvitation() {
        // A null region makes openAccountPage take the e-mail path, and the empty prefix leaves
        // the address as the key for its code.
        register(null, Accounts.newEmail(), "");
    }

    private static void register(String region, String account, String prefix) {
        Accounts.Account inviter = Accounts.signUp("inviter123");
        String invitation = JsonParser.parseString(Accounts.call("GET", "/api/base/profile/mine", null, inviter, null))
                .getAsJsonObject().get("invitationCode").getAsString();
        // The finally below switches the requirement off again even when registration fails, so
        // the server flag does not carry over to other tests.
        StandInServer.get().store().setInvitationCodeRequired(true);
        try {
            registerInvited(region, account, prefix, invitation);
        } finally {
            StandInServer.get().store().setInvitationCodeRequired(false);
        }
    }

    private static void registerInvited(String region, String account, String prefix, String invitation) {
        AppDriver driver = UserSteps.startLoggedOut();
        Activity page = UserSteps.openAccountPage(driver, region != null);
        Activity register = UserSteps.enterAccount(driver, page, region, account);
        assertEquals(RegisterActivity.class, register.getClass());

        type(register, R.id.et_invite_code, invitation);
        click(register, R.id.btn_next);
        // The first Next sends the code; the wait lasts until the server has recorded one for
        // prefix plus account, and that same code is then typed in.
        UserSteps.waitFor(driver, () -> StandInServer.get().latestCode(prefix + account) != null);
        type(register, R.id.et_code, StandInServer.get().latestCode(prefix + account));
        type(register, R.id.et_password, "welcome123");
        click(register, R.id.btn_next);

        UserSteps.routedTo(driver, UserSteps.CHOOSE_IDENTITY);
        assertTrue(TokenL3Cache.isLogin());
        assertTrue(UserL3Cache.getInstance().hasCache());
    }
}
