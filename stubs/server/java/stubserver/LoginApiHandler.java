// Part of the stand-in for the app's servers: the sign-in server's token endpoint (LoginRequestApi, TokenClient).
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * POST /connect/token, form-encoded. grant_type=password takes username (phone with "+" and
 * region code, or e-mail) and password, which may also be an unused code from send-login-code;
 * grant_type=refresh_token takes refresh_token. Refusals are HTTP 400 with
 * {"error":..., "error_description":...}, the text RealLoginPresenter shows.
 */
class LoginApiHandler {

    static final String CLIENT_ID = "Android_App";
    static final String DEFAULT_SCOPE = "openid profile offline_access nques";

    private final Store mStore;

    LoginApiHandler(Store store) {
        mStore = store;
    }

    void register(Router router) {
        router.open("POST", "/connect/token", this::token);
    }

    private void token(Call call) throws IOException {
        Map<String, String> form = call.form();
        if (!CLIENT_ID.equals(form.get("client_id"))) {
            refuse(call, "invalid_client", "Unknown client: " + form.get("client_id"));
            return;
        }
        String grantType = String.valueOf(form.get("grant_type"));
        Store.Account account;
        if ("password".equals(grantType)) {
            account = mStore.findAccount(form.get("username"));
            String password = form.get("password");
            if (account == null || password == null) {
                refuse(call, "invalid_grant", "Invalid username or password!");
                return;
            }
            if (mStore.checkCode(account.userName(), Store.PURPOSE_LOGIN, password)) {
                mStore.useCode(account.userName(), Store.PURPOSE_LOGIN);
            } else if (!password.equals(account.password)) {
                refuse(call, "invalid_grant", "Invalid username or password!");
                return;
            }
            account.latestLoginLocation = call.exchange.getRemoteAddress().getAddress().getHostAddress();
        } else if ("refresh_token".equals(grantType)) {
            Store.Token old = mStore.refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            account = old == null || old.expiresAt < System.currentTimeMillis() ? null : mStore.accounts.get(old.userId);
            if (account == null) {
                refuse(call, "invalid_grant", "The refresh token is invalid or expired.");
                return;
            }
        } else {
            refuse(call, "unsupported_grant_type", "Unsupported grant type: " + grantType);
            return;
        }
        long now = System.currentTimeMillis();
        String access = mStore.newToken();
        String refresh = mStore.newToken();
        mStore.accessTokens.put(access, new Store.Token(account.id, now + Store.ACCESS_TOKEN_SECONDS * 1000L));
        mStore.refreshTokens.put(refresh, new Store.Token(account.id, now + Store.REFRESH_TOKEN_MS));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", access);
        answer.addProperty("expires_in", Store.ACCESS_TOKEN_SECONDS);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("refresh_token", refresh);
        String scope = form.get("scope");
        answer.addProperty("scope", scope == null || scope.isEmpty() ? DEFAULT_SCOPE : scope);
        call.json(200, answer);
    }

    private void refuse(Call call, String error, String description) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        answer.addProperty("error_description", description);
        call.json(400, answer);
    }
}
