// Part of the stand-in for the app's servers: the REST endpoints of NotifyApi (so far the notification settings).
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The four notification switches of the signed-in user. Each PUT takes ?isEnabled=true|false;
 * GET answers the four and globalEnabled, which is on while any of them is.
 */
class NotifyApiHandler {

    void register(Router r) {
        r.auth("GET", "/api/notify/setting", this::settings);
        r.auth("PUT", "/api/notify/setting/system-message", c -> put(c, "systemMessageEnabled"));
        r.auth("PUT", "/api/notify/setting/user-message", c -> put(c, "userMessageEnabled"));
        r.auth("PUT", "/api/notify/setting/q-and-aMessage", c -> put(c, "qAndAMessageEnabled"));
        r.auth("PUT", "/api/notify/setting/events-message", c -> put(c, "eventsMessageEnabled"));
    }

    private void settings(Call call) throws IOException {
        JsonObject answer = call.user.notify.deepCopy();
        boolean any = false;
        for (String key : answer.keySet()) {
            any |= answer.get(key).getAsBoolean();
        }
        answer.addProperty("globalEnabled", any);
        call.json(200, answer);
    }

    private void put(Call call, String key) throws IOException {
        String enabled = call.query.get("isEnabled");
        if (!"true".equalsIgnoreCase(enabled) && !"false".equalsIgnoreCase(enabled)) {
            call.invalid("isEnabled", "isEnabled must be true or false.");
            return;
        }
        call.user.notify.addProperty(key, Boolean.parseBoolean(enabled));
        call.noContent();
    }
}
