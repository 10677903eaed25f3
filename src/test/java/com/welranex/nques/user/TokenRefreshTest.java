package com.welranex.nques.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.entry.AccessActivity;
import com.welranex.nques.user.model.http.UserHttpModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The access token is renewed behind the user's back, and a refused renewal sends the user to log in. */
@RunWith(AppTestRunner.class)
public class TokenRefreshTest {

    /** A token past its lifetime is refreshed before the request goes out, and the request succeeds. */
    @Test
    public void aTokenPastItsLifetimeIsRefreshedUnseen() {
        Accounts.Account account = Accounts.signUp("token1234");
        Accounts.logInApp(account);
        TokenL3Cache.getInstance().saveCache(new TokenL3Cache.Token("Bearer", account.accessToken, account.refreshToken, 60, "openid"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertNotNull(loadMine().user);
        assertNotEquals(account.accessToken, TokenL3Cache.getInstance().getCache().getAccessToken());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** 401: a refused access token is refreshed once and the request is sent again with the new one. */
    @Test
    public void aRefusedAccessTokenIsRefreshedAndTheRequestRepeated() {
        Accounts.Account account = Accounts.signUp("token1234");
        Accounts.logInApp(account);
        TokenL3Cache.getInstance().saveCache(new TokenL3Cache.Token("Bearer", "revoked", account.refreshToken, 3600, "openid"));

        assertNotNull(loadMine().user);
        assertNotEquals("revoked", TokenL3Cache.getInstance().getCache().getAccessToken());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** 401 with a refused refresh: the login is dropped and the login entry opens. */
    @Test
    public void aRefusedRefreshSendsTheUserToTheLoginEntry() {
        TokenL3Cache.getInstance().saveCache(new TokenL3Cache.Token("Bearer", "revoked", "revoked-too", 3600, "openid"));

        assertNotNull(loadMine().error);
        UserSteps.waitFor(null, () -> !TokenL3Cache.isLogin());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccessActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(TokenL3Cache.isLogin());
    }

    private static final class Result {
        UserDto user;
        Throwable error;
    }

    /** The user's own profile, requested the way the app loads it (UserHttpModel code 21). */
    private static Result loadMine() {
        Result result = new Result();
        new UserHttpModel().exec(UserHttpModel.GET_MINE_PROFILE, null, new ModelProxy.Response<UserDto>() {
            @Override
            public void onSuccessful(UserDto user) {
                result.user = user;
            }

            @Override
            public void onError(Throwable error) {
                result.error = error;
            }
        });
        UserSteps.waitFor(null, () -> result.user != null || result.error != null);
        return result;
    }
}
