/*
 * Checks the creator's live room while a second user, a Live.Attendee with its own connection, is
 * in it. The @Before setup logs the creator in, opens the room with the service and joins the
 * attendee, and @After destroys the service. Each test acts in the room, or over HTTP as the
 * attendee, and waits with Live.until for what the other side records: the attendee's rtc log and
 * received messages, the room's views, or the server's raised hands. Helpers raise a hand over
 * HTTP, open the hands popup and read the hands list back from the server.
 */
package com.welranex.nques.onlinemeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welranex.nques.R;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.onlinemeeting.live.OnlineMeetingActivity;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.LivingService;
import com.welranex.onlinemeeting.live.core.VideoPools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The live service, chat and mic connection: a second user in the creator's room. */
@RunWith(AppTestRunner.class)
public class LiveTalkTest {

    /**
     * One driver serves the whole test, so the waits and taps in the helpers share its clock.
     */
    private final AppDriver mDriver = new AppDriver();
    private ServiceController<LivingService> mService;
    private OnlineMeetingActivity mRoom;
    private String mId;
    private Live.Attendee mBob;

    @Before
    public void openTheRoomWithAnAttendee() throws Exception {
        Accounts.Account creator = Live.user("Ada Host");
        mId = Live.webinar(creator, "Tidal energy");
        Accounts.logInApp(creator);
        mService = Live.service();
        mRoom = Live.room(mDriver, creator, mService, mId, "Tidal energy");
        // join returns the attendee itself, so it is made and joined in one expression after the
        // room is open.
        mBob = new Live.Attendee(Live.user("Bob Guest"), mId).join();
    }

    @After
    public void leave() {
        mService.destroy();
    }

    @Test
    public void theServiceTellsTheRoomWhoComesAndGoesAndTheAttendeeHearsTheMicMuted() {
        TextView online = mRoom.findViewById(R.id.tv_online);
        // The online label ends with the count in brackets: "(2)" while the attendee is in, "(1)"
        // after they leave.
        Live.until(mDriver, () -> online.getText().toString().endsWith("(2)"));
        // The creator's uid from LivingParams is what the attendee's rtc log names on the
        // creator's join and audio events.
        int creatorUid = LivingParams.getInstance().getOwnId();
        assertTrue(mBob.rtc.contains("joined " + creatorUid));

        // The mic state is read before the tap, because the audio event expected at the attendee
        // depends on which way the tap flips it.
        boolean open = LivingParams.getInstance().isOpenMic();
        Live.tap(mDriver, mRoom.findViewById(R.id.control_mic));
        Live.until(mDriver, () -> mBob.rtc.contains("audio " + creatorUid + (open ? " 0" : " 2")));

        mBob.leave();
        Live.until(mDriver, () -> online.getText().toString().endsWith("(1)"));
    }

    @Test
    public void theAttendeesQuestionReachesTheRoomAndTheCreatorsAnswerReachesThem() {
        JsonObject question = new JsonObject();
        question.addProperty("type", 1);
        question.addProperty("content", "When does it end?");
        // The same JsonObject is posted twice, with its content replaced in between. Type 1 is the
        // numeric type that ProtocolTest reads as chat.
        Live.call(mBob.account, "POST", "/api/rtservice/channel/" + mId + "/message", question);
        question.addProperty("content", "Is it recorded?");
        Live.call(mBob.account, "POST", "/api/rtservice/channel/" + mId + "/message", question);
        // two messages in a row both reach the list, not only the last
        Live.until(mDriver, () -> Live.shows(mRoom.findViewById(R.id.rv_comment), "Is it recorded?"));
        assertTrue(Live.shows(mRoom.findViewById(R.id.rv_comment), "When does it end?"));

        ((EditText) mRoom.findViewById(R.id.et_comment)).setText("At five");
        // The creator's reply goes from the comment field through the send view, and is looked for
        // among the messages the attendee received.
        Live.tap(mDriver, mRoom.findViewById(R.id.view_send_msg));
        Live.until(mDriver, () -> mBob.saw("At five"));
    }

    @Test
    public void theCreatorPicksUpARaisedHandAndHangsUp() {
        raiseHand(mBob);
        RecyclerView hands = openHands();
        // The first tap on the row's connect group picks the hand up. The attendee then receives a
        // payloadType 4 message, which ProtocolTest parses as a pickup.
        Live.tap(mDriver, hands.getChildAt(0).findViewById(R.id.group_connect));
        Live.until(mDriver, () -> mBob.saw("\"payloadType\":4"));

        // After renew, the pool must reach two videos and the attendee must see isConnected true.
        // A second tap on the same row then ends the connection and leaves no hands on the server.
        mBob.renew();
        Live.until(mDriver, () -> VideoPools.getInstance().count() == 2);
        Live.until(mDriver, () -> mBob.saw("\"isConnected\":true"));
        // the row acts on the state it was last bound with: connected rows pulse their avatar
        Live.until(mDriver, () -> hands.getChildCount() == 1 && hands.getChildAt(0).findViewById(R.id.civ_avatar).getAnimation() != null);
        Live.tap(mDriver, hands.getChildAt(0).findViewById(R.id.group_connect));
        Live.until(mDriver, () -> mBob.saw("\"isConnected\":false"));
        assertEquals(0, handsOnServer().size());
    }

    @Test
    public void aPickupNotAnsweredIn25SecondsIsWithdrawnAtTheNextHand() throws Exception {
        raiseHand(mBob);
        Live.tap(mDriver, openHands().getChildAt(0).findViewById(R.id.group_connect));
        Live.until(mDriver, () -> mBob.saw("\"payloadType\":4"));

        // Twenty-six seconds of app time pass the 25 seconds the test's name gives. When a new
        // attendee then raises a hand, the first attendee receives a payloadType 5 message and
        // only the new attendee's hand is left on the server.
        mDriver.advance(Duration.ofSeconds(26));
        Live.Attendee carol = new Live.Attendee(Live.user("Carol Guest"), mId).join();
        raiseHand(carol);
        Live.until(mDriver, () -> mBob.saw("\"payloadType\":5"));
        JsonArray left = handsOnServer();
        assertEquals(1, left.size());
        assertEquals(carol.uid, left.get(0).getAsJsonObject().get("uid").getAsInt());
    }

    /**
     * Raises the hand over HTTP as the attendee, carrying their uid, rather than through the room
     * UI.
     */
    private void raiseHand(Live.Attendee attendee) {
        JsonObject body = new JsonObject();
        body.addProperty("uid", attendee.uid);
        Live.call(attendee.account, "POST", "/api/rtservice/channel/" + mId + "/raisehand", body);
    }

    /** Taps the room's "asks to connect" bar, and gives the list of the popup that opens. */
    private RecyclerView openHands() {
        // The bar may not be visible yet just after a hand is raised, so it is waited for. The
        // popup's list is then waited for until it holds exactly one row.
        View ask = mRoom.findViewById(R.id.group_ask_for_connect);
        Live.until(mDriver, () -> ask.getVisibility() == View.VISIBLE);
        Live.tap(mDriver, ask);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerView);
        Live.until(mDriver, () -> list.getChildCount() == 1);
        return list;
    }

    /**
     * Read as the attendee; the raised hands are under items.
     */
    private JsonArray handsOnServer() {
        return Live.call(mBob.account, "GET", "/api/rtservice/channel/" + mId + "/raisehand", null).getAsJsonArray("items");
    }
}
