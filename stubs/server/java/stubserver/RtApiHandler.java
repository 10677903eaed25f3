// Part of the stand-in for the app's servers: the live channels, tokens and messages of RtApi.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The live channel of each activity (its id is the channel id): started and closed by the
 * creator, with the users who took a token (uid, role, screen-share uid), the raised hands, the
 * cloud recording's state and the recordings it left, the chat messages, and the virtual
 * backgrounds users upload and choose (per channel, or for all channels under the zero id).
 * <p>
 * The server is in the RTM service as two users: "sys_00001" says what happens in a channel
 * (entries and leaves, online counts, hands raised, picked up, withdrawn and ended) and learns who
 * is online from the channel's members; "sys_00002" relays the chat messages. The RTC tokens it
 * answers are opaque, and the recording service it would command is not rebuilt: a recording is
 * listed when it stops, but no file is made.
 */
class RtApiHandler {

    static final String SYSTEM = "sys_00001";
    static final String MESSAGES = "sys_00002";
    static final String ALL_CHANNELS = "00000000-0000-0000-0000-000000000000";
    static final int MAX_BACKGROUNDS = 9;
    static final long PICKUP_SECONDS = 25;

    private static class Member {
        String userId;
        int uid;
        int screenUid;
        int role;
        String clientId;
        boolean online;
    }

    private static class Hand {
        final String id = UUID.randomUUID().toString();
        String userId;
        int uid;
        boolean pickedup;
        /** Took the broadcaster token after the pickup: on the mic. */
        boolean connected;
        String expiredTime;
    }

    private static class Room {
        String id;
        int status;
        String actualStart;
        int recordStatus = -1;
        int mainUid;
        final JsonArray recordings = new JsonArray();
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, Hand> hands = new LinkedHashMap<>();
        final List<JsonObject> messages = new ArrayList<>();
        RtmChannel system;
        RtmChannel chat;
    }

    private final Store mStore;
    private final UserApiHandler mUsers;
    private final Map<String, Room> mRooms = new HashMap<>();
    /** Uploaded backgrounds by id (VirtualBackgroundDto with the owner's id). */
    private final Map<String, JsonObject> mBackgrounds = new LinkedHashMap<>();
    /** userId to channel id (or ALL_CHANNELS) to the chosen background. */
    private final Map<String, Map<String, JsonObject>> mChoices = new HashMap<>();
    private int mNextUid = 10000;
    private RtmClient mSystem;
    private RtmClient mMessages;

    RtApiHandler(Store store) {
        mStore = store;
        mUsers = new UserApiHandler(store);
    }

    void register(Router r) {
        r.auth("GET", "/api/rtservice/channel/{id}", this::channel);
        r.auth("POST", "/api/rtservice/channel/{id}/start", this::start);
        r.auth("POST", "/api/rtservice/channel/{id}/close", this::close);
        r.auth("POST", "/api/rtservice/v2/token", this::token);
        r.auth("POST", "/api/rtservice/v2/token/{channelId}/refresh", this::refresh);
        r.auth("GET", "/api/rtservice/v2/channel/{id}/audience/{uId}", this::audience);
        r.auth("GET", "/api/rtservice/v2/channel/{id}/online-audience", this::online);
        r.auth("POST", "/api/rtservice/channel/{id}/message", this::message);
        r.auth("GET", "/api/rtservice/channel/{id}/raisehand", this::hands);
        r.auth("POST", "/api/rtservice/channel/{id}/raisehand", this::raise);
        r.auth("POST", "/api/rtservice/channel/{id}/{raisehandId}/pickup", this::pickup);
        r.auth("DELETE", "/api/rtservice/channel/{id}/{raisehandId}/pickup", this::hangUp);
        r.auth("GET", "/api/rtservice/channel/{id}/record-status", this::recordStatus);
        r.auth("POST", "/api/rtservice/channel/{id}/record", this::record);
        r.auth("POST", "/api/rtservice/channel/{id}/stop-record", this::stopRecord);
        r.auth("POST", "/api/rtservice/v2/channel/{id}/update-rtc-layout", this::layout);
        r.auth("PUT", "/api/rtservice/channel/{id}/record-layout", this::layout);
        r.auth("GET", "/api/rtservice/virtual-background", this::backgrounds);
        r.auth("POST", "/api/rtservice/virtual-background", this::addBackground);
        r.auth("DELETE", "/api/rtservice/virtual-background/{id}", this::deleteBackground);
        r.auth("GET", "/api/rtservice/v2/channel/{id}/virtual-background", this::choice);
        r.auth("POST", "/api/rtservice/v2/channel/{id}/virtual-background", this::choose);
        r.auth("DELETE", "/api/rtservice/v2/channel/{id}/virtual-background", this::unchoose);
    }

    // ---- the channel ----------------------------------------------------------------------------

    private void channel(Call call) throws IOException {
        Room room = room(call, "id");
        if (room == null) {
            return;
        }
        JsonObject channel = new JsonObject();
        channel.addProperty("isActive", room.status == 1);
        channel.addProperty("status", room.status);
        channel.addProperty("actualStartDT", room.actualStart);
        JsonArray broadcasters = new JsonArray();
        for (Member m : room.members.values()) {
            if (m.role == 1 && m.online) {
                broadcasters.add(item(room, m, m.uid, call));
            }
        }
        channel.add("broadcasters", broadcasters);
        JsonArray urls = new JsonArray();
        for (JsonElement e : room.recordings) {
            urls.add(e.getAsJsonObject().get("fileUrl"));
        }
        channel.add("fileUrls", urls);
        channel.add("recordings", room.recordings.deepCopy());
        JsonObject box = new JsonObject();
        box.add("channel", channel);
        box.addProperty("currentTime", now(0));
        call.json(200, box);
    }

    private void start(Call call) throws IOException {
        Room room = hostRoom(call, true);
        if (room == null) {
            return;
        }
        if (room.status == 2) {
            call.error(400, "ChannelClosed", "This webinar has ended.");
            return;
        }
        if (room.status == 0) {
            room.status = 1;
            room.actualStart = now(0);
            join(room);
        }
        call.noContent();
    }

    private void close(Call call) throws IOException {
        Room room = hostRoom(call, true);
        if (room == null) {
            return;
        }
        if (room.recordStatus == 5) {
            stopRecording(room, call);
        }
        room.status = 2;
        call.noContent();
    }

    // ---- tokens -------------------------------------------------------------------------------

    /** RtToken for the caller in channelId; with isSharing, for their screen share (hosts only). */
    private void token(Call call) throws IOException {
        JsonObject body = call.json();
        String channelId = body == null ? null : Call.str(body, "channelId");
        JsonObject activity = channelId == null ? null : mStore.eventApi.activity(channelId);
        if (activity == null) {
            call.error(404, "NotFound", "There is no channel with this id.");
            return;
        }
        Room room = room(channelId);
        Member member = member(room, call);
        boolean sharing = body.has("isSharing") && body.get("isSharing").getAsBoolean();
        if (sharing && member.role != 1) {
            call.error(403, "Forbidden", "Only the webinar's speakers may share their screen.");
            return;
        }
        if (sharing && member.screenUid == 0) {
            member.screenUid = mNextUid++;
        }
        call.json(200, token(room, sharing ? member.screenUid : member.uid, member.role));
    }

    private void refresh(Call call) throws IOException {
        Room room = room(call, "channelId");
        if (room == null) {
            return;
        }
        JsonObject body = call.json();
        Member member = body == null || !body.has("uid") ? null : byUid(room, body.get("uid").getAsInt());
        if (member == null || !member.userId.equals(call.user.id)) {
            call.error(403, "Forbidden", "This uid is not yours.");
            return;
        }
        Hand hand = handOf(room, member.userId);
        if (hand != null && hand.pickedup && member.role == 1) {
            // the picked-up attendee now speaks as a broadcaster (the next counts name them)
            hand.connected = true;
            send(room, end(room, hand, true));
        }
        call.json(200, token(room, member.uid, member.role));
    }

    private JsonObject token(Room room, int uid, int role) {
        JsonObject o = new JsonObject();
        o.addProperty("channel", room.id);
        o.addProperty("uid", String.valueOf(uid));
        o.addProperty("role", role);
        o.addProperty("token", "rtc-" + UUID.randomUUID());
        o.addProperty("rtmToken", "rtm-" + UUID.randomUUID());
        return o;
    }

    // ---- who is in the room --------------------------------------------------------------------

    private void audience(Call call) throws IOException {
        Room room = room(call, "id");
        if (room == null) {
            return;
        }
        int uid = Integer.parseInt(call.param("uId"));
        Member member = byUid(room, uid);
        if (member == null) {
            call.error(404, "NotFound", "There is no user with this uid in the channel.");
            return;
        }
        JsonObject box = new JsonObject();
        box.add("item", item(room, member, uid, call));
        call.json(200, box);
    }

    /** Those online who listen (the broadcasters are counted only). */
    private void online(Call call) throws IOException {
        Room room = room(call, "id");
        if (room == null) {
            return;
        }
        JsonArray items = new JsonArray();
        int audiences = 0;
        int broadcasters = 0;
        for (Member m : room.members.values()) {
            if (m.online && m.role == 1) {
                broadcasters++;
            } else if (m.online) {
                items.add(item(room, m, m.uid, call));
                audiences++;
            }
        }
        JsonObject list = new JsonObject();
        list.add("items", items);
        JsonObject o = new JsonObject();
        o.addProperty("totalOnlineAudience", audiences);
        o.addProperty("totalOnlineBroadcaster", broadcasters);
        o.add("audiences", list);
        call.json(200, o);
    }

    /** OmUser.Item (also Channel.BroadcasterDto and OnlineUserDto's item) of a member, for their uid or screen uid. */
    private JsonObject item(Room room, Member m, int uid, Call call) {
        Store.Account account = mStore.accounts.get(m.userId);
        JsonObject user = mUsers.userDto(account, call.user, call);
        JsonObject owner = new JsonObject();
        owner.addProperty("id", m.userId);
        owner.add("displayName", user.get("displayName"));
        owner.add("isCertified", user.get("isCertified"));
        owner.add("title", user.get("title"));
        owner.add("memberType", user.get("memberType"));
        owner.add("avatarUrl", user.get("avatarUrl"));
        owner.add("organization", user.get("organizationName"));
        JsonObject audience = new JsonObject();
        audience.addProperty("id", m.userId);
        audience.addProperty("userId", m.userId);
        audience.add("name", user.get("displayName"));
        audience.add("userInfo", owner);
        JsonObject o = new JsonObject();
        o.add("audience", audience);
        o.addProperty("audienceId", m.userId);
        o.addProperty("channelId", room.id);
        o.addProperty("clientId", m.clientId);
        o.addProperty("uid", uid);
        o.addProperty("screenUid", m.screenUid);
        o.addProperty("type", uid == m.screenUid ? 2 : m.role);
        o.addProperty("isHost", m.userId.equals(creator(room)));
        o.addProperty("isOnline", m.online);
        o.addProperty("hasMicroCard", user.get("isCompleted").getAsBoolean());
        o.addProperty("platform", 0);
        o.addProperty("duration", 0);
        return o;
    }

    // ---- chat -----------------------------------------------------------------------------------

    /** Kept and relayed to everyone in the channel, the sender too, as a TalkMessage. */
    private void message(Call call) throws IOException {
        Room room = room(call, "id");
        if (room == null) {
            return;
        }
        JsonObject body = call.json();
        String content = body == null ? null : Call.str(body, "content");
        if (content == null || content.trim().isEmpty()) {
            call.invalid("Content", "Write a message first.");
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("type", body.has("type") ? body.get("type").getAsInt() : 0);
        m.addProperty("messageId", UUID.randomUUID().toString());
        m.addProperty("userId", call.user.id);
        m.addProperty("userName", UserApiHandler.displayName(call.user));
        m.addProperty("content", content);
        m.addProperty("creationTime", now(0));
        for (String key : new String[]{"referenceId", "referenceUserId", "referenceUserName"}) {
            m.add(key, UserApiHandler.orNull(body.get(key)));
        }
        room.messages.add(m);
        join(room);
        RtmMessage text = mMessages.createMessage();
        text.setText(m.toString());
        room.chat.sendMessage(text, null, null);
        call.noContent();
    }

    // ---- mic connection: hands raised, picked up and hung up -----------------------------------

    private void hands(Call call) throws IOException {
        Room room = room(call, "id");
        if (room == null) {
            return;
        }
        JsonArray items = new JsonArray();
        for (Hand h : room.hands.values()) {
            items.add(hand(room, h));
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("totalCount", items.size());
        call.json(200, o);
    }

    private void raise(Call call) throws IOException {
        Room room = room(call, "id");
        if (room == null) {
            return;
        }
        if (room.status != 1) {
            call.error(400, "NotLive", "The webinar is not live.");
            return;
        }
        Member member = room.members.get(call.user.id);
        if (member == null) {
            call.error(400, "NotInChannel", "Join the webinar first.");
            return;
        }
        Hand hand = handOf(room, member.userId);
        if (hand == null) {
            hand = new Hand();
            hand.userId = member.userId;
            hand.uid = member.uid;
            room.hands.put(hand.id, hand);
            send(room, handMessage(room, hand, 3));
        }
        call.json(200, hand(room, hand));
    }

    private void pickup(Call call) throws IOException {
        Room room = hostRoom(call, false);
        Hand hand = room == null ? null : hand(call, room);
        if (hand == null) {
            return;
        }
        hand.pickedup = true;
        hand.expiredTime = now(PICKUP_SECONDS);
        room.members.get(hand.userId).role = 1;
        JsonObject m = handMessage(room, hand, 4);
        m.addProperty("pickupUserId", call.user.id);
        m.addProperty("expiredTime", hand.expiredTime);
        send(room, m);
        sendCounts(room);
        call.noContent();
    }

    /** By a host, or by the attendee withdrawing their own hand: back to the audience. */
    private void hangUp(Call call) throws IOException {
        Room room = room(call, "id");
        Hand hand = room == null ? null : hand(call, room);
        if (hand == null) {
            return;
        }
        if (!isHost(room, call.user.id) && !hand.userId.equals(call.user.id)) {
            call.error(403, "Forbidden", "Only a host or the attendee may end this.");
            return;
        }
        room.hands.remove(hand.id);
        Member member = room.members.get(hand.userId);
        if (!isSpeaker(room, member.userId)) {
            member.role = 0;
        }
        send(room, handMessage(room, hand, 5));
        if (hand.pickedup) {
            send(room, end(room, hand, false));
        }
        sendCounts(room);
        call.noContent();
    }

    private Hand hand(Call call, Room room) throws IOException {
        Hand hand = room.hands.get(call.param("raisehandId"));
        if (hand == null) {
            call.error(404, "NotFound", "There is no such raised hand.");
        }
        return hand;
    }

    private JsonObject hand(Room room, Hand h) {
        JsonObject o = new JsonObject();
        o.addProperty("id", h.id);
        o.addProperty("channelId", room.id);
        o.addProperty("uid", h.uid);
        o.addProperty("isPickedup", h.pickedup);
        o.addProperty("expiredTime", h.expiredTime);
        o.addProperty("creatorId", h.userId);
        return o;
    }

    private static JsonObject handMessage(Room room, Hand hand, int payloadType) {
        JsonObject m = new JsonObject();
        m.addProperty("payloadType", payloadType);
        m.addProperty("eventType", 0);
        m.addProperty("uid", hand.uid);
        m.addProperty("userId", hand.userId);
        m.addProperty("raisehandId", hand.id);
        return m;
    }

    private static JsonObject end(Room room, Hand hand, boolean connected) {
        JsonObject m = handMessage(room, hand, 6);
        m.addProperty("isConnected", connected);
        return m;
    }

    private Hand handOf(Room room, String userId) {
        for (Hand h : room.hands.values()) {
            if (h.userId.equals(userId)) {
                return h;
            }
        }
        return null;
    }

    // ---- recording ------------------------------------------------------------------------------

    /** RecordStatusDto; 403 while the recording service was never started for this channel. */
    private void recordStatus(Call call) throws IOException {
        Room room = room(call, "id");
        if (room == null) {
            return;
        }
        if (room.recordStatus < 0) {
            call.error(403, "NotStarted", "The recording service has not been started.");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", true);
        o.addProperty("httpStatusCode", 200);
        o.addProperty("status", room.recordStatus);
        call.json(200, o);
    }

    private void record(Call call) throws IOException {
        Room room = hostRoom(call, true);
        if (room == null) {
            return;
        }
        JsonObject o = new JsonObject();
        boolean started = room.status == 1 && room.recordStatus != 5;
        if (started) {
            room.recordStatus = 5;
        }
        o.addProperty("isStartSuccess", started);
        call.json(200, o);
    }

    private void stopRecord(Call call) throws IOException {
        Room room = hostRoom(call, true);
        if (room == null) {
            return;
        }
        if (room.recordStatus != 5) {
            call.error(400, "NotRecording", "The webinar is not being recorded.");
            return;
        }
        stopRecording(room, call);
        call.noContent();
    }

    private void stopRecording(Room room, Call call) {
        room.recordStatus = 7;
        String name = room.id + "-" + (room.recordings.size() + 1) + ".mp4";
        JsonObject recording = new JsonObject();
        recording.addProperty("fileName", name);
        recording.addProperty("fileUrl", call.baseUrl() + "/recordings/" + name);
        room.recordings.add(recording);
    }

    /** The user shown in the channel's layout and recording (mainUid). */
    private void layout(Call call) throws IOException {
        Room room = hostRoom(call, true);
        if (room == null) {
            return;
        }
        JsonObject body = call.json();
        if (body == null || !body.has("mainUid")) {
            call.invalid("MainUid", "Name the user to show.");
            return;
        }
        room.mainUid = body.get("mainUid").getAsInt();
        call.noContent();
    }

    // ---- virtual backgrounds --------------------------------------------------------------------

    private void backgrounds(Call call) throws IOException {
        JsonArray users = new JsonArray();
        for (JsonObject b : mBackgrounds.values()) {
            if (call.user.id.equals(Call.str(b, "ownerId"))) {
                users.add(background(b));
            }
        }
        JsonObject defaults = new JsonObject();
        defaults.add("items", new JsonArray());
        defaults.addProperty("totalCount", 0);
        JsonObject mine = new JsonObject();
        mine.add("items", users);
        mine.addProperty("totalCount", users.size());
        JsonObject o = new JsonObject();
        o.add("defaults", defaults);
        o.add("users", mine);
        call.json(200, o);
    }

    private void addBackground(Call call) throws IOException {
        JsonObject body = call.json();
        String attachmentId = body == null ? null : Call.str(body, "attachmentId");
        JsonObject file = attachmentId == null ? null : mStore.files.get(attachmentId);
        if (file == null) {
            call.invalid("AttachmentId", "Upload the picture first.");
            return;
        }
        int count = 0;
        for (JsonObject b : mBackgrounds.values()) {
            if (call.user.id.equals(Call.str(b, "ownerId"))) {
                count++;
            }
        }
        if (count >= MAX_BACKGROUNDS) {
            call.error(400, "TooManyBackgrounds", "You can add up to " + MAX_BACKGROUNDS + " backgrounds.");
            return;
        }
        JsonObject b = new JsonObject();
        b.addProperty("id", UUID.randomUUID().toString());
        b.addProperty("attachmentId", attachmentId);
        b.add("file", file.deepCopy());
        b.addProperty("isDefault", false);
        b.addProperty("ownerId", call.user.id);
        mBackgrounds.put(Call.str(b, "id"), b);
        call.json(200, background(b));
    }

    private void deleteBackground(Call call) throws IOException {
        JsonObject b = mBackgrounds.get(call.param("id"));
        if (b == null || !call.user.id.equals(Call.str(b, "ownerId"))) {
            call.error(404, "NotFound", "There is no such background of yours.");
            return;
        }
        mBackgrounds.remove(call.param("id"));
        call.noContent();
    }

    /** UserChooseVirtualBackgroundDto: the choice for this channel, else the one for all channels. */
    private void choice(Call call) throws IOException {
        Map<String, JsonObject> mine = mChoices.get(call.user.id);
        JsonObject chosen = mine == null ? null : mine.get(call.param("id"));
        if (chosen == null && mine != null) {
            chosen = mine.get(ALL_CHANNELS);
        }
        JsonObject o = new JsonObject();
        if (chosen == null) {
            o.add("currentVirtualBackground", JsonNull.INSTANCE);
        } else {
            JsonObject item = chosen.deepCopy();
            JsonObject b = mBackgrounds.get(Call.str(chosen, "virtualBackgroundId"));
            item.add("virtualBackground", b == null ? JsonNull.INSTANCE : background(b));
            o.add("currentVirtualBackground", item);
        }
        call.json(200, o);
    }

    private void choose(Call call) throws IOException {
        JsonObject body = call.json();
        String channelId = call.param("id");
        String id = body == null ? null : Call.str(body, "virtualBackgroundId");
        if (body == null || id != null && !mBackgrounds.containsKey(id)) {
            call.invalid("VirtualBackgroundId", "There is no such background.");
            return;
        }
        Map<String, JsonObject> mine = mChoices.get(call.user.id);
        if (mine == null || ALL_CHANNELS.equals(channelId)) {
            mChoices.put(call.user.id, mine = new HashMap<>());
        }
        JsonObject item = new JsonObject();
        item.addProperty("applytoAll", ALL_CHANNELS.equals(channelId));
        item.addProperty("virtualBackgroundId", id);
        item.addProperty("isBokeh", body.has("isBokeh") && body.get("isBokeh").getAsBoolean());
        item.addProperty("isMirror", body.has("isMirror") && body.get("isMirror").getAsBoolean());
        mine.put(channelId, item);
        call.noContent();
    }

    private void unchoose(Call call) throws IOException {
        Map<String, JsonObject> mine = mChoices.get(call.user.id);
        if (mine != null) {
            mine.remove(call.param("id"));
        }
        call.noContent();
    }

    private static JsonObject background(JsonObject stored) {
        JsonObject o = stored.deepCopy();
        o.remove("ownerId");
        return o;
    }

    // ---- rooms and members ---------------------------------------------------------------------

    private Room room(Call call, String param) throws IOException {
        String id = call.param(param);
        JsonObject activity = mStore.eventApi.activity(id);
        if (activity == null) {
            call.error(404, "NotFound", "There is no channel with this id.");
            return null;
        }
        return room(id);
    }

    private Room room(String id) {
        Room room = mRooms.get(id);
        if (room == null) {
            room = new Room();
            room.id = id;
            mRooms.put(id, room);
        }
        return room;
    }

    /** The room, if the caller is its creator (creatorOnly) or one of its hosts; else answered 403. */
    private Room hostRoom(Call call, boolean creatorOnly) throws IOException {
        Room room = room(call, "id");
        if (room != null && !(creatorOnly ? call.user.id.equals(creator(room)) : isHost(room, call.user.id))) {
            call.error(403, "Forbidden", "Only the webinar's host may do this.");
            return null;
        }
        return room;
    }

    private String creator(Room room) {
        return Call.str(mStore.eventApi.activity(room.id), "creatorId");
    }

    private boolean isHost(Room room, String userId) {
        return userId.equals(creator(room)) || listed(room, "organizers", userId);
    }

    /** Creator, organisers, guests and speakers broadcast from the start. */
    private boolean isSpeaker(Room room, String userId) {
        return isHost(room, userId) || listed(room, "guests", userId) || listed(room, "speakers", userId);
    }

    private boolean listed(Room room, String key, String userId) {
        JsonElement people = mStore.eventApi.activity(room.id).get(key);
        if (people != null && people.isJsonArray()) {
            for (JsonElement p : people.getAsJsonArray()) {
                if (userId.equals(Call.str(p.getAsJsonObject(), "userId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private Member member(Room room, Call call) {
        Member member = room.members.get(call.user.id);
        if (member == null) {
            member = new Member();
            member.userId = call.user.id;
            member.uid = mNextUid++;
            member.role = isSpeaker(room, call.user.id) ? 1 : 0;
            room.members.put(member.userId, member);
        }
        member.clientId = call.clientKey();
        return member;
    }

    private Member byUid(Room room, int uid) {
        for (Member m : room.members.values()) {
            if (m.uid == uid || m.screenUid == uid && uid != 0) {
                return m;
            }
        }
        return null;
    }

    private static String now(long plusSeconds) {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).plusSeconds(plusSeconds).toString();
    }

    // ---- the RTM side ---------------------------------------------------------------------------

    /** The server's two users join the room's RTM channel; the system user learns who comes and goes. */
    private void join(final Room room) {
        if (room.system != null) {
            return;
        }
        if (mSystem == null) {
            mSystem = login(SYSTEM);
            mMessages = login(MESSAGES);
        }
        room.system = mSystem.createChannel(room.id, new ChannelListener() {
            @Override
            public void onMemberJoined(RtmChannelMember member) {
                presence(room, member.getUserId(), true);
            }

            @Override
            public void onMemberLeft(RtmChannelMember member) {
                presence(room, member.getUserId(), false);
            }
        });
        room.system.join(null);
        room.chat = mMessages.createChannel(room.id, new ChannelListener());
        room.chat.join(null);
    }

    private void presence(Room room, String rtmId, boolean online) {
        synchronized (mStore) {
            String prefix = room.id + "_";
            Member member = null;
            if (rtmId.startsWith(prefix)) {
                try {
                    member = byUid(room, Integer.parseInt(rtmId.substring(prefix.length())));
                } catch (NumberFormatException e) {
                    member = null;
                }
            }
            if (member == null || member.online == online) {
                return;
            }
            member.online = online;
            JsonObject m = new JsonObject();
            m.addProperty("payloadType", 1);
            m.addProperty("eventType", 0);
            m.addProperty("uid", member.uid);
            m.addProperty("isOnline", online);
            m.addProperty("reason", 0);
            m.addProperty("duration", 0);
            m.addProperty("userId", member.userId);
            m.addProperty("content", "");
            m.addProperty("userName", UserApiHandler.displayName(mStore.accounts.get(member.userId)));
            send(room, m);
            sendCounts(room);
        }
    }

    /** OnlineCountMessage: who is online, how many took part, and the uids on the mic (connected, not only picked up). */
    private void sendCounts(Room room) {
        int audiences = 0;
        int broadcasters = 0;
        for (Member m : room.members.values()) {
            if (m.online && m.role == 1) {
                broadcasters++;
            } else if (m.online) {
                audiences++;
            }
        }
        JsonArray connected = new JsonArray();
        for (Hand h : room.hands.values()) {
            if (h.connected) {
                connected.add(h.uid);
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("payloadType", 2);
        m.addProperty("eventType", 0);
        m.addProperty("totalOnlineAudience", audiences);
        m.addProperty("totalOnlineBroadcaster", broadcasters);
        m.addProperty("totalUser", audiences + broadcasters);
        m.addProperty("totalViewCount", room.members.size());
        m.add("connectedUids", connected);
        send(room, m);
    }

    private void send(Room room, JsonObject payload) {
        join(room);
        RtmMessage message = mSystem.createMessage();
        message.setText(payload.toString());
        room.system.sendMessage(message, null, null);
    }

    private static RtmClient login(String userId) {
        try {
            RtmClient client = RtmClient.createInstance(null, null, new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(int state, int reason) {
                }

                @Override
                public void onMessageReceived(RtmMessage message, String peerId) {
                }

                @Override
                public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {
                }

                @Override
                public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {
                }

                @Override
                public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {
                }

                @Override
                public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {
                }

                @Override
                public void onTokenExpired() {
                }

                @Override
                public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
                }
            });
            client.login(null, userId, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    System.err.println("RTM login of " + userId + " failed: " + errorInfo.getErrorDescription());
                }
            });
            return client;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class ChannelListener implements RtmChannelListener {
        @Override
        public void onMemberCountUpdated(int memberCount) {
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
        }

        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember) {
        }

        @Override
        public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember) {
        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
        }
    }
}
