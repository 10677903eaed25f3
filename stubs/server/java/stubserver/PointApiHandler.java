// Part of the stand-in for the app's servers: the points of PointApi.
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * A user's reward points: every account starts with WELCOME_POINTS (the stand-in's grant in place
 * of the points a real server awards for activity) and loses what it donates (BehaviourApiHandler).
 */
class PointApiHandler {

    static final int WELCOME_POINTS = 100;

    private final Store mStore;

    PointApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
        r.auth("GET", "/api/points/reward-point/mine", this::mine);
    }

    int available(Store.Account user) {
        return WELCOME_POINTS - mStore.behaviourApi.donatedPoints(user.id);
    }

    private void mine(Call call) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("available", available(call.user));
        call.json(200, o);
    }
}
