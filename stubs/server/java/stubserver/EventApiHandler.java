// Part of the stand-in for the app's servers: the forums and webinars of EventApi.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Activities (forums, type 0, and webinars, type 1) with their agendas, hosts, guests and
 * attendees, and the drafts of the create screen. An activity is created unpublished by
 * post_activity and listed once publish_activity has run. The JSON keys are those of ForumDto,
 * AgendaDto, EventsDto, CalendarForum and DraftBoxDto.
 */
class EventApiHandler {

    static final String NO_DRAFT_ID = "00000000-0000-0000-0000-000000000000";

    private static class Activity {
        final String id = UUID.randomUUID().toString();
        String creatorId;
        String creationTime;
        boolean published;
        /** The ForumDto fields the creator wrote. */
        JsonObject forum = new JsonObject();
        String referenceId;
        /** userId to AttendDto, in order of registration. */
        final Map<String, JsonObject> attendees = new LinkedHashMap<>();
    }

    private static class Draft {
        final String id = UUID.randomUUID().toString();
        String ownerId;
        String time;
        JsonObject params;
    }

    private final Store mStore;
    private final UserApiHandler mUsers;
    private final Map<String, Activity> mActivities = new LinkedHashMap<>();
    private final Map<String, Draft> mDrafts = new LinkedHashMap<>();

    EventApiHandler(Store store) {
        mStore = store;
        mUsers = new UserApiHandler(store);
    }

    void register(Router r) {
        r.auth("POST", "/api/events/activity", this::create);
        r.auth("GET", "/api/events/activity", c -> list(c, false));
        r.auth("GET", "/api/events/activity/recommend", c -> list(c, false));
        r.auth("GET", "/api/events/activity/my-act", this::acted);
        r.auth("GET", "/api/events/activity/calendar", c -> calendar(c, false));
        r.auth("GET", "/api/events/activity/upcoming", c -> calendar(c, true));
        r.auth("GET", "/api/events/activity/summary", this::summary);
        r.auth("GET", "/api/events/activity/link", this::links);
        r.auth("GET", "/api/events/activity/{id}", this::detail);
        r.auth("DELETE", "/api/events/activity/{id}", this::delete);
        r.auth("POST", "/api/events/activity/{id}/change", this::change);
        r.auth("POST", "/api/events/activity/{id}/publish", this::publish);
        r.auth("POST", "/api/events/activity/{id}/attend", c -> attend(c, true));
        r.auth("DELETE", "/api/events/activity/{id}/attend", c -> attend(c, false));
        r.auth("GET", "/api/events/agenda/{id}", this::agenda);
        r.auth("POST", "/api/events/activity-draft/save", this::saveDraft);
        r.auth("GET", "/api/events/activity-draft", this::drafts);
        r.auth("GET", "/api/events/activity-draft/{id}", this::draft);
        r.auth("DELETE", "/api/events/activity-draft/{id}", this::deleteDraft);
    }

    // ---- activities ---------------------------------------------------------------------------

    private void create(Call call) throws IOException {
        JsonObject body = call.json();
        JsonObject item = body == null ? null : obj(body, "item");
        if (item == null || blank(Call.str(item, "title"))) {
            call.invalid("Title", "The title is required.");
            return;
        }
        if (!checkTimes(call, Call.str(item, "activityStartTime"), Call.str(item, "activityEndTime"))) {
            return;
        }
        Activity a = new Activity();
        a.creatorId = call.user.id;
        a.creationTime = Call.now();
        a.referenceId = Call.str(item, "referenceId");
        for (String key : new String[]{"type", "title", "activityStartTime", "activityEndTime", "allday", "hidden",
                "location", "locationLatitudes", "locationLongitudes", "zoomUrl", "teamsUrl", "otherUrl"}) {
            a.forum.add(key, UserApiHandler.orNull(item.get(key)));
        }
        setBody(a.forum, bodyOf(item));
        JsonObject covers = obj(body, "covers");
        setCovers(a.forum, covers == null ? new JsonArray() : arr(covers, "fileInfos"));
        a.forum.add("attachments", arr(body, "fileInfos"));
        JsonObject stuffs = obj(body, "meetingStuffs");
        a.forum.add("meetingStuffs", stuffs == null ? new JsonArray() : arr(stuffs, "fileInfos"));
        a.forum.add("organizers", people(arr(body, "organizers"), a.id));
        a.forum.add("guests", people(arr(body, "guests"), a.id));
        a.forum.add("speakers", people(arr(body, "speakers"), a.id));
        a.forum.add("agendas", agendas(arr(body, "agendas"), a.id));
        mActivities.put(a.id, a);
        String draftId = Call.str(body, "draftId");
        if (draftId != null) {
            mDrafts.remove(draftId);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", a.id);
        call.json(200, answer);
    }

    private void publish(Call call) throws IOException {
        Activity a = own(call);
        if (a == null) {
            return;
        }
        a.published = true;
        noticeInvited(a, call.user);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", a.id);
        call.json(200, answer);
    }

    /** Tells the organizers and speakers of a published forum who are users that they were invited. */
    private void noticeInvited(Activity a, Store.Account by) {
        String[][] roles = {{"organizers", "Events_AsAnOrganizer"}, {"speakers", "Events_AsASpeaker"}};
        for (String[] role : roles) {
            for (JsonElement p : arr(a.forum, role[0])) {
                String userId = Call.str(p.getAsJsonObject(), "userId");
                if (userId != null) {
                    mStore.notifyApi.notice(userId, by, role[1], a.id, null, Call.str(a.forum, "title"), 0);
                }
            }
        }
    }

    private void detail(Call call) throws IOException {
        Activity a = mActivities.get(call.param("id"));
        if (a == null || !a.published && !a.creatorId.equals(call.user.id)) {
            call.error(404, "NotFound", "There is no activity with this id.");
            return;
        }
        JsonObject box = new JsonObject();
        box.add("item", forumDto(a, call));
        call.json(200, box);
    }

    private void delete(Call call) throws IOException {
        Activity a = own(call);
        if (a != null) {
            mActivities.remove(a.id);
            call.noContent();
        }
    }

    /** One change per request, named by crType, in "item" or (from the editor pages) at the top. */
    private void change(Call call) throws IOException {
        Activity a = own(call);
        if (a == null) {
            return;
        }
        JsonObject body = call.json();
        JsonObject c = body == null ? null : obj(body, "item");
        if (c == null || !c.has("crType")) {
            c = body;
        }
        if (c == null || !c.has("crType")) {
            call.invalid("CrType", "The kind of change is missing.");
            return;
        }
        JsonObject f = a.forum;
        switch (c.get("crType").getAsInt()) {
            case 0:
                if (blank(Call.str(c, "title"))) {
                    call.invalid("Title", "The title is required.");
                    return;
                }
                f.addProperty("title", Call.str(c, "title"));
                break;
            case 2:
                setBody(f, Call.str(c, "body"));
                break;
            case 3:
                f.add("attachments", keep(arr(f, "attachments"), arr(c, "attachments"), arr(c, "delAttachments")));
                break;
            case 4:
                f.add("organizers", people(arr(c, "organizers"), a.id));
                break;
            case 5:
                if (!checkTimes(call, Call.str(c, "activityStartTime"), Call.str(c, "activityEndTime"))) {
                    return;
                }
                f.add("activityStartTime", c.get("activityStartTime"));
                f.add("activityEndTime", c.get("activityEndTime"));
                if (c.has("allday")) {
                    f.add("allday", c.get("allday"));
                }
                break;
            case 6:
                for (String key : new String[]{"location", "locationLatitudes", "locationLongitudes"}) {
                    f.add(key, UserApiHandler.orNull(c.get(key)));
                }
                break;
            case 7:
                JsonObject stuffs = obj(c, "meetingStuffs");
                if (stuffs != null) {
                    f.add("meetingStuffs", keep(arr(f, "meetingStuffs"), arr(stuffs, "attachments"), arr(stuffs, "delAttachments")));
                }
                break;
            case 8:
                f.add("agendas", agendas(arr(c, "agendas"), a.id));
                break;
            case 9:
                for (String key : new String[]{"zoomUrl", "teamsUrl", "otherUrl"}) {
                    f.add(key, UserApiHandler.orNull(c.get(key)));
                }
                break;
            case 11:
                f.add("hidden", c.get("hidden"));
                break;
            case 12:
                JsonObject covers = obj(c, "covers");
                setCovers(f, covers == null ? new JsonArray() : arr(covers, "fileInfos"));
                break;
            case 13:
                f.add("guests", people(arr(c, "guests"), a.id));
                break;
            default:
                call.invalid("CrType", "This kind of change is not supported.");
                return;
        }
        call.json(200, new JsonObject());
    }

    private void attend(Call call, boolean attend) throws IOException {
        Activity a = mActivities.get(call.param("id"));
        if (a == null || !a.published) {
            call.error(404, "NotFound", "There is no activity with this id.");
            return;
        }
        if (attend) {
            if (a.attendees.containsKey(call.user.id)) {
                call.error(400, "AlreadyAttended", "You have already registered for this activity.");
                return;
            }
            JsonObject attendee = user(call.user, call);
            attendee.addProperty("id", UUID.randomUUID().toString());
            attendee.addProperty("attendeeType", 1);
            a.attendees.put(call.user.id, attendee);
        } else if (a.attendees.remove(call.user.id) == null) {
            call.error(400, "NotAttended", "You have not registered for this activity.");
            return;
        }
        call.json(200, new JsonObject());
    }

    private void agenda(Call call) throws IOException {
        for (Activity a : mActivities.values()) {
            for (JsonElement e : arr(a.forum, "agendas")) {
                if (call.param("id").equals(Call.str(e.getAsJsonObject(), "id")) && a.published) {
                    JsonObject box = new JsonObject();
                    box.add("item", e.deepCopy());
                    call.json(200, box);
                    return;
                }
            }
        }
        call.error(404, "NotFound", "There is no agenda topic with this id.");
    }

    // ---- lists --------------------------------------------------------------------------------

    /** EventsDataDto: published activities, newest first, filtered by UserId, Types and Filter. */
    private void list(Call call, boolean mine) throws IOException {
        String userId = mine ? call.user.id : call.query.get("UserId");
        String types = call.query.get("Types");
        String filter = call.query.get("Filter");
        List<Activity> found = new ArrayList<>();
        for (Activity a : mActivities.values()) {
            if (!a.published || userId != null && !a.creatorId.equals(userId) && !(mine && a.attendees.containsKey(userId))
                    || types != null && !types.equals(Call.str(a.forum, "type"))
                    || filter != null && !Call.str(a.forum, "title").toLowerCase().contains(filter.toLowerCase())
                    || userId == null && "true".equals(Call.str(a.forum, "hidden"))) {
                continue;
            }
            found.add(0, a);
        }
        JsonArray items = new JsonArray();
        for (Activity a : call.page(found)) {
            items.add(eventsDto(a, call));
        }
        call.json(200, listPack(items, found.size()));
    }

    /**
     * CalendarForumListDto: activities that overlap StartDt..EndDt (calendar) or end after CurrentDT
     * (upcoming), soonest first; OnlyRelated keeps those the user created, hosts, speaks at or attends.
     */
    private void calendar(Call call, boolean upcoming) throws IOException {
        Instant from = time(call.query.get(upcoming ? "CurrentDT" : "StartDt"));
        Instant to = upcoming ? null : time(call.query.get("EndDt"));
        boolean related = "true".equalsIgnoreCase(call.query.get("OnlyRelated"));
        List<Activity> found = new ArrayList<>();
        for (Activity a : mActivities.values()) {
            Instant start = time(Call.str(a.forum, "activityStartTime"));
            Instant end = time(Call.str(a.forum, "activityEndTime"));
            if (!a.published || start == null || end == null || from != null && end.isBefore(from)
                    || to != null && start.isAfter(to) || related && !isRelated(a, call.user.id)) {
                continue;
            }
            found.add(a);
        }
        found.sort(Comparator.comparing(a -> time(Call.str(a.forum, "activityStartTime"))));
        JsonArray items = new JsonArray();
        for (Activity a : call.page(found)) {
            JsonObject o = new JsonObject();
            for (String key : new String[]{"id", "title", "type", "activityStartTime", "activityEndTime", "allday"}) {
                o.add(key, key.equals("id") ? new JsonPrimitive(a.id) : a.forum.get(key));
            }
            o.addProperty("isCreator", a.creatorId.equals(call.user.id));
            o.addProperty("isOrganizer", isIn(arr(a.forum, "organizers"), call.user.id));
            o.addProperty("isSpeaker", isIn(arr(a.forum, "speakers"), call.user.id));
            o.addProperty("isAttendee", a.attendees.containsKey(call.user.id));
            o.add("speakers", arr(a.forum, "speakers").deepCopy());
            o.addProperty("rtServiceStatus", 0);
            items.add(o);
        }
        call.json(200, listPack(items, found.size()));
    }

    private void summary(Call call) throws IOException {
        int conferences = 0, webinars = 0;
        for (Activity a : mActivities.values()) {
            if (a.published) {
                if (a.forum.get("type").getAsInt() == 1) {
                    webinars++;
                } else {
                    conferences++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("conferenceCount", conferences);
        o.addProperty("webinarCount", webinars);
        o.addProperty("totalCount", conferences + webinars);
        call.json(200, o);
    }

    /** EventLinksDto: for each id asked, the published activity that refers to it. */
    private void links(Call call) throws IOException {
        JsonArray items = new JsonArray();
        for (String id : all(call.exchange.getRequestURI().getRawQuery(), "ids")) {
            for (Activity a : mActivities.values()) {
                if (a.published && id.equals(a.referenceId)) {
                    JsonObject link = new JsonObject();
                    link.addProperty("id", id);
                    link.add("rootLink", eventsDto(a, call));
                    items.add(link);
                    break;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        call.json(200, o);
    }

    // ---- drafts -------------------------------------------------------------------------------

    /** Body {"item": the create parameters, "id": draft id or none}; answers the draft id. */
    private void saveDraft(Call call) throws IOException {
        JsonObject body = call.json();
        JsonObject params = body == null ? null : obj(body, "item");
        if (params == null) {
            call.invalid("Item", "The draft is empty.");
            return;
        }
        String id = Call.str(body, "id");
        Draft d = id == null ? null : mDrafts.get(id);
        if (id != null && (d == null || !d.ownerId.equals(call.user.id))) {
            call.error(404, "NotFound", "There is no draft with this id.");
            return;
        }
        if (d == null) {
            d = new Draft();
            d.ownerId = call.user.id;
            mDrafts.put(d.id, d);
        }
        d.params = params;
        d.time = Call.now();
        call.json(200, new JsonPrimitive(d.id));
    }

    /** DraftListWrapDto: the user's drafts, newest first. */
    private void drafts(Call call) throws IOException {
        List<Draft> mine = myDrafts(call.user.id);
        JsonArray items = new JsonArray();
        for (Draft d : call.page(mine)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("title", Call.str(obj(d.params, "item"), "title"));
            o.addProperty("displayTime", d.time);
            items.add(o);
        }
        call.json(200, listPack(items, mine.size()));
    }

    /**
     * DraftBoxDto. The all-zero id asks whether the user has drafts: the newest one's id, and
     * hasMore when there are several; no draftId when there are none.
     */
    private void draft(Call call) throws IOException {
        JsonObject box = new JsonObject();
        String id = call.param("id");
        if (NO_DRAFT_ID.equals(id)) {
            List<Draft> mine = myDrafts(call.user.id);
            box.addProperty("draftId", mine.isEmpty() ? null : mine.get(0).id);
            box.addProperty("hasMore", mine.size() > 1);
            call.json(200, box);
            return;
        }
        Draft d = mDrafts.get(id);
        if (d == null || !d.ownerId.equals(call.user.id)) {
            call.error(404, "NotFound", "There is no draft with this id.");
            return;
        }
        JsonObject p = d.params;
        JsonObject item = obj(p, "item");
        JsonObject base = item == null ? new JsonObject() : item.deepCopy();
        setBody(base, bodyOf(base));
        JsonObject draft = new JsonObject();
        draft.add("base", base);
        JsonObject covers = obj(p, "covers");
        draft.add("covers", covers == null ? JsonNull.INSTANCE : covers.deepCopy());
        draft.add("fileInfos", arr(p, "fileInfos").deepCopy());
        JsonObject stuffs = obj(p, "meetingStuffs");
        draft.add("meetingStuffs", stuffs == null ? JsonNull.INSTANCE : stuffs.deepCopy());
        draft.add("organizers", people(arr(p, "organizers"), null));
        draft.add("guests", people(arr(p, "guests"), null));
        draft.add("speakers", people(arr(p, "speakers"), null));
        draft.add("agendas", agendas(arr(p, "agendas"), null));
        box.addProperty("draftId", d.id);
        box.addProperty("hasMore", false);
        box.add("draft", draft);
        call.json(200, box);
    }

    private void deleteDraft(Call call) throws IOException {
        Draft d = mDrafts.get(call.param("id"));
        if (d == null || !d.ownerId.equals(call.user.id)) {
            call.error(404, "NotFound", "There is no draft with this id.");
            return;
        }
        mDrafts.remove(d.id);
        call.json(200, new JsonObject());
    }

    // ---- shapes -------------------------------------------------------------------------------

    private JsonObject forumDto(Activity a, Call call) {
        JsonObject o = a.forum.deepCopy();
        o.addProperty("id", a.id);
        o.addProperty("creatorId", a.creatorId);
        o.add("owner", owner(a, call));
        o.addProperty("requireMicroCard", false);
        o.addProperty("isFollowed", false);
        o.addProperty("isFavorited", mStore.behaviourApi.has(call.user.id, a.id, BehaviourApiHandler.TYPE_FAVORITE));
        o.addProperty("followCount", 0);
        o.addProperty("favoriteCount", 0);
        JsonArray attendees = new JsonArray();
        for (JsonObject attendee : a.attendees.values()) {
            attendees.add(attendee.deepCopy());
        }
        o.add("attendees", attendees);
        return o;
    }

    /** EventsDto, the list entry. */
    private JsonObject eventsDto(Activity a, Call call) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"title", "part", "type", "activityStartTime", "activityEndTime"}) {
            o.add(key, a.forum.get(key));
        }
        o.addProperty("id", a.id);
        o.addProperty("creatorId", a.creatorId);
        o.addProperty("creationTime", a.creationTime);
        o.add("owner", owner(a, call));
        o.addProperty("attendeeCount", a.attendees.size());
        JsonArray covers = arr(a.forum, "covers");
        o.add("attachment", covers.size() == 0 ? JsonNull.INSTANCE : covers.get(0));
        o.add("speakers", arr(a.forum, "speakers").deepCopy());
        o.add("organizers", arr(a.forum, "organizers").deepCopy());
        o.addProperty("rtServiceStatus", 0);
        return o;
    }

    private JsonObject owner(Activity a, Call call) {
        Store.Account creator = mStore.accounts.get(a.creatorId);
        if (creator == null) {
            return null;
        }
        JsonObject u = user(creator, call);
        JsonObject o = new JsonObject();
        o.addProperty("id", creator.id);
        for (String key : new String[]{"displayName", "isCertified", "title", "memberType", "avatarUrl"}) {
            o.add(key, u.get(key));
        }
        return o;
    }

    /** AttendDto fields of an account. */
    private JsonObject user(Store.Account account, Call call) {
        JsonObject dto = mUsers.userDto(account, call.user, call);
        JsonObject o = new JsonObject();
        o.addProperty("userId", account.id);
        o.add("displayName", dto.get("displayName"));
        o.add("name", dto.get("displayName"));
        o.add("isCertified", dto.get("isCertified"));
        o.add("title", dto.get("title"));
        o.add("memberType", dto.get("memberType"));
        o.add("avatarUrl", dto.get("avatarUrl"));
        return o;
    }

    /** CreateAttendeeDto entries as SpeakerAndOrganizerDto: each gets an attendee id. */
    private JsonArray people(JsonArray in, String activityId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            String attendeeId = Call.str(p, "attendeeId");
            if (attendeeId == null) {
                attendeeId = UUID.randomUUID().toString();
            }
            p.addProperty("attendeeId", attendeeId);
            p.addProperty("id", attendeeId);
            p.addProperty("activityId", activityId);
            p.add("displayName", UserApiHandler.orNull(p.get("name")));
            out.add(p);
        }
        return out;
    }

    /** SingleAgendaValue entries as AgendaDto: topic, times, files and speakers (AgendaUserDto). */
    private JsonArray agendas(JsonArray in, String activityId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject v = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            String id = Call.str(v, "id");
            o.addProperty("id", id == null ? UUID.randomUUID().toString() : id);
            String topic = Call.str(v, "topic");
            o.addProperty("title", blank(topic) ? Call.str(v, "title") : topic);
            o.add("introduction", UserApiHandler.orNull(v.get("introduction")));
            o.add("startDT", UserApiHandler.orNull(v.get("startDT")));
            o.add("endDT", UserApiHandler.orNull(v.get("endDT")));
            o.add("fileInfos", arr(v, "fileInfos").deepCopy());
            o.add("attendees", people(arr(v, "speakers"), activityId));
            out.add(o);
        }
        return out;
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The activity of the path, if the caller created it; else answers the error and gives null. */
    private Activity own(Call call) throws IOException {
        Activity a = mActivities.get(call.param("id"));
        if (a == null) {
            call.error(404, "NotFound", "There is no activity with this id.");
            return null;
        }
        if (!a.creatorId.equals(call.user.id)) {
            call.error(403, "Forbidden", "Only the creator can change this activity.");
            return null;
        }
        return a;
    }

    private static boolean checkTimes(Call call, String start, String end) throws IOException {
        Instant s = time(start), e = time(end);
        if (s == null || e == null) {
            call.invalid("ActivityStartTime", "The start and end times are required.");
            return false;
        }
        if (e.isBefore(s)) {
            call.invalid("ActivityEndTime", "The end time must not be earlier than the start time.");
            return false;
        }
        return true;
    }

    private boolean isRelated(Activity a, String userId) {
        return a.creatorId.equals(userId) || a.attendees.containsKey(userId) || isIn(arr(a.forum, "organizers"), userId)
                || isIn(arr(a.forum, "speakers"), userId) || isIn(arr(a.forum, "guests"), userId);
    }

    private static boolean isIn(JsonArray people, String userId) {
        for (JsonElement e : people) {
            if (userId.equals(Call.str(e.getAsJsonObject(), "userId"))) {
                return true;
            }
        }
        return false;
    }

    private List<Draft> myDrafts(String userId) {
        List<Draft> mine = new ArrayList<>();
        for (Draft d : mDrafts.values()) {
            if (d.ownerId.equals(userId)) {
                mine.add(0, d);
            }
        }
        return mine;
    }



    private static JsonObject listPack(JsonArray items, int total) {
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("totalCount", total);
        return o;
    }

    /** Keeps the files whose ids are still listed, less the deleted ones; new ids come from the store. */
    private JsonArray keep(JsonArray files, JsonArray ids, JsonArray deleted) {
        JsonArray out = new JsonArray();
        Set<String> wanted = new LinkedHashSet<>();
        for (JsonElement e : ids) {
            wanted.add(e.getAsString());
        }
        for (JsonElement e : deleted) {
            wanted.remove(e.getAsString());
        }
        for (JsonElement e : files) {
            if (wanted.remove(Call.str(e.getAsJsonObject(), "id"))) {
                out.add(e);
            }
        }
        for (String id : wanted) {
            JsonObject file = mStore.files.get(id);
            if (file != null) {
                out.add(file.deepCopy());
            }
        }
        return out;
    }

    private static void setCovers(JsonObject forum, JsonArray covers) {
        forum.add("covers", covers.deepCopy());
        forum.addProperty("hasCover", covers.size() > 0);
    }

    private static String bodyOf(JsonObject item) {
        JsonObject detail = obj(item, "detail");
        return detail == null ? Call.str(item, "part") : Call.str(detail, "body");
    }

    private static void setBody(JsonObject forum, String body) {
        JsonObject detail = new JsonObject();
        detail.addProperty("body", body);
        forum.add("detail", detail);
        forum.addProperty("part", body);
    }

    /** Every value of a query parameter that repeats ("ids=a&ids=b"). */
    private static List<String> all(String rawQuery, String name) {
        List<String> values = new ArrayList<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                Map<String, String> one = Call.parseForm(pair);
                if (one.containsKey(name)) {
                    values.add(one.get(name));
                }
            }
        }
        return values;
    }

    private static Instant time(String s) {
        try {
            return s == null ? null : Instant.parse(s);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The stored activity (ForumDto fields with id and creatorId), or null: read by RtApiHandler for its live channels. */
    JsonObject activity(String id) {
        Activity a = id == null ? null : mActivities.get(id);
        if (a == null) {
            return null;
        }
        JsonObject o = a.forum.deepCopy();
        o.addProperty("id", a.id);
        o.addProperty("creatorId", a.creatorId);
        return o;
    }

    /**
     * my-act, as the follow and favourite lists ask for it: ?Type (a behaviour: 2 follow, 1
     * favourite) and ActivityTypes (0 forum, 1 webinar): the activities the caller did it on,
     * latest first (read from BehaviourApiHandler, where forums are associate type 2 and webinars 4).
     */
    private void acted(Call call) throws IOException {
        int type = "1".equals(call.query.get("Type")) ? BehaviourApiHandler.TYPE_FAVORITE : BehaviourApiHandler.TYPE_FOLLOW;
        boolean webinar = "1".equals(call.query.get("ActivityTypes"));
        List<Activity> found = new ArrayList<>();
        for (String id : mStore.behaviourApi.ids(call.user.id, type, webinar ? 4 : 2)) {
            Activity a = mActivities.get(id);
            if (a != null && a.published) {
                found.add(a);
            }
        }
        JsonArray items = new JsonArray();
        for (Activity a : call.page(found)) {
            items.add(eventsDto(a, call));
        }
        call.json(200, listPack(items, found.size()));
    }

    /** The published activities as activity(id) gives them, with creationTime, oldest first: read by SearchApiHandler. */
    List<JsonObject> published() {
        List<JsonObject> list = new ArrayList<>();
        for (Activity a : mActivities.values()) {
            if (a.published) {
                JsonObject o = activity(a.id);
                o.addProperty("creationTime", a.creationTime);
                list.add(o);
            }
        }
        return list;
    }
}
