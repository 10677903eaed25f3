/*
 * Checks what process start leaves behind. The Application must be registered as both
 * WelranexApplication's and ProxyApplication's instance, and every server URL in Constants must
 * come from StandInServer's base URL. It also checks the first-open flag, and that a saved login
 * token is cleared by ProxyApplication.logout().
 */
package com.welranex.nques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.testing.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The process start. */
@RunWith(AppTestRunner.class)
public class WelranexApplicationTest {

    @Test
    public void processStartTakesTheSettingsAndAnswersProxyApplication() {
        assertSame(RuntimeEnvironment.getApplication(), WelranexApplication.get());
        assertSame(WelranexApplication.get(), ProxyApplication.get());
        String server = StandInServer.get().baseUrl();
        // The API and login servers share one base URL, so both requests reach the same server.
        assertEquals(server, Constants.API_SERVER_URL);
        assertEquals(server, Constants.LOGIN_SERVER_URL);
        // The privacy policy URL is derived from that base by appending /policy.
        assertEquals(server + "/policy", Constants.LAW_PRIVACY_POLICY_URL);
        assertEquals("com.welranex.nques.fileprovider", Constants.FILE_PROVIDER_AUTHORITY);
        assertTrue(Constants.IS_FIRST_OPEN_APP);

        // Saving a token into TokenL3Cache is what makes isLogin() report a logged-in user.
        TokenL3Cache.getInstance().saveCache(new TokenL3Cache.Token("Bearer", "a", "r", 3600, "s"));
        assertTrue(TokenL3Cache.isLogin());
        // ProxyApplication reaches the Application's logout() by reflection
        ProxyApplication.logout();
        // After logout the cached token no longer counts as a login.
        assertFalse(TokenL3Cache.isLogin());
        assertFalse(ProxyApplication.hasNewVersion());
    }
}
