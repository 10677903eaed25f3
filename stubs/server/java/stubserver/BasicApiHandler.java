// Part of the stand-in for the app's servers: the REST endpoints of BasicApi (account cancellation, the follow lists of users, ads).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Account cancellation in two steps: verify-password answers a nonce, logoff takes it as
 * captchaCode and deletes the account with its tokens. BasicApi's get_user and get_other share
 * their paths with HttpRequestApi and are served by UserApiHandler. The user-lookup lists of a
 * behaviour (?Type, 2 follow) are read from BehaviourApiHandler: my-act the users the caller did it
 * on (latest first), other-act the users who did it on the caller. Ads are placed by the ad
 * service's operators (here POST /stub/ads, an AdsDto item with its position) and answered by
 * position.
 */
class BasicApiHandler {

    private final Store mStore;
    private final UserApiHandler mUsers;
    /** The placed ads, AdsDto items, oldest first. */
    final List<JsonObject> ads = new ArrayList<>();

    BasicApiHandler(Store store) {
        mStore = store;
        mUsers = new UserApiHandler(store);
    }

    void register(Router r) {
        r.auth("POST", "/api/base/account/verify-password", this::verifyPassword);
        r.auth("POST", "/api/base/account/logoff", this::logoff);
        r.auth("GET", "/api/base/user-lookup/my-act", c -> lookups(c, true));
        r.auth("GET", "/api/base/user-lookup/other-act", c -> lookups(c, false));
        r.open("GET", "/api/base/ad", this::ads);
        r.open("POST", "/stub/ads", this::placeAd);
        r.auth("GET", "/api/base/microcard/has", this::hasMicroCard);
        r.auth("GET", "/api/base/microcard/{id}", this::microCard);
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

    private void lookups(Call call, boolean mine) throws IOException {
        int type = call.number("Type", BehaviourApiHandler.TYPE_FOLLOW);
        List<Store.Account> users = new ArrayList<>();
        if (mine) {
            for (String id : mStore.behaviourApi.ids(call.user.id, type, BehaviourApiHandler.ASSOCIATE_USER)) {
                if (mStore.accounts.containsKey(id)) {
                    users.add(mStore.accounts.get(id));
                }
            }
        } else {
            for (Store.Account a : mStore.accounts.values()) {
                if (mStore.behaviourApi.has(a.id, call.user.id, type)) {
                    users.add(a);
                }
            }
        }
        JsonArray items = new JsonArray();
        for (Store.Account a : call.page(users)) {
            items.add(lookup(a, call));
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("totalCount", users.size());
        call.json(200, page);
    }

    private void ads(Call call) throws IOException {
        List<String> positions = values(call, "Positions");
        JsonArray items = new JsonArray();
        for (JsonObject ad : ads) {
            if (positions.contains(Call.str(ad, "position"))) {
                items.add(ad);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        call.json(200, answer);
    }

    private void placeAd(Call call) throws IOException {
        JsonObject ad = call.json();
        if (ad == null || Call.str(ad, "position") == null) {
            call.invalid("position", "An ad needs the position it is shown in.");
            return;
        }
        ad.addProperty("id", ads.size() + 1);
        ads.add(ad);
        call.json(200, ad);
    }

    /** InviteUserDto: a user as the lookup lists show it to the caller. */
    private JsonObject lookup(Store.Account a, Call call) {
        JsonObject u = mUsers.userDto(a, call.user, call);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.add("displayName", u.get("displayName"));
        o.add("avatarUrl", u.get("avatarUrl"));
        o.add("title", u.get("title"));
        o.add("organization", u.get("organizationName"));
        o.add("memberType", u.get("memberType"));
        o.add("isCertified", u.get("isCertified"));
        o.addProperty("isFollowing", mStore.isFollowing(call.user.id, a.id));
        return o;
    }

    /** Every value of a query key that may repeat (Ids=a&Ids=b). */
    static List<String> values(Call call, String key) {
        List<String> values = new ArrayList<>();
        String raw = call.exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            Map<String, String> one = Call.parseForm(pair);
            if (one.containsKey(key)) {
                values.add(one.get(key));
            }
        }
        return values;
    }


    // ---- scholar cards (micro cards): a user's card is made from their completed profile ----

    private void hasMicroCard(Call call) throws IOException {
        Store.Account a = mStore.accounts.get(call.query.get("userId"));
        call.json(200, new JsonPrimitive(a != null && mUsers.userDto(a, call.user, call).get("isCompleted").getAsBoolean()));
    }

    /** MicroCardDto of the user with this id. */
    private void microCard(Call call) throws IOException {
        Store.Account a = mStore.accounts.get(call.param("id"));
        JsonObject user = a == null ? null : mUsers.userDto(a, call.user, call);
        if (user == null || !user.get("isCompleted").getAsBoolean()) {
            call.error(404, "NotFound", "This user has no scholar card.");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", a.id);
        o.add("name", user.get("displayName"));
        o.add("organization", user.get("organizationName"));
        o.add("professionalTitle", user.get("title"));
        o.addProperty("emailAddress", a.email);
        JsonObject personal = user.get("personal").isJsonObject() ? user.getAsJsonObject("personal") : null;
        JsonArray educations = personal == null ? new JsonArray() : personal.getAsJsonArray("educations");
        o.add("degree", educations.size() == 0 ? null : educations.get(0).getAsJsonObject().get("degreeName"));
        o.addProperty("location", a.regionCode);
        o.addProperty("isFollow", mStore.isFollowing(call.user.id, a.id));
        call.json(200, o);
    }
}
