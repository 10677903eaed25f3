// Part of the stand-in for the app's servers: the REST endpoints of NotifyApi: each user's notices, their groups and read marks, and the notification settings.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The four notification switches of the signed-in user. Each PUT takes ?isEnabled=true|false;
 * GET answers the four and globalEnabled, which is on while any of them is.
 * Notices are made by the other handlers through notice() when a user acts on another's account or
 * content. They are listed newest first under five groups (0 system, 1 user, 2 questions and
 * answers, 3 forums, 4 invitations to answer), each with its unread count; opening a group marks it
 * read.
 */
class NotifyApiHandler {

    /** The switch of each group: a group switched off gets no new notices. */
    private static final String[] GROUP_SETTINGS = {"systemMessageEnabled", "userMessageEnabled",
            "qAndAMessageEnabled", "eventsMessageEnabled", "qAndAMessageEnabled"};

    /** By the app's EventType name: the group, the title, and what the acting user did. */
    private static final String[][] EVENTS = {
            {"User_NewFollower", "1", "New follower", "followed you"},
            {"Owner_QAndA_Question_NewAnswer", "2", "New answer", "answered your question"},
            {"Owner_QAndA_Question_NewFollower", "2", "New follower", "followed your question"},
            {"Owner_QAndA_Answer_NewFollower", "2", "New follower", "followed your answer"},
            {"Owner_QAndA_Question_BeApproved", "2", "Upvote", "upvoted your question"},
            {"Owner_QAndA_Answer_BeApproved", "2", "Upvote", "upvoted your answer"},
            {"Owner_QAndA_Answer_BeAQuestion", "2", "New question", "asked a question about your answer"},
            {"QAndA_BeInvited", "4", "Invitation to answer", "invited you to answer"},
            {"Events_AsAnOrganizer", "3", "Forum invitation", "made you an organizer of"},
            {"Events_AsASpeaker", "3", "Forum invitation", "invited you to speak at"},
            {"Owner_Events_NewAttender", "3", "New attendee", "signed up for"},
            {"Owner_Events_NewFollower", "3", "New follower", "followed"},
            {"Owner_Events_NewQuestion", "3", "New question", "asked a question in"},
            {"Owner_Events_BeApproved", "3", "Upvote", "upvoted"},
            {"Interested_Events_Changed_Time", "3", "Forum changed", "changed the time of"},
            {"Interested_Events_Changed_Address", "3", "Forum changed", "changed the address of"},
            {"Interested_Events_Changed_Content", "3", "Forum changed", "changed the content of"},
            {"Interested_Events_Changed_AddedOrganizer", "3", "Forum changed", "added an organizer to"},
            {"Interested_Events_Changed_AddedSpeaker", "3", "Forum changed", "added a speaker to"},
            {"Concerned_Events_Changed_Link", "3", "Forum changed", "changed the link of"},
            {"User_PointChanged", "0", "Points", "changed your points"},
            {"Common_News", "0", "News", "posted"},
            {"Common_Recommend", "0", "Recommended", "recommends"},
            {"System_NewVersion", "0", "New version", "released"},
            {"System_Maintain", "0", "Maintenance", "announced"}};

    private final Store mStore;
    /** userId to that user's notices, oldest first. */
    private final Map<String, List<JsonObject>> mNotices = new HashMap<>();

    NotifyApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
        r.auth("GET", "/api/notify/setting", this::settings);
        r.auth("PUT", "/api/notify/setting/system-message", c -> put(c, "systemMessageEnabled"));
        r.auth("PUT", "/api/notify/setting/user-message", c -> put(c, "userMessageEnabled"));
        r.auth("PUT", "/api/notify/setting/q-and-aMessage", c -> put(c, "qAndAMessageEnabled"));
        r.auth("PUT", "/api/notify/setting/events-message", c -> put(c, "eventsMessageEnabled"));
        r.auth("GET", "/api/notify/notification", this::list);
        r.auth("GET", "/api/notify/notification/groups", this::groups);
        r.auth("PUT", "/api/notify/notification/read", this::read);
        r.auth("PUT", "/api/notify/notification/read-all", this::readAll);
    }

    /**
     * Tells toUserId that from (null for the system) did eventType, one of the app's EventType
     * names. dataKey is the id of what the notice is about (the followed user, the question, the
     * forum), eventSourceKey the id of what the act made (the new answer or question), text the
     * item's title, activityType 0 for a forum and 1 for an online meeting. Nothing is made for
     * one's own act, an unknown user or type, or a group the user switched off.
     */
    void notice(String toUserId, Store.Account from, String eventType, String dataKey, String eventSourceKey,
                String text, int activityType) {
        Store.Account to = mStore.accounts.get(toUserId);
        String[] event = null;
        for (String[] e : EVENTS) {
            if (e[0].equals(eventType)) {
                event = e;
            }
        }
        int group = event == null ? 0 : Integer.parseInt(event[1]);
        if (to == null || to == from || event == null || !to.notify.get(GROUP_SETTINGS[group]).getAsBoolean()) {
            return;
        }
        String name = from == null ? "" : UserApiHandler.displayName(from);
        JsonObject data = new JsonObject();
        data.addProperty("dataKey", dataKey);
        data.addProperty("eventSourceKey", eventSourceKey);
        data.addProperty("message", text);
        data.addProperty("activityType", activityType);
        JsonObject n = new JsonObject();
        n.addProperty("id", UUID.randomUUID().toString());
        n.addProperty("type", group);
        n.addProperty("title", event[2]);
        n.addProperty("message", (from == null ? "" : (name.isEmpty() ? "Someone" : name) + " " + event[3])
                + (text == null || text.isEmpty() ? "" : (from == null ? "" : ": ") + text));
        n.add("tag", JsonNull.INSTANCE);
        n.addProperty("creationTime", Call.now());
        n.addProperty("eventType", eventType);
        n.add("eventData", data);
        n.add("triggerUser", from == null ? JsonNull.INSTANCE : owner(from));
        n.addProperty("isRead", false);
        notices(toUserId).add(n);
    }

    private List<JsonObject> notices(String userId) {
        return mNotices.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** OwnerDto of the acting user. */
    private JsonObject owner(Store.Account a) {
        JsonObject cert = a.latestCertificationId == null ? null : mStore.certifications.get(a.latestCertificationId);
        boolean certified = cert != null && cert.get("status").getAsInt() == UserApiHandler.CERTIFICATION_PASSED;
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("displayName", UserApiHandler.displayName(a));
        o.addProperty("isCertified", certified);
        o.addProperty("title", a.memberType == 1 ? Call.str(a.personal, "title") : null);
        o.addProperty("memberType", a.memberType);
        o.add("avatarUrl", JsonNull.INSTANCE);
        o.addProperty("organization", certified ? Call.str(cert, "organization")
                : a.memberType == 2 ? Call.str(a.organization, "organizationName") : null);
        return o;
    }

    /** ?SkipCount&MaxResultCount&Type: a page of the caller's notices, newest first; no Type lists all groups. */
    private void list(Call call) throws IOException {
        Integer type = number(call, "Type");
        Integer skip = number(call, "SkipCount");
        Integer max = number(call, "MaxResultCount");
        List<JsonObject> mine = notices(call.user.id);
        JsonArray items = new JsonArray();
        int total = 0;
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject n = mine.get(i);
            if (type == null || n.get("type").getAsInt() == type) {
                if ((skip == null || total >= skip) && (max == null || items.size() < max)) {
                    items.add(n.deepCopy());
                }
                total++;
            }
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("totalCount", total);
        call.json(200, page);
    }

    /** Every group with its unread count and newest notice (null while empty). */
    private void groups(Call call) throws IOException {
        JsonArray items = new JsonArray();
        for (int type = 0; type < GROUP_SETTINGS.length; type++) {
            int unread = 0;
            JsonObject last = null;
            for (JsonObject n : notices(call.user.id)) {
                if (n.get("type").getAsInt() == type) {
                    last = n;
                    unread += n.get("isRead").getAsBoolean() ? 0 : 1;
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("type", type);
            group.addProperty("unreadCount", unread);
            group.add("lastNotification", last == null ? JsonNull.INSTANCE : last.deepCopy());
            items.add(group);
        }
        call.json(200, UserApiHandler.wrapItems(items));
    }

    /** ?type=N marks the caller's notices of that group read. */
    private void read(Call call) throws IOException {
        Integer type = number(call, "type");
        if (type == null) {
            call.invalid("type", "type must be a notice group.");
            return;
        }
        for (JsonObject n : notices(call.user.id)) {
            if (n.get("type").getAsInt() == type) {
                n.addProperty("isRead", true);
            }
        }
        call.noContent();
    }

    private void readAll(Call call) throws IOException {
        for (JsonObject n : notices(call.user.id)) {
            n.addProperty("isRead", true);
        }
        call.noContent();
    }

    /** The query value as an int; null when it is missing or not a number. */
    private static Integer number(Call call, String key) {
        try {
            return Integer.valueOf(call.query.get(key));
        } catch (NumberFormatException e) {
            return null;
        }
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
