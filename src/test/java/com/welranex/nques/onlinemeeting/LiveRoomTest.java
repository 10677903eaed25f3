/*
 * Drives the app's meeting room under Robolectric against the server, through the Live helpers,
 * and checks what the creator and an attendee see and what the server records. Three tests share
 * creatorsRoom, which makes a webinar, logs its creator into the app, creates the LivingService
 * controller and opens the room. The controller is kept in mService so that leave can destroy it
 * after each test. The attendee test builds its own room for a webinar that is already started,
 * and delivers the service's start command itself. Every test moves app time with an AppDriver and
 * polls for conditions with Live.until between taps.
 */
package com.welranex.nques.onlinemeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lzf.easyfloat.EasyFloat;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.onlinemeeting.live.MakeMicroCardActivity;
import com.welranex.onlinemeeting.live.OnlineMeetingActivity;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.LivingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The live room: its creator starts the webinar, leaves to the float window and comes back; mic connection from the audience, background and micro card from the room. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(AppTestRunner.class)
public class LiveRoomTest {

    /**
     * Set by creatorsRoom or by the attendee test. It stays null if a test fails before the
     * service is made, which is why leave checks it.
     */
    private ServiceController<LivingService> mService;
    /**
     * The creator account and webinar id kept by creatorsRoom, so that tests can later ask the
     * server about the channel as the creator.
     */
    private Accounts.Account mCreator;
    private String mId;

    @After
    public void leave() {
        if (mService != null) {
            mService.destroy();
        }
    }

    /** Ada Host's webinar "Tidal energy", opened in its room by her, logged in. */
    private OnlineMeetingActivity creatorsRoom(AppDriver driver) {
        // The webinar exists on the server before the app logs in. The service controller is made
        // before Live.room, which takes it as an argument.
        mCreator = Live.user("Ada Host");
        mId = Live.webinar(mCreator, "Tidal energy");
        Accounts.logInApp(mCreator);
        mService = Live.service();
        return Live.room(driver, mCreator, mService, mId, "Tidal energy");
    }

    @Test
    public void theCreatorStartsTheWebinarLeavesToTheFloatWindowAndComesBack() throws Exception {
        AppDriver driver = new AppDriver();
        OnlineMeetingActivity room = creatorsRoom(driver);
        assertTrue(LivingParams.getInstance().isCreator());
        assertEquals(View.VISIBLE, room.findViewById(R.id.control_more).getVisibility());
        assertEquals("Tidal energy", ((TextView) room.findViewById(R.id.title)).getText().toString());
        // Reads the channel as the server sees it, right after the creator's room opens, and
        // expects status 1.
        assertEquals(1, Live.call(mCreator, "GET", "/api/rtservice/channel/" + mId, null)
                .getAsJsonObject("channel").get("status").getAsInt());
        // One second of app time lets pending UI work run before the screenshot. The NATIVE
        // graphics mode is what lets the screenshot render real pixels.
        driver.advance(Duration.ofSeconds(1));
        AppDriver.screenshot(room, new File("target/screens/meeting-room-creator.png"));

        // Backing out as the creator finishes the activity and leaves a floating window in its
        // place, checked by EasyFloat's tag.
        Live.tap(driver, room.findViewById(R.id.fl_back));
        assertTrue(room.isFinishing());
        assertTrue(EasyFloat.isShow(EasyFloat.class.getName()));
        // The float window is the last view in the shadow window manager. Clicking its first child
        // is what reopens the room, which shows up as the application's next started intent.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0).performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnlineMeetingActivity.class.getName(), back.getComponent().getClassName());
        // Robolectric does not build activities from started intents on its own, so the intent is
        // built by hand. The wait then needs both the float to close and the broadcaster bar to
        // show.
        Activity again = Robolectric.buildActivity(OnlineMeetingActivity.class, back).setup().get();
        Live.until(driver, () -> !EasyFloat.isShow(EasyFloat.class.getName())
                && again.findViewById(R.id.broadcaster_op_bar).getVisibility() == View.VISIBLE);
    }

    /** The creator blurs their background from the room's "more" menu. */
    @Test
    public void theCreatorBlursTheirBackground() {
        AppDriver driver = new AppDriver();
        OnlineMeetingActivity room = creatorsRoom(driver);

        // The "more" menu opens as a popup, taken as the application shadow's latest popup window.
        Live.tap(driver, room.findViewById(R.id.control_more));
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Live.tap(driver, more.getContentView().findViewById(R.id.background));
        // The background list fills asynchronously. Once it has at least two rows, the second one
        // (index 1) is tapped. The server is then polled until a current background exists, and
        // its isBokeh flag must be true.
        Live.until(driver, () -> ((RecyclerView) room.findViewById(R.id.rv_virtual_background)).getChildCount() >= 2);
        Live.tap(driver, ((RecyclerView) room.findViewById(R.id.rv_virtual_background)).getChildAt(1));
        Live.tap(driver, room.findViewById(R.id.tv_done));
        String choice = "/api/rtservice/v2/channel/" + mId + "/virtual-background";
        Live.until(driver, () -> Live.call(mCreator, "GET", choice, null).get("currentVirtualBackground").isJsonObject());
        assertTrue(Live.call(mCreator, "GET", choice, null).getAsJsonObject("currentVirtualBackground").get("isBokeh").getAsBoolean());
    }

    /** The creator finds themselves among the room's users, opens their micro card and goes to edit it. */
    @Test
    public void theCreatorOpensTheirMicroCardAndEditsIt() {
        AppDriver driver = new AppDriver();
        OnlineMeetingActivity room = creatorsRoom(driver);

        // The online users popup holds a list whose first row is checked for an avatar before it
        // is tapped.
        Live.tap(driver, room.findViewById(R.id.control_online));
        RecyclerView users = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rv_user);
        // the first row holds the list of those who broadcast
        Live.until(driver, () -> users.getChildCount() == 1 && users.getChildAt(0).findViewById(R.id.civ_avatar) != null);
        // The avatar opens the micro card as another popup, which becomes the new latest popup
        // window.
        Live.tap(driver, users.getChildAt(0).findViewById(R.id.civ_avatar));
        View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Ada Host", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        Live.tap(driver, card.findViewById(R.id.group_button));
        // The card's button opens MakeMicroCardActivity. Its page URL is read from the WebView
        // found by webView's search of the window.
        Activity editor = driver.top();
        assertTrue(editor instanceof MakeMicroCardActivity);
        WebView page = webView(editor.getWindow().getDecorView());
        // The loaded URL doubles as the failure message, so a mismatch shows what was actually
        // loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/microcard?type=edit"));
    }

    /** Mic connection from the audience: Bob asks to speak, is picked up and speaks, and is hung up. */
    @Test
    public void anAttendeeAsksToSpeakIsPickedUpAndHungUp() {
        // Unlike the other tests, the creator starts the webinar over HTTP before the attendee
        // logs in, so the app joins a running session as a non-creator.
        Accounts.Account creator = Live.user("Ada Host");
        String id = Live.webinar(creator, "Tidal energy");
        String channel = "/api/rtservice/channel/" + id;
        Live.call(creator, "POST", channel + "/start", new JsonObject());
        Accounts.logInApp(Live.user("Bob Guest"));
        mService = Live.service();
        AppDriver driver = new AppDriver();
        // The room is routed to from the home screen, and driver.settle returns the activity that
        // ends up on top.
        Router.OnlineMeetingRouter.goV2OnlineMeeting(Live.home(driver), id, "Tidal energy", false, true);
        OnlineMeetingActivity room = (OnlineMeetingActivity) driver.settle();
        // The service's start command is delivered by hand (flags 0, start id 1). The wait on
        // totalOnlineAudience confirms that the server counts the attendee.
        mService.startCommand(0, 1);
        Live.until(driver, () -> Live.online(creator, id, "totalOnlineAudience") == 1);
        Live.until(driver, () -> room.findViewById(R.id.group_chat).getVisibility() == View.VISIBLE);
        // As an attendee, the chat group shows but the broadcaster bar stays gone.
        assertEquals(View.GONE, room.findViewById(R.id.broadcaster_op_bar).getVisibility());

        // The call icon opens a dialog whose submit raises the hand. The creator then reads the
        // one raised hand's id from the server.
        Live.tap(driver, room.findViewById(R.id.iv_call));
        Live.tap(driver, ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit));
        Live.until(driver, () -> Live.call(creator, "GET", channel + "/raisehand", null).getAsJsonArray("items").size() == 1);
        String hand = Live.call(creator, "GET", channel + "/raisehand", null).getAsJsonArray("items")
                .get(0).getAsJsonObject().get("id").getAsString();
        // Pickup is a POST on the hand's path, and hang-up is a DELETE on the same path. The room
        // reports each one with a toast whose text comes from its string resources.
        Live.call(creator, "POST", channel + "/" + hand + "/pickup", new JsonObject());
        Live.until(driver, () -> ShadowToast.showedToast(room.getString(R.string.om_micc_connected)));

        Live.call(creator, "DELETE", channel + "/" + hand + "/pickup", null);
        Live.until(driver, () -> ShadowToast.showedToast(room.getString(R.string.om_micc_end)));
    }

    /**
     * Depth-first search for the first WebView under a view. The loop condition also ends at once
     * for a view that is not a ViewGroup. Returns null when no WebView is found.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
