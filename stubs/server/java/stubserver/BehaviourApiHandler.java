// Part of the stand-in for the app's servers: the behaviours (follow, favourite, upvote, donate) of BehaviourApi.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A behaviour is what a user did to something: its type (0 upvote, 1 favourite, 2 follow, 3 share,
 * 4 donate with donatePoints, and the others the app sends) on an associate id of an associate type
 * (0 question, 1 answer, 2 conference, 3 user, 4 forum). Each user's behaviours are kept by
 * "type|associateId"; following a user (type 2 on associate type 3) is also kept in the Store's
 * follows, which the profiles count. The "my-act" lists and the counts and flags of questions and
 * answers are read from here (ids, count, has); donations add up per item and per donor.
 */
class BehaviourApiHandler {

    static final int TYPE_UPVOTE = 0;
    static final int TYPE_FAVORITE = 1;
    static final int TYPE_FOLLOW = 2;
    static final int TYPE_SHARE = 3;
    static final int TYPE_DONATE = 4;
    static final int ASSOCIATE_QUESTION = 0;
    static final int ASSOCIATE_ANSWER = 1;
    static final int ASSOCIATE_USER = 3;

    private final Store mStore;
    /** userId to that user's behaviours by "type|associateId", oldest first. */
    private final Map<String, Map<String, JsonObject>> mActs = new HashMap<>();

    BehaviourApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
        r.auth("POST", "/api/behaviours/act", this::act);
        r.auth("DELETE", "/api/behaviours/act/{AssociateId}/{Type}", this::undo);
        r.auth("GET", "/api/behaviours/act/current-user", this::mine);
    }

    Map<String, JsonObject> acts(String userId) {
        return mActs.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    /** Whether the user did this type of behaviour on the id. */
    boolean has(String userId, String associateId, int type) {
        return userId != null && acts(userId).containsKey(type + "|" + associateId);
    }

    /** How many users did this type of behaviour on the id. */
    int count(String associateId, int type) {
        int n = 0;
        for (Map<String, JsonObject> acts : mActs.values()) {
            n += acts.containsKey(type + "|" + associateId) ? 1 : 0;
        }
        return n;
    }

    /** The ids of one associate type that the user did this type of behaviour on, latest first. */
    List<String> ids(String userId, int type, int associateType) {
        List<String> ids = new ArrayList<>();
        for (JsonObject act : acts(userId).values()) {
            if (act.get("type").getAsInt() == type && act.get("associateType").getAsInt() == associateType) {
                ids.add(0, Call.str(act, "associateId"));
            }
        }
        return ids;
    }

    /** The points a user has donated in all, which their balance loses. */
    int donatedPoints(String userId) {
        int sum = 0;
        for (JsonObject act : acts(userId).values()) {
            sum += act.has("donatePoints") ? act.get("donatePoints").getAsInt() : 0;
        }
        return sum;
    }

    /** Forgets every behaviour on an id that no longer exists (a deleted question or answer). */
    void forget(String associateId) {
        for (Map<String, JsonObject> acts : mActs.values()) {
            acts.values().removeIf(act -> associateId.equals(Call.str(act, "associateId")));
        }
    }

    private void act(Call call) throws IOException {
        JsonObject body = call.json();
        String id = Call.str(body, "associateId");
        if (id == null || id.isEmpty() || Call.str(body, "type") == null) {
            call.invalid("associateId", "Name what the behaviour is about and its type.");
            return;
        }
        int type = body.get("type").getAsInt();
        int associateType = body.has("associateType") ? body.get("associateType").getAsInt() : 0;
        String key = type + "|" + id;
        JsonObject earlier = acts(call.user.id).remove(key);
        JsonObject act = new JsonObject();
        act.addProperty("associateId", id);
        act.addProperty("associateType", associateType);
        act.addProperty("type", type);
        act.addProperty("creationTime", Call.now());
        if (Call.str(body, "donatePoints") != null) {
            int points = body.get("donatePoints").getAsInt();
            if (points <= 0) {
                call.invalid("donatePoints", "Donate at least one point.");
                return;
            }
            // donations to the same item add up
            act.addProperty("donatePoints", points + (earlier != null && earlier.has("donatePoints") ? earlier.get("donatePoints").getAsInt() : 0));
        }
        acts(call.user.id).put(key, act);
        if (type == TYPE_FOLLOW && associateType == ASSOCIATE_USER) {
            mStore.follows.computeIfAbsent(call.user.id, k -> new HashSet<>()).add(id);
        }
        if (earlier == null) {
            tellOwner(call.user, id, type, associateType);
        }
        call.noContent();
    }

    /** A first follow or upvote tells the followed user, or the owner of the question or answer. */
    private void tellOwner(Store.Account user, String id, int type, int associateType) {
        if (mStore.notifyApi == null) {
            return;
        }
        if (type == TYPE_FOLLOW && associateType == ASSOCIATE_USER) {
            mStore.notifyApi.notice(id, user, "User_NewFollower", user.id, null, null, 0);
        } else if ((type == TYPE_FOLLOW || type == TYPE_UPVOTE) && mStore.quesApi != null
                && (associateType == ASSOCIATE_QUESTION || associateType == ASSOCIATE_ANSWER)) {
            String[] owner = mStore.quesApi.ownerAndTitle(id);
            if (owner != null) {
                String what = associateType == ASSOCIATE_QUESTION ? "Question" : "Answer";
                mStore.notifyApi.notice(owner[0], user, "Owner_QAndA_" + what + (type == TYPE_FOLLOW ? "_NewFollower" : "_BeApproved"),
                        id, null, owner[1], 0);
            }
        }
    }

    private void undo(Call call) throws IOException {
        String id = call.param("AssociateId");
        int type = Integer.parseInt(call.param("Type"));
        acts(call.user.id).remove(type + "|" + id);
        if (type == TYPE_FOLLOW && mStore.follows.containsKey(call.user.id)) {
            mStore.follows.get(call.user.id).remove(id);
        }
        call.noContent();
    }

    /** The caller's behaviours of the asked types on the asked ids (each a comma-separated list). */
    private void mine(Call call) throws IOException {
        List<String> ids = Arrays.asList(String.valueOf(call.query.get("AssociateIds")).split(","));
        List<String> types = Arrays.asList(String.valueOf(call.query.get("Types")).split(","));
        JsonArray items = new JsonArray();
        for (JsonObject act : acts(call.user.id).values()) {
            if (ids.contains(Call.str(act, "associateId")) && types.contains(Call.str(act, "type"))) {
                items.add(act.deepCopy());
            }
        }
        call.json(200, UserApiHandler.wrapItems(items));
    }
}
