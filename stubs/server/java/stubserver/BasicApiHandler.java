// Part of the stand-in for the app's servers: the REST endpoints of BasicApi (so far those of account cancellation).
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Account cancellation in two steps: verify-password answers a nonce, logoff takes it as
 * captchaCode and deletes the account with its tokens. BasicApi's get_user and get_other share
 * their paths with HttpRequestApi and are served by UserApiHandler.
 */
class BasicApiHandler {

    private final Store mStore;

    BasicApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
        r.auth("POST", "/api/base/account/verify-password", this::verifyPassword);
        r.auth("POST", "/api/base/account/logoff", this::logoff);
    }

    private void verifyPassword(Call call) throws IOException {
        if (!call.user.password.equals(Call.str(call.json(), "password"))) {
            call.error(400, "WrongPassword", "The password is not correct.");
            return;
        }
        call.user.cancellationNonce = mStore.newToken();
        call.user.cancellationNonceExpiry = System.currentTimeMillis() + Store.CODE_LIFETIME_MS;
        JsonObject answer = new JsonObject();
        answer.addProperty("nonce", call.user.cancellationNonce);
        call.json(200, answer);
    }

    private void logoff(Call call) throws IOException {
        String nonce = Call.str(call.json(), "captchaCode");
        if (call.user.cancellationNonce == null || !call.user.cancellationNonce.equals(nonce)
                || call.user.cancellationNonceExpiry < System.currentTimeMillis()) {
            call.error(400, "InvalidNonce", "Confirm the password again before cancelling the account.");
            return;
        }
        mStore.deleteAccount(call.user);
        call.noContent();
    }
}
