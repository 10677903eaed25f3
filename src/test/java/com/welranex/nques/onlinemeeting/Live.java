/*
 * Shared steps for the online meeting tests. Accounts and a running webinar are made over HTTP.
 * service() builds LivingService and registers it for binding; it must run before room(), which
 * opens the creator's room and waits until the app and server both show the broadcaster. until
 * polls the main thread while network replies arrive on other threads. Attendee is a second user
 * who joins the same channel through the RTC and RTM SDKs directly. Attendee records callbacks in
 * lists that tests read; join must come before renew or leave.
 */
package com.welranex.nques.onlinemeeting;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welranex.core.Constants;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.onlinemeeting.live.OnlineMeetingActivity;
import com.welranex.onlinemeeting.live.core.LivingService;
import com.welranex.onlinemeeting.live.core.VideoPools;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtm.ErrorInfo;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The meeting tests' steps: users and webinars over HTTP, Android's part for the live service, and a second user in the room. */
final class Live {
    /**
     * Static helpers only.
     */
    private Live() {
    }

    static Accounts.Account user(String name) {
        // Unlike NoticeCentreTest.person, the name goes through JsonObject, so Gson escapes it in
        // the body text.
        Accounts.Account account = Accounts.signUp("Secret123");
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        Accounts.call("PUT", "/api/base/profile/personal-basic", null, account, body.toString());
        return account;
    }

    /** A published webinar (type 1) that began a few minutes ago and runs for an hour. */
    static String webinar(Accounts.Account creator, String title) {
        // Truncation drops the milliseconds from the ISO text; starting five minutes back makes
        // the webinar already running, and it ends an hour after start.
        Instant start = Instant.now().minus(5, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS);
        JsonObject item = new JsonObject();
        item.addProperty("type", 1);
        item.addProperty("title", title);
        item.addProperty("activityStartTime", start.toString());
        item.addProperty("activityEndTime", start.plus(1, ChronoUnit.HOURS).toString());
        JsonObject body = new JsonObject();
        body.add("item", item);
        // Creation returns the new id, which the publish path then takes; publish sends an empty
        // JSON object.
        String id = call(creator, "POST", "/api/events/activity", body).get("id").getAsString();
        call(creator, "POST", "/api/events/activity/" + id + "/publish", new JsonObject());
        return id;
    }

    static JsonObject call(Accounts.Account as, String method, String path, Object body) {
        // A null body sends none. An empty reply gives null instead of a parse error; any other
        // reply must be a JSON object or getAsJsonObject throws.
        String text = Accounts.call(method, path, null, as, body == null ? null : body.toString());
        return text.isEmpty() ? null : JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Android's part for LivingService: the service the room starts and binds, created here so
     * that the room's bind reaches it; also grants camera, mic and drawing over other apps.
     */
    static ServiceController<LivingService> service() {
        Application app = RuntimeEnvironment.getApplication();
        // The room needs camera and microphone granted and overlay drawing allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // Robolectric does not run a service the app starts or binds. So the test creates it and
        // registers the binder from one onBind call for binds with this intent, letting the room's
        // bind reach this instance.
        ServiceController<LivingService> service = Robolectric.buildService(LivingService.class).create();
        Intent intent = new Intent(app, LivingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, LivingService.class), service.get().onBind(intent));
        return service;
    }

    /**
     * The creator's live room, opened as the forum page's start button does, once its controls show and the
     * server sees the creator in the room's RTM channel.
     */
    static OnlineMeetingActivity room(AppDriver driver, Accounts.Account creator, ServiceController<LivingService> service,
            String id, String title) {
        // The room is opened from the main page reached by home.
        Router.OnlineMeetingRouter.goV2OnlineMeeting(home(driver), id, title, false, true);
        OnlineMeetingActivity room = (OnlineMeetingActivity) driver.settle();
        // The room's start of the service is only recorded, so the test delivers the start command
        // itself after the room is up.
        service.startCommand(0, 1);
        // Ready means the broadcaster bar shows, VideoPools holds exactly one entry and the server
        // counts one broadcaster online.
        until(driver, () -> room.findViewById(R.id.broadcaster_op_bar).getVisibility() == View.VISIBLE
                && VideoPools.getInstance().count() == 1 && online(creator, id, "totalOnlineBroadcaster") == 1);
        return room;
    }

    /** A count of those online in the webinar's room, as the server knows them. */
    static int online(Accounts.Account as, String id, String count) {
        // count names a field of the reply, such as "totalOnlineBroadcaster" in room().
        return call(as, "GET", "/api/rtservice/v2/channel/" + id + "/online-audience", null).get(count).getAsInt();
    }

    /** Whether a text view under the view shows the text. */
    static boolean shows(View view, String text) {
        // A substring match, searched depth first. For a view that is not a ViewGroup the loop
        // condition fails at once and the result is false.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static Activity home(AppDriver driver) {
        // Launches the app and advances three seconds past the splash, returning the page on top.
        driver.launch(null);
        return driver.advance(Duration.ofSeconds(3));
    }

    /** Plays out the main thread until the condition holds (network answers come on other threads). */
    static void until(AppDriver driver, BooleanSupplier condition) {
        // Up to 300 rounds with 50 ms sleeps, about 15 s of waiting plus settle time. Settling
        // first lets posted main thread work run before each check.
        for (int i = 0; i < 300; i++) {
            driver.settle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption becomes an unchecked failure so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        fail("the app did not get there in time");
    }

    static void tap(AppDriver driver, View view) {
        // Settling after the click runs whatever the click handler posted.
        view.performClick();
        driver.settle();
    }

    /** Another user in the room, driven as their app would: tokens over HTTP, the RTC and RTM clients directly. */
    static final class Attendee extends IRtcEngineEventHandler {
        final Accounts.Account account;
        final String channel;
        /**
         * The lists are added to from SDK callbacks while tests read them, so copy on write lets
         * saw iterate without a concurrent modification error.
         */
        final List<String> rtc = new CopyOnWriteArrayList<>();
        final List<String> rtm = new CopyOnWriteArrayList<>();
        /**
         * uid, engine, client and room stay unset until join fills them in.
         */
        int uid;
        RtcEngine engine;
        RtmClient client;
        RtmChannel room;

        Attendee(Accounts.Account account, String channel) {
            this.account = account;
            this.channel = channel;
        }

        /** Takes a token and joins the channel in RTC (audience) and RTM. */
        Attendee join() throws Exception {
            JsonObject body = new JsonObject();
            body.addProperty("channelId", channel);
            body.addProperty("isSharing", false);
            JsonObject token = call(account, "POST", "/api/rtservice/v2/token", body);
            // The server sends the uid as a string; a non-numeric value throws here.
            uid = Integer.parseInt(token.get("uid").getAsString());
            engine = RtcEngine.create(RuntimeEnvironment.getApplication(), Constants.AGORA_APP_ID, this);
            // Channel profile 1 is live broadcasting in this SDK. A server role of 1 makes the
            // client a broadcaster (1), and any other role makes it audience (2).
            engine.setChannelProfile(1);
            engine.enableAudio();
            engine.setClientRole(token.get("role").getAsInt() == 1 ? 1 : 2);
            ChannelMediaOptions options = new ChannelMediaOptions();
            // No local video is published even when the role is broadcaster.
            options.publishLocalVideo = false;
            engine.joinChannel(token.get("token").getAsString(), channel, "", uid, options);
            client = RtmClient.createInstance(RuntimeEnvironment.getApplication(), Constants.AGORA_APP_ID, new Listener());
            // The RTM user id is the channel and uid joined by an underscore, so channel "abc"
            // with uid 42 logs in as "abc_42".
            client.login(token.get("rtmToken").getAsString(), channel + "_" + uid, null);
            // Client and channel each get their own listener, but both write to the same rtm list.
            room = client.createChannel(channel, new Listener());
            // Joining with a null callback gives no success or failure report; tests learn the
            // outcome from later messages or server counts.
            room.join(null);
            return this;
        }

        /** Takes a fresh token for the role the server now gives this user, and speaks (1) or listens (2) in RTC. */
        void renew() {
            JsonObject body = new JsonObject();
            body.addProperty("uid", uid);
            // The refresh posts this user's uid; the reply carries a new token and the current
            // role, which are applied to the engine from join.
            JsonObject token = call(account, "POST", "/api/rtservice/v2/token/" + channel + "/refresh", body);
            engine.renewToken(token.get("token").getAsString());
            engine.setClientRole(token.get("role").getAsInt() == 1 ? 1 : 2);
        }

        void leave() {
            // RTM leaves the channel and logs out before RTC leaves its channel.
            room.leave(null);
            client.logout(null);
            engine.leaveChannel();
        }

        boolean saw(String needle) {
            // Lines carry a sender prefix, so a needle can match either the sender id or the
            // message text.
            for (String line : rtm) {
                if (line.contains(needle)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // Each RTC event becomes a short line such as "joined 42", "offline 42" or "audio 42
            // 2" that tests compare in rtc.
            rtc.add("joined " + uid);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            rtc.add("offline " + uid);
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            rtc.add("audio " + uid + " " + state);
        }

        /**
         * Only the peer and channel message callbacks record anything; every other callback is
         * left empty.
         */
        private final class Listener implements RtmClientListener, RtmChannelListener {
            @Override
            public void onMessageReceived(RtmMessage message, String peerId) {
                // Peer messages are stored as the peer id, a space and the text.
                rtm.add(peerId + " " + message.getText());
            }

            @Override
            public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
                // Channel messages are stored as the sender's RTM user id, a space and the text.
                rtm.add(fromMember.getUserId() + " " + message.getText());
            }

            @Override
            public void onConnectionStateChanged(int state, int reason) {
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
            public void onPeersOnlineStatusChanged(Map<String, Integer> status) {
            }

            @Override
            public void onMemberCountUpdated(int count) {
            }

            @Override
            public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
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
}
