package com.welranex.nques.testing;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Users on the stand-in server, made over HTTP the way the app's own calls make them, for tests whose job
 * starts after sign-up (another user, or a logged-in app).
 */
public final class Accounts {
    // each sandbox (test configuration) loads this class anew: a random start keeps their numbers apart
    private static final AtomicInteger SEQUENCE = new AtomicInteger(new java.util.Random().nextInt(90_000_000));
    private static final Gson GSON = new Gson();

    /** A signed-up user and its tokens. */
    public static final class Account {
        public final String userName;
        public final String password;
        public String accessToken;
        public String refreshToken;

        Account(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        /** "Bearer <access token>" for the Authorization header. */
        public String bearer() {
            return "Bearer " + accessToken;
        }
    }

    private Accounts() {
    }

    /** A new phone number that no test used before in this JVM, e.g. "13900000001" (region CN, +86). */
    public static String newPhone() {
        return String.format("139%08d", SEQUENCE.incrementAndGet());
    }

    /** A new e-mail address that no test used before in this JVM. */
    public static String newEmail() {
        return "user" + SEQUENCE.incrementAndGet() + "@example.org";
    }

    /** Registers a phone user (+86) with a password and logs it in on the stand-in. */
    public static Account signUp(String password) {
        String phone = "+86" + newPhone();
        String device = UUID.randomUUID().toString();
        JsonObject check = new JsonObject();
        check.addProperty("phoneNumberOrEmailAddress", phone);
        check.addProperty("regionCode", "CN");
        call("POST", "/api/base/account/check-account", device, null, GSON.toJson(check));
        call("POST", "/api/base/account/resend-register-code", device, null, "{\"useVoice\":false}");
        JsonObject set = new JsonObject();
        set.addProperty("passwordPlain", password);
        set.addProperty("captchaCode", StandInServer.get().latestCode(phone));
        call("POST", "/api/base/account/set-password", device, null, GSON.toJson(set));
        Account account = new Account(phone, password);
        logIn(account);
        return account;
    }

    /** Gets new tokens for the account at /connect/token (password grant). */
    public static void logIn(Account account) {
        String form = "client_id=Android_App&grant_type=password&username=" + enc(account.userName)
                + "&password=" + enc(account.password);
        JsonObject token = GSON.fromJson(call("POST", "/connect/token", null, null, form), JsonObject.class);
        account.accessToken = token.get("access_token").getAsString();
        account.refreshToken = token.get("refresh_token").getAsString();
    }

    /** Puts the account into the app as its own login does: tokens, then the user read from /profile/mine. */
    public static UserDto logInApp(Account account) {
        TokenL3Cache.getInstance().saveCache(new TokenL3Cache.Token("Bearer", account.accessToken, account.refreshToken, 3600, "openid profile offline_access nques"));
        UserDto user = GSON.fromJson(call("GET", "/api/base/profile/mine", null, account, null), UserDto.class);
        UserL3Cache.saveUser(user);
        return user;
    }

    /** A call to the stand-in as the given account (or none); JSON bodies, or a form for /connect/token. Fails on an error status. */
    public static String call(String method, String path, String device, Account as, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.get().baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (device != null) {
                c.setRequestProperty("Welranex_Identity", device);
            }
            if (as != null) {
                c.setRequestProperty("Authorization", as.bearer());
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", path.startsWith("/connect/") ? "application/x-www-form-urlencoded" : "application/json; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            String text = read(status < 400 ? c.getInputStream() : c.getErrorStream());
            if (status >= 400) {
                throw new IllegalStateException(method + " " + path + " -> " + status + " " + text);
            }
            return text;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
